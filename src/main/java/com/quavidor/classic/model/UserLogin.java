/*
 * Adds the subscription and login state to the BaseUser fields; all values are parsed from the
 * reply and read through getters only. The booleans read false and trialDays reads 0 when their
 * keys are missing. The date fields stay raw strings until a caller converts them.
 */
package com.quavidor.classic.model;

/**
 * The user object of a login, refresh or gift reply (LoginData.user, AppGiftResponse user) and
 * of users/{id} (UserDetails). Dates are server timestamps passed through
 * ClassicUtil.getStartDate; status is one of trial, subscribed, notSubscribed or expired.
 */
public class UserLogin extends BaseUser {

    private String status;
    /**
     * The subscribed flag comes from its own key, apart from status; the two are read
     * independently.
     */
    private boolean subscribed;
    private String subscriptionExpiry;
    private boolean firstLogin;
    private int trialDays;
    private String createdTimestamp;
    private String trialStartDate;
    private String trialExpiry;
    /**
     * The fields isGuest, isOptOut and isClassicalPromotion are matched by these exact names, so
     * the "is" prefix is part of each key.
     */
    private boolean isGuest;
    private boolean isOptOut;
    private boolean isClassicalPromotion;
    /**
     * Ids of the favourited songs; null when the key is absent.
     */
    private String[] favorites;

    public String getStatus() {
        return status;
    }

    public boolean getSubscribed() {
        return subscribed;
    }

    public String getSubscriptionExpiry() {
        return subscriptionExpiry;
    }

    public boolean getFirstLogin() {
        return firstLogin;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getTrialStartDate() {
        return trialStartDate;
    }

    public String getTrialExpiry() {
        return trialExpiry;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isOptOut() {
        return isOptOut;
    }

    public boolean isClassicalPromotion() {
        return isClassicalPromotion;
    }

    public String[] getFavorites() {
        return favorites;
    }
}
