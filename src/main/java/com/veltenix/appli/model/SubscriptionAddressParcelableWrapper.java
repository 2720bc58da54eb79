/*
 * Carries an address and a map coordinate across Android component boundaries inside a Parcel.
 * writeToParcel writes seven address strings and then the LatLng. The Parcel constructor reads
 * them back in the same order into a new address object, and CREATOR is the hook the framework
 * calls to rebuild the wrapper.
 */
package com.veltenix.appli.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.veltenix_phone.Models.Objects;
import com.google.android.gms.maps.model.LatLng;

/**
 * An installation address with its coordinates, handed between the install screens.
 */
public class SubscriptionAddressParcelableWrapper implements Parcelable {
    private final Objects.SubscriptionAddress address;
    private final LatLng latLng;

    public SubscriptionAddressParcelableWrapper(Objects.SubscriptionAddress address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    /**
     * Reads must mirror writeToParcel field by field. Swapping two lines would silently put, for
     * example, the city into the zipcode. Only these seven fields survive the round trip, and any
     * other field of the address comes back at its default.
     */
    protected SubscriptionAddressParcelableWrapper(Parcel in) {
        address = new Objects.SubscriptionAddress();
        address.firstname = in.readString();
        address.lastname = in.readString();
        address.street_1 = in.readString();
        address.street_2 = in.readString();
        address.city = in.readString();
        address.zipcode = in.readString();
        address.country = in.readString();
        // The LatLng class loader is passed so the nested Parcelable can be rebuilt.
        latLng = in.readParcelable(LatLng.class.getClassLoader());
    }

    public Objects.SubscriptionAddress getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address.firstname);
        dest.writeString(address.lastname);
        dest.writeString(address.street_1);
        dest.writeString(address.street_2);
        dest.writeString(address.city);
        dest.writeString(address.zipcode);
        dest.writeString(address.country);
        // Written last to match the constructor, which reads it after all the strings.
        dest.writeParcelable(latLng, flags);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<SubscriptionAddressParcelableWrapper> CREATOR = new Creator<SubscriptionAddressParcelableWrapper>() {
        @Override
        public SubscriptionAddressParcelableWrapper createFromParcel(Parcel in) {
            return new SubscriptionAddressParcelableWrapper(in);
        }

        @Override
        public SubscriptionAddressParcelableWrapper[] newArray(int size) {
            return new SubscriptionAddressParcelableWrapper[size];
        }
    };
}
