package com.quanetix.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

/** Something the store offers: a product to buy, or a catalog of them. */
public class InAppAction implements Parcelable {

    public enum InAppActionType {
        purchase, catalog
    }

    private final InAppActionType type;
    private String productId;

    public InAppAction(InAppActionType type, String productId) {
        this.type = type;
        this.productId = productId;
    }

    public InAppActionType getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return type + ": " + productId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(productId);
    }

    public static final Creator<InAppAction> CREATOR = new Creator<InAppAction>() {
        @Override
        public InAppAction createFromParcel(Parcel source) {
            return new InAppAction(InAppActionType.valueOf(source.readString()), source.readString());
        }

        @Override
        public InAppAction[] newArray(int size) {
            return new InAppAction[size];
        }
    };
}
