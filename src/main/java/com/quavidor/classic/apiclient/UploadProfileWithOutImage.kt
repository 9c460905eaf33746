/*
 * Posts a user's name and state through doPostProfileWithOutFile, the variant with no image part.
 * It then awaits the call on the IO dispatcher and reports success with the response, or failure
 * after logging any exception.
 */
package com.quavidor.classic.apiclient

import com.orhanobut.logger.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.HttpException
import retrofit2.Response

internal suspend fun uploadProfileWithOutImage(
    apiService: APIService,
    userId: String,
    name: String,
    state: String,
    retrofitCallbackListener: APIClient.RetrofitCallbackListener
) {
    // userId is passed to the service as a plain string, while name and state are wrapped as
    // form-data text parts.
    val request = apiService.doPostProfileWithOutFile(
        userId,
        RequestBody.create(MultipartBody.FORM, name),
        RequestBody.create(MultipartBody.FORM, state)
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
