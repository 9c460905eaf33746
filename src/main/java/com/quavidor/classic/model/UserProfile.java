/*
 * Wraps the user under the reply's data key; getData is null when the key is missing.
 */
package com.quavidor.classic.model;

/**
 * Reply of GET and PUT users/{id}, read through Volley (NetworkManager.getUserDetails) and
 * Retrofit (APIService profile update).
 */
public class UserProfile {

    private ProfilePicData data;

    public ProfilePicData getData() {
        return data;
    }
}
