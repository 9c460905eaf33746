/*
 * Waits for an already-started file-upload call and reports its outcome to the listener. The
 * received Retrofit response goes to the success callback, and any exception from the wait is
 * logged and ends in the failure callback, which takes no arguments.
 */
package com.quavidor.classic.apiclient

import com.orhanobut.logger.Logger
import com.quavidor.classic.model.FileUploadResponse

import kotlinx.coroutines.Deferred

import retrofit2.HttpException
import retrofit2.Response

internal suspend fun awaitFileUploadResponse(
    fileUploadResponseDeferred: Deferred<Response<FileUploadResponse>>,
    retrofitCallbackListener: APIClient.RetrofitCallbackListener
) {
    try {
        val response = fileUploadResponseDeferred.await();
        retrofitCallbackListener.onSuccessResponseListener(response as Response<Any>);
    } catch (e: HttpException) {
        Logger.d(e);
        retrofitCallbackListener.onFailureResponseListener();
    } catch (t: Throwable) {
        Logger.d(t);
        retrofitCallbackListener.onFailureResponseListener();
    }
}
