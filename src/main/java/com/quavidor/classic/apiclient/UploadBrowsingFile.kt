package com.quavidor.classic.apiclient

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Response

suspend fun uploadBrowsingFile(file: File, service: APIService, listener: APIClient.RetrofitCallbackListener) {
    val requestFile = file.asRequestBody("*/*".toMediaTypeOrNull())
    // The form field is "analyticFile" and it keeps the file's own name.
    val fileToUpload =
        MultipartBody.Part.createFormData("analyticFile", file.getName(), requestFile)
    val call = service.uploadFile(fileToUpload)
    // The upload result is awaited off the caller's thread and reported to the listener
    withContext(Dispatchers.IO) {
        try {
            val response = call.await()
            listener.onSuccessResponseListener(response as Response<Any>)
        } catch (t: Throwable) {
            // Any thrown error, including coroutine cancellation, is reported as the same failure.
            listener.onFailureResponseListener()
        }
    }
}
