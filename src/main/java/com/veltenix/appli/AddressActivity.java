/*
 * Collects a first name, last name and postal address for a subscription, either as a step of the
 * installation flow or, when started with the FROM_PARAMETERS extra, as an edit of the stored
 * address. An address comes either from the Places autocomplete fragment or from reverse-geocoding
 * the map centre each time the camera stops, and each source clears the other's selection so that
 * only the latest pick is used. On the next button, checkError copies the form and the pick into
 * currentAddress. The installation flow then passes it with coordinates to the Wi-Fi connection
 * screen, while edit mode sends it through AddressUpdaterUtils and closes on success. Geocoding
 * runs on one background thread and posts its results back to the UI thread.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.SubscriptionAddressParcelableWrapper;
import com.veltenix.appli.utils.AddressUpdaterUtils;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import me.relex.circleindicator.CircleIndicator;

import static com.google.android.libraries.places.api.model.Place.Type.COUNTRY;
import static com.google.android.libraries.places.api.model.Place.Type.LOCALITY;
import static com.google.android.libraries.places.api.model.Place.Type.POSTAL_CODE;
import static com.google.android.libraries.places.api.model.Place.Type.ROUTE;

/**
 * Activity to validate/enter address
 */
public class AddressActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = AddressActivity.class.getSimpleName();
    /**
     * handleInstallationFlow stores the address-and-coordinates wrapper in the outgoing intent
     * under this key.
     */
    public static final String INSTALLATION_ADDRESS_KEY = "INSTALLATION_ADDRESS_KEY";

    AutocompleteSupportFragment autocompleteFragment;

    @BindView(R.id.etFirstName)
    EditText etFirstName;

    @BindView(R.id.etLastName)
    EditText etLastName;

    @BindView(R.id.tvAddress)
    TextView tvAddress;

    @BindView(R.id.btNextAddress)
    Button btNextAddress;

    @BindView(R.id.step_indicator)
    CircleIndicator ciStepIndicator;

    private Geocoder geocoder;
    private GoogleMap map;

    /**
     * Runs the blocking geocoder lookups off the UI thread one at a time, in the order the camera
     * stops occur.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();


    @Inject
    VeltenixObjectsManager objectsManager;

    @Inject
    UserManager userManager;

    /**
     * Read from the FROM_PARAMETERS extra. True means editing the stored address: the button text
     * changes, the step indicator is hidden, checkError stops requiring a new pick, and
     * onNextClick calls the update instead of moving to the next step.
     */
    public boolean fromParameters = false;
    /**
     * Built up by UpdateUI and checkError and sent as it stands. Fields that are not overwritten
     * keep their earlier values, so in edit mode the stored street_2 survives a new pick.
     */
    Objects.SubscriptionAddress currentAddress = new Objects.SubscriptionAddress();
    /**
     * At most one of these two is non-null after a pick: choosing a place clears
     * newSelectedAddress, and a geocoded camera stop clears newSelectedPlace.
     */
    private Place newSelectedPlace;
    private Address newSelectedAddress;
    private AddressUpdaterUtils addressUpdaterUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection comes before objectsManager is used by UpdateUI and by the AddressUpdaterUtils
        // constructor further down.
        MainApplication.getComponent().inject(this);
        setContentView(R.layout.address_activity);
        // Binding needs the inflated layout, so it follows setContentView; the bound view fields
        // are null until it runs.
        ButterKnife.bind(this);

        // Initialize the AutocompleteSupportFragment.
        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        autocompleteFragment.setHint(getString(R.string.parameters_change_hi_address));

        // Only these three fields are requested. checkError reads the address components and the
        // button paths read the coordinates, so dropping a field leaves that data null.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS));
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                // A picked place replaces any geocoded address, so checkError and the coordinate
                // lookups use the place.
                newSelectedPlace = place;
                newSelectedAddress = null;

                tvAddress.setText(place.getAddress());
                // The map is set only in onMapReady, which arrives asynchronously, so a pick made
                // before then only updates the text.
                if (map != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                }
            }

            @Override
            public void onError(Status status) {

                // Errors are only logged; the previous selection and address text stay as they
                // were.
                Log.d(TAG, "An error occurred: " + status);
            }
        });


        fromParameters = getIntent().getBooleanExtra("FROM_PARAMETERS", false);
        if (fromParameters) {
            btNextAddress.setText(getText(R.string.ok));
            ciStepIndicator.setVisibility(View.GONE);

            // Fills the name and address fields. The map is still null here because getMapAsync is
            // only requested further down, so the camera part waits for onMapReady, which calls
            // this again.
            UpdateUI();
        } else {
            // In the installation flow the indicator shows the first step (index 0) out of
            // InstallationActivity.STANDARD_TOTAL_STEPS.
            ciStepIndicator.createIndicators(InstallationActivity.STANDARD_TOTAL_STEPS, 0);
        }

        addressUpdaterUtils = new AddressUpdaterUtils(objectsManager);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        geocoder = new Geocoder(this);

    }

    /**
     * Loads the stored subscription address into the form and into currentAddress, then centres
     * the map on the stored position. The shown text joins street_1, the optional street_2,
     * zipcode and city with spaces, e.g. "10 High St Flat 2 12345 Town".
     */
    private void UpdateUI() {
        Objects.SubscriptionAddress address = objectsManager.getCurrentVisophone().getSubscription().address;
        if (address != null) {
            etFirstName.setText(address.firstname);
            etLastName.setText(address.lastname);

            StringBuilder sbAddress = new StringBuilder();

            sbAddress.append(address.street_1);
            currentAddress.street_1 = address.street_1;

            if (address.street_2 != null) {
                sbAddress.append(" ").append(address.street_2);
                currentAddress.street_2 = address.street_2;
            }

            sbAddress.append(" ").append(address.zipcode);
            currentAddress.zipcode = address.zipcode;

            sbAddress.append(" ").append(address.city);
            currentAddress.city = address.city;

            currentAddress.country = address.country;

            tvAddress.setText(sbAddress.toString());
        }

        // The position is a "lat,lon" string. For example, "45.5,-73.6" splits into two parts and
        // centres the map at zoom 15; any other part count leaves the camera where it is.
        if (map != null) {
            String position = objectsManager.getCurrentVisophone().getPosition();
            if (position == null) {
                return;
            }
            String[] coos = position.split(",");
            if (coos.length == 2) {
                double lat = Double.parseDouble(coos[0]);
                double lon = Double.parseDouble(coos[1]);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15f));
            }
        }

    }

    @OnClick(R.id.btNextAddress)
    public void onNextClick() {
        // checkError also copies the names and the pick into currentAddress, so it must run before
        // either branch reads that object.
        if (checkError()) return;

        if (!fromParameters) {
            handleInstallationFlow();
        } else {
            // Coordinates come from whichever pick is set, and the pick handlers leave only one
            // non-null. With neither set, null is passed to updateAddress.
            LatLng latLng = null;
            if (newSelectedPlace != null && newSelectedPlace.getLatLng() != null) {
                latLng = newSelectedPlace.getLatLng();
            }
            if (newSelectedAddress != null) {
                latLng = new LatLng(newSelectedAddress.getLatitude(), newSelectedAddress.getLongitude());
            }
            addressUpdaterUtils.updateAddress(objectsManager.getCurrentVisophone().getVuid(), currentAddress, latLng, new VeltenixAPI.SuccessCallback() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onFailure(Throwable tr) {
                    // On failure the screen stays open, so the user can retry with the same data.
                    Snackbar.make(btNextAddress, getString(R.string.try_again), Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * @return true if error
     */
    private boolean checkError() {
        // Every rule is checked instead of stopping at the first, so all empty fields show their
        // error at once. The names are copied into currentAddress only when they are non-empty.
        boolean error = false;

        if (etFirstName.getText().length() == 0) {
            etFirstName.setError(getString(R.string.error_fields_empty));
            error = true;
        } else {
            currentAddress.firstname = etFirstName.getText().toString();
        }

        if (etLastName.getText().length() == 0) {
            etLastName.setError(getString(R.string.error_fields_empty));
            error = true;
        } else {
            currentAddress.lastname = etLastName.getText().toString();
        }


        // A new address pick is mandatory only in the installation flow; in edit mode the stored
        // address loaded by UpdateUI stands in.
        if (!fromParameters && (newSelectedPlace == null && newSelectedAddress == null)) {
            error = true;
            Toast.makeText(this, R.string.hi_has_no_address, Toast.LENGTH_LONG).show();
        }

        // Maps place components onto the address by type, and a component carrying several types
        // is taken by the first matching branch only. For example, components "12" (street_number)
        // and "Main St" (route) give a street_1 of "12 Main St".
        if (newSelectedPlace != null && newSelectedPlace.getAddressComponents() != null) {
            String streetNumber = "";
            String route = "";
            // The lower-cased Place.Type names ("route", "country", "locality", "postal_code")
            // match the type strings on the components; street_number is compared as a literal.
            for (AddressComponent component : newSelectedPlace.getAddressComponents().asList()) {
                if (component.getTypes().contains("street_number")) {
                    streetNumber = component.getName();
                } else if (component.getTypes().contains(ROUTE.name().toLowerCase())) {
                    route = component.getName();
                } else if (component.getTypes().contains(COUNTRY.name().toLowerCase())) {
                    currentAddress.country = component.getName();
                } else if (component.getTypes().contains(LOCALITY.name().toLowerCase())) {
                    currentAddress.city = component.getName();
                } else if (component.getTypes().contains(POSTAL_CODE.name().toLowerCase())) {
                    currentAddress.zipcode = component.getName();
                }
            }
            currentAddress.street_1 = streetNumber + " " + route;
        }

        if (newSelectedAddress != null) {
            // A geocoded address overwrites the same four fields. The street number is prefixed
            // only when present, so "12" and "Main St" give "12 Main St", while "Main St" alone
            // stays "Main St".
            currentAddress.street_1 = (newSelectedAddress.getSubThoroughfare() != null ? newSelectedAddress.getSubThoroughfare() + " " : "") + newSelectedAddress.getThoroughfare();

            currentAddress.country = newSelectedAddress.getCountryName();
            currentAddress.city = newSelectedAddress.getLocality();
            currentAddress.zipcode = newSelectedAddress.getPostalCode();
        }

        return error;
    }

    /**
     * Passes the validated address and its coordinates to the Wi-Fi connection screen; this
     * activity is not finished and stays on the back stack.
     */
    private void handleInstallationFlow() {
        Intent intent = new Intent(this, WifiConnectionActivity.class);
        intent.putExtra(AddressActivity.INSTALLATION_ADDRESS_KEY, new SubscriptionAddressParcelableWrapper(currentAddress, getCoordinates()));
        startActivity(intent);
    }

    /**
     * Prefers the picked place's coordinates, then the geocoded address's, and returns null when
     * neither is available.
     */
    private LatLng getCoordinates() {
        if (newSelectedPlace != null && newSelectedPlace.getLatLng() != null) {
            return newSelectedPlace.getLatLng();
        }
        if (newSelectedAddress != null) {
            return new LatLng(newSelectedAddress.getLatitude(), newSelectedAddress.getLongitude());
        }
        return null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored so that UpdateUI and place selection can move the camera from now on.
        map = googleMap;

        // Fixed starting view at zoom 10, which UpdateUI replaces with the stored position in edit
        // mode.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.856614, 2.3522219), 10f));

        if (fromParameters) {
            // Second call of UpdateUI, now that the map exists, so the stored position is applied
            // to the camera.
            UpdateUI();
        }

        // Fires after every camera stop, including programmatic moves, and reverse-geocodes the
        // centre. In edit mode a stop where the camera was put above keeps the stored address.
        LatLng storedTarget = fromParameters ? map.getCameraPosition().target : null;
        map.setOnCameraIdleListener(() -> {
            LatLng latLng = map.getCameraPosition().target;
            // equals compares the exact latitude and longitude, so any pan, however small, is
            // geocoded. In installation mode storedTarget is null, and equals(null) is false.
            if (latLng.equals(storedTarget)) {
                return;
            }
            executor.execute(() -> {
                try {
                    // Asks for at most one result; the call blocks until the geocoder answers or
                    // throws.
                    List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (addressList != null && !addressList.isEmpty()) {
                        Address address = addressList.get(0);
                        // The result's coordinates are replaced by the camera centre, so the
                        // coordinates sent later match what the user saw, not the geocoder's
                        // matched point.
                        address.setLatitude(latLng.latitude);
                        address.setLongitude(latLng.longitude);
                        // The fields are set on the UI thread, where a picked place sets them too.
                        runOnUiThread(() -> {
                            newSelectedAddress = address;
                            tvAddress.setText(address.getAddressLine(0));
                            newSelectedPlace = null;
                        });
                        // Returning here skips the failure toast below.
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached on a null or empty result or an IOException; the previous pick is kept.
                runOnUiThread(() -> Toast.makeText(AddressActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show());
            });
        });
    }
}
