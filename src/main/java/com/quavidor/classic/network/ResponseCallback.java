/*
 * Receives a request's parsed result, or its error, which may be null.
 */
package com.quavidor.classic.network;

public interface ResponseCallback<T> {
    void onSuccess(T response);
    void onFailure( ErrorResponse errorResponse);
}
