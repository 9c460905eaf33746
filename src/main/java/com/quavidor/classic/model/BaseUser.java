/*
 * Read-only user fields parsed from an account reply. With no setters, each value is exactly what
 * the server sent, or null for a missing key. UserLogin inherits all of them, so renaming a field
 * here changes the key read for both classes.
 */
package com.quavidor.classic.model;

/**
 * The user fields every account reply shares: id, names, contact details, picture and state.
 * UserLogin adds the login and subscription flags on top; SignUpResponse carries a bare BaseUser.
 */
public class BaseUser {

    private String _id;
    private String name;
    private String username;
    private String email;
    private String phone;
    private String profilePic;
    private String state;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfilePic() {
        return profilePic;
    }

    /**
     * The user's chosen state; ClassicUtil stores it under the "city" preference.
     */
    public String getState() {
        return state;
    }
}
