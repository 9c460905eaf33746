/*
 * Callback reporting a sign-in result as a success flag plus a message.
 */
package com.quavidor.classic.interfaces;

public interface IGoogleListeners {
    void onGoogleLogin(boolean loginStatus, String msg);
}
