/*
 * Gson target for a read-acknowledgement reply: the "data" object carries one message string, read
 * through getMessage().
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class NotificationReadResponse {


    @SerializedName("data")
    public NotificationReadModel data;


    public static class NotificationReadModel {


        @SerializedName("message")
        private String message;

        public String getMessage(){
            return message;
        }
    }
}
