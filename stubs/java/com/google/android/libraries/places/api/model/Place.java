// Stand-in for the Places SDK's Place: an address, its coordinates and its components.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    public enum Field { ADDRESS, LAT_LNG, ADDRESS_COMPONENTS }

    /**
     * Only four types here; the Places SDK's Place.Type lists many more.
     */
    public enum Type { COUNTRY, LOCALITY, POSTAL_CODE, ROUTE }

    private final String address;
    private final LatLng latLng;
    private final AddressComponents addressComponents;

    public Place(String address, LatLng latLng, AddressComponents addressComponents) {
        this.address = address;
        this.latLng = latLng;
        this.addressComponents = addressComponents;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }
}
