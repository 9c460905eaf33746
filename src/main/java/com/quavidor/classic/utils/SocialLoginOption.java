/*
 * Lists login methods as plain constants with no attached behavior.
 */
package com.quavidor.classic.utils;

public enum SocialLoginOption {
    FACEBOOK,
    GOOGLEPLUS,
    EMAIL,
    ACCOUNT_KIT_MOBILE,
    ACCOUNT_KIT_EMAIL
}
