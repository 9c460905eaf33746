/*
 * Declares the app's Retrofit endpoints, and every one is sent as a multipart request whose fields
 * are separate RequestBody parts. Each method returns a Deferred that the caller awaits to get the
 * HTTP Response. Login posts device details with an access token, two calls update the same user
 * path with or without an image part, and one posts a single part to the analytics endpoint.
 */
package com.quavidor.classic.apiclient

import com.quavidor.classic.model.FileUploadResponse
import com.quavidor.classic.model.LoginResponse
import com.quavidor.classic.model.UserProfile
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface APIService {

    @Multipart
    @POST("auth/google_android/token")
    fun doGoogleLogin(
        @Part("deviceID") deviceID: RequestBody,
        @Part("appsflyerId") appsflyerId: RequestBody,
        @Part("deviceName") deviceName: RequestBody,
        @Part("osVersion") osVersion: RequestBody,
        @Part("appVersion") appVersion: RequestBody,
        @Part("access_token") access_token: RequestBody,
        @Part("delinkDevices") delinkDevices: RequestBody,
        @Part("device") device: RequestBody
    ): Deferred<Response<LoginResponse?>?>

    /**
     * Sends the image in filePart alongside name and state, and the Path value fills {userid} in
     * the URL.
     */
    @Multipart
    @PUT("users/{userid}")
    fun doPostProfile(
        @Path("userid") userid: String,
        @Part("name") name: RequestBody,
        @Part("state") state: RequestBody,
        @Part filePart: MultipartBody.Part
    ): Deferred<Response<UserProfile>>

    /**
     * Uses the same PUT path as doPostProfile but sends only the name and state parts.
     */
    @Multipart
    @PUT("users/{userid}")
    fun doPostProfileWithOutFile(
        @Path("userid") userid: String,
        @Part("name") name: RequestBody,
        @Part("state") state: RequestBody
    ): Deferred<Response<UserProfile>>

    @Multipart
    @POST("offline/analytics")
    fun uploadFile(@Part filePart: MultipartBody.Part): Deferred<Response<FileUploadResponse>>
}
