// Stand-in for the Places SDK's autocomplete widget (the real one needs Google Play services): a
// text field whose submitted address is looked up with the platform Geocoder and handed to the
// listener as a Place.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private EditText input;
    private CharSequence hint;
    private List<Place.Field> placeFields = Collections.emptyList();
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setHint(hint);
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH
                    && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            // The search starts only when the text is submitted; no suggestions appear while
            // typing, unlike the Places SDK's widget.
            search(v.getText().toString());
            return true;
        });
        return input;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (input != null) {
            input.setHint(hint);
        }
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** The lookup runs off the main thread; its result comes back on it. */
    private void search(final String text) {
        if (text.trim().isEmpty()) {
            return;
        }
        if (!Geocoder.isPresent()) {
            answer(text, null);
            return;
        }
        final Geocoder geocoder = new Geocoder(requireContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(text, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    answer(text, null);
                }
            });
            return;
        }
        new Thread(() -> {
            List<Address> found;
            try {
                found = geocoder.getFromLocationName(text, 1);
            } catch (IOException e) {
                found = null;
            }
            answer(text, found);
        }).start();
    }

    private void answer(final String text, List<Address> found) {
        final Address address = found != null && !found.isEmpty() && found.get(0).hasLatitude()
                && found.get(0).hasLongitude() ? found.get(0) : null;
        input.post(() -> {
            if (listener == null) {
                return;
            }
            if (address == null) {
                // A lookup that finds nothing reaches onError here, whereas the Places SDK's
                // widget only lets the user pick among places it has already suggested.
                listener.onError(new Status(CommonStatusCodes.ERROR, "No place for " + text));
            } else {
                listener.onPlaceSelected(toPlace(address));
            }
        });
    }

    private Place toPlace(Address address) {
        // Only these five parts are filled from the Geocoder's Address; the Places SDK can also
        // return others, such as administrative areas or neighbourhoods.
        List<AddressComponent> parts = new ArrayList<>();
        addPart(parts, address.getSubThoroughfare(), "street_number");
        addPart(parts, address.getThoroughfare(), Place.Type.ROUTE.name().toLowerCase());
        addPart(parts, address.getLocality(), Place.Type.LOCALITY.name().toLowerCase());
        addPart(parts, address.getCountryName(), Place.Type.COUNTRY.name().toLowerCase());
        addPart(parts, address.getPostalCode(), Place.Type.POSTAL_CODE.name().toLowerCase());
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        return new Place(placeFields.contains(Place.Field.ADDRESS) ? line : null,
                placeFields.contains(Place.Field.LAT_LNG) ? new LatLng(address.getLatitude(), address.getLongitude()) : null,
                placeFields.contains(Place.Field.ADDRESS_COMPONENTS) ? new AddressComponents(parts) : null);
    }

    private static void addPart(List<AddressComponent> parts, String name, String type) {
        if (name != null) {
            parts.add(new AddressComponent(name, Collections.singletonList(type)));
        }
    }
}
