package com.quavidor.classic.model;

/**
 * Shared response metadata holding a numeric status code and the server's current date string.
 */
public class Meta {

    public int code;
    public String currentDate;

    public int getCode() {
        return code;
    }

    public String getCurrentDate() {
        return currentDate;
    }
}
