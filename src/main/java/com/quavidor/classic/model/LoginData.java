/*
 * Holds the login result: the user, the access and refresh tokens, the expiry value, the preview
 * and trial-duration values, and flags for first login, new device and the device limit, plus a
 * delink message. LoginResponse wraps it, and callers read it only through getters.
 */
package com.quavidor.classic.model;

public class LoginData {
    private UserLogin user;
    private int expires;
    private String refreshToken;
    private String accessToken;
    private int preview;
    /**
     * getIsFirstLogin reads this field; it is false when the key is missing.
     */
    private boolean firstLogin;
    private boolean isNewDevice;
    /**
     * When this is true, delinkMessage holds text from the server explaining the limit.
     */
    private boolean maxDeviceConnected;
    private String delinkMessage;
    private int trialDuration;

    public UserLogin getUser() {
        return user;
    }

    public int getExpires() {
        return expires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getPreview() {
        return preview;
    }

    public boolean getIsFirstLogin() {
        return firstLogin;
    }

    public int getTrialDuration() {
        return trialDuration;
    }

    public boolean isNewDevice() {
        return isNewDevice;
    }

    public boolean isMaxDeviceConnected() {
        return maxDeviceConnected;
    }

    public String getDelinkMessage() {
        return delinkMessage;
    }
}
