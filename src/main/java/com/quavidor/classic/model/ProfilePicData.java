/*
 * Read-only profile values parsed from a users/{id} reply. The strings are null and the day counts
 * 0 when their keys are missing, so a count of 0 cannot be told apart from an absent one.
 */
package com.quavidor.classic.model;

/**
 * The user as users/{id} returns it to the profile screens: name, state, city and picture after
 * a profile PUT, and the days left of the trial or subscription for HomeActivity.
 */
public class ProfilePicData {

    private String name;
    private String state;
    /**
     * The city is kept apart from the state, and either may be null on its own.
     */
    private String city;
    private String profilePic;
    private int trialLeft;
    private int subscriptionLeft;

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getProfilePic() {
        return profilePic;
    }

    /**
     * Whole days of trial left; 0 when absent.
     */
    public int getTrialLeft() {
        return trialLeft;
    }

    /**
     * Whole days of paid subscription left; 0 when absent.
     */
    public int getSubscriptionLeft() {
        return subscriptionLeft;
    }
}
