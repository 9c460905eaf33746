/*
 * Mutable holder of the remembered sign-in fields, each null until its setter runs. Setting one
 * field never changes the others, so a holder may carry only an email or only a phone number.
 */
package com.quavidor.classic.model;

/**
 * Sign-in details kept for "remember me"; ClassicUtil stores each one in its own preference.
 */
public class RememberUser {

    private String email;
    private String password;
    private String phoneNumber;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
