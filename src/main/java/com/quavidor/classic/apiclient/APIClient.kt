/*
 * Each public call builds its own Retrofit service, whose OkHttp interceptor puts the caller's
 * headers on every request. It then launches a coroutine on the IO dispatcher that hands the
 * service, the call's arguments and the listener to a request function. The caller returns at once
 * and may be on the main thread, and the listener is the only way to learn how the request ended.
 */
package com.quavidor.classic.apiclient

import android.content.Context
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.quavidor.classic.utils.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * Retrofit client for the multipart calls of APIService. Each call gets a service whose requests
 * carry the given headers, and runs on a background coroutine; the listener hears the outcome.
 */
class APIClient {

    interface RetrofitCallbackListener {
        fun onSuccessResponseListener(response: Response<Any>)
        fun onFailureResponseListener()
    }

    companion object {

        /**
         * A new OkHttpClient and Retrofit instance are built on every call, so the headers of one
         * call never reach another.
         */
        private fun service(headerMap: Map<String, String>): APIService {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // header() replaces a value already set under the same name instead of adding a
                // second one; an empty map leaves the request as it came.
                headerMap.forEach { (name, value) -> request.header(name, value) }
                chain.proceed(request.build())
            }.build()
            // Gson converts reply bodies, and the coroutine call adapter lets APIService methods
            // return Deferred results.
            return Retrofit.Builder()
                .baseUrl(Constants.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
                .create(APIService::class.java)
        }

        fun doLoginForGooglePlus(headerMap: Map<String, String>, context: Context, accessToken: String,
                                 listener: RetrofitCallbackListener) {
            CoroutineScope(Dispatchers.IO).launch { loginForGooglePlus(service(headerMap), context, accessToken, listener) }
        }

        fun doUploadProfileWithImage(headerMap: Map<String, String>, userId: String, name: String, state: String,
                                     file: File, listener: RetrofitCallbackListener) {
            // The service is built inside the coroutine, so even its setup stays off the calling
            // thread.
            CoroutineScope(Dispatchers.IO).launch {
                uploadProfileWithImage(file, service(headerMap), userId, name, state, listener)
            }
        }

        fun doUploadProfileWithOutImage(headerMap: Map<String, String>, userId: String, name: String, state: String,
                                        listener: RetrofitCallbackListener) {
            CoroutineScope(Dispatchers.IO).launch {
                uploadProfileWithOutImage(service(headerMap), userId, name, state, listener)
            }
        }

        fun getClientToUploadBrowsingFile(file: File, headerMap: Map<String, String>, listener: RetrofitCallbackListener) {
            CoroutineScope(Dispatchers.IO).launch { uploadBrowsingFile(file, service(headerMap), listener) }
        }
    }
}
