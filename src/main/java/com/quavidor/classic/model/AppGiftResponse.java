/*
 * Response to a gift action whose data groups the user, subscription and gift details. The
 * SerializedName annotations map the JSON keys user, subscriptionDetails and giftDetails onto the
 * m-prefixed fields.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class AppGiftResponse {

  private static final String TAG = "AppGiftResponse";

  private AppGiftData data;

  private Meta meta;

  private Pagination pagination;

  public AppGiftData getData() {
    return data;
  }

  /**
   * Only getters are exposed, so Gson fills this nested object through reflection.
   */
  public static class AppGiftData {

    @SerializedName("user")
    private UserLogin mUserDetails;

    @SerializedName("subscriptionDetails")
    private Subscription mSubScriptionDetails;

    @SerializedName("giftDetails")
    private GiftDetails mGiftDetails;

    public UserLogin getUserDetails() {
      return mUserDetails;
    }

    public Subscription getSubScriptionDetails() {
      return mSubScriptionDetails;
    }

    public GiftDetails getGiftDetails() {
      return mGiftDetails;
    }
  }
}
