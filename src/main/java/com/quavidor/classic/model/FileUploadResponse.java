/*
 * Holds the message from a file upload response, read from the data key into a nested model.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class FileUploadResponse {

    @SerializedName("data")
    public FileUploadResponseModel data;

    public static class FileUploadResponseModel {
        String message;

        public String getMessage() {
            return message;
        }
    }
}
