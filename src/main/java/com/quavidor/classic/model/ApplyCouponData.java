/*
 * Coupon result with prices, trial dates, month counts and nested coupon and subscription objects,
 * made Parcelable so it can be handed between Android components. The private constructor and
 * writeToParcel must list fields in the same order and with matching types, because a Parcel
 * stores no field names.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplyCouponData implements Parcelable {

  public String message;

  public String trialStartDate;

  public String trialExpiry;

  public String header;

  public String originalPrice;

  public String currency;

  public String discount;

  public String discountedPrice;

  public double amount;

  public String voucherValue;

  public Coupon coupon;

  /**
   * Primitive ints, so each reads 0 when the payload leaves it out.
   */
  public int totalMonths;

  public int extraMonths;

  public Subscription subscription;

  public String getMessage() {
    return message;
  }

  public String getHeader() {
    return header;
  }

  public String getTrialStartDate() {
    return trialStartDate;
  }

  public String getTrialExpiry() {
    return trialExpiry;
  }

  public String getOriginalPrice() {
    return originalPrice;
  }

  public String getCurrency() {
    return currency;
  }

  public String getDiscount() {
    return discount;
  }

  public String getDiscountedPrice() {
    return discountedPrice;
  }

  public double getAmount() {
    return amount;
  }

  public String getVoucherValue() {
    return voucherValue;
  }

  public Coupon getCoupon() {
    return coupon;
  }

  public int getTotalMonths() {
    return totalMonths;
  }

  public int getExtraMonths() {
    return extraMonths;
  }

  public static final Creator<ApplyCouponData> CREATOR = new Creator<ApplyCouponData>() {
    @Override
    public ApplyCouponData createFromParcel(Parcel in) {
      return new ApplyCouponData(in);
    }

    @Override
    public ApplyCouponData[] newArray(int size) {
      return new ApplyCouponData[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes twelve values: nine strings, one double at the ninth position and two ints at the end.
   * Coupon and subscription are not written, so a copy rebuilt from a Parcel has both null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(message);
    dest.writeString(trialStartDate);
    dest.writeString(trialExpiry);
    dest.writeString(header);
    dest.writeString(originalPrice);
    dest.writeString(currency);
    dest.writeString(discount);
    dest.writeString(discountedPrice);
    dest.writeDouble(amount);
    dest.writeString(voucherValue);
    dest.writeInt(totalMonths);
    dest.writeInt(extraMonths);
  }

  /**
   * Private, so parcel-based instances come only through CREATOR. The readDouble for amount must
   * stay in the same slot as writeDouble, or every later field shifts.
   */
  private ApplyCouponData(Parcel in) {
    message = in.readString();
    trialStartDate = in.readString();
    trialExpiry = in.readString();
    header = in.readString();
    originalPrice = in.readString();
    currency = in.readString();
    discount = in.readString();
    discountedPrice = in.readString();
    amount = in.readDouble();
    voucherValue = in.readString();
    totalMonths = in.readInt();
    extraMonths = in.readInt();
  }

  public Subscription getSubscription() {
    return subscription;
  }
}
