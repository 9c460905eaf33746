/*
 * Carries the single message string of a subscribe reply.
 */
package com.quavidor.classic.model;

public class NotificationSubscribeResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
