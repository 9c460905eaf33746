/*
 * Declares a Retrofit multipart POST to the relative path upload, sending a description part and
 * one file part and returning the raw response body.
 */
package com.quavidor.classic.apiclient;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit service declaring the multi-part upload call.
 */
public interface FileUploadService {

    @Multipart
    @POST("upload")
    Call<ResponseBody> upload(
            @Part("description") RequestBody description,
            @Part MultipartBody.Part file
    );

}
