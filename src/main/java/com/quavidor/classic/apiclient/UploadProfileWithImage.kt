/*
 * Posts a user's name, state and profile image as a multipart request through doPostProfile. It
 * then awaits the call on the IO dispatcher, passing the received response to the success
 * callback, or logging any exception before calling failure.
 */
package com.quavidor.classic.apiclient

import com.orhanobut.logger.Logger

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.HttpException
import retrofit2.Response

internal suspend fun uploadProfileWithImage(
    file: File,
    apiService: APIService,
    userId: String,
    name: String,
    state: String,
    retrofitCallbackListener: APIClient.RetrofitCallbackListener
) {
    val request = apiService.doPostProfile(
        userId,
        RequestBody.create(MultipartBody.FORM, name),
        RequestBody.create(MultipartBody.FORM, state),
        MultipartBody.Part.createFormData(
            "profilePic", file.name, file.asRequestBody(
                "image/*".toMediaTypeOrNull()
            )
        )
    )
    withContext(Dispatchers.IO) {
        try {
            val response = request.await();
            retrofitCallbackListener.onSuccessResponseListener(response as Response<Any>);
        } catch (e: HttpException) {
            Logger.d(e);
            retrofitCallbackListener.onFailureResponseListener();
        } catch (t: Throwable) {
            Logger.d(t);
            retrofitCallbackListener.onFailureResponseListener();
        }
    }
}
