/*
 * Carries a product's SKU id and display price, copied from a Play Billing SkuDetails, in
 * Parcelable form so they can be passed between Android components. writeToParcel and the Parcel
 * constructor both handle sku first and price second. That order must stay the same in both
 * places, or the two strings come back swapped.
 */
package com.landerel.storymaker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.SkuDetails;

public class StorySkuDetails implements Parcelable {

    public static final Creator<StorySkuDetails> CREATOR = new Creator<StorySkuDetails>() {
        @Override
        public StorySkuDetails createFromParcel(Parcel in) {
            return new StorySkuDetails(in);
        }

        @Override
        public StorySkuDetails[] newArray(int size) {
            return new StorySkuDetails[size];
        }
    };

    private String sku;
    private String price;

    protected StorySkuDetails(Parcel in) {
        sku = in.readString();
        price = in.readString();
    }

    public StorySkuDetails(SkuDetails skuDetails) {
        this.sku = skuDetails.getSku();
        this.price = skuDetails.getPrice();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        // Both values are quoted, so sku a and price 1 print as StorySkuDetails{sku='a',
        // price='1'}.
        return "StorySkuDetails{" +
                "sku='" + sku + '\'' +
                ", price='" + price + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeString(price);
    }
}
