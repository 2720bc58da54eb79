/*
 * Sends a visiophone's subscription address to the backend and, once the call succeeds, mirrors
 * the change into the VeltenixObjectsManager cache before notifying the caller. The cached
 * subscription address of the matching visiophone is replaced, and its map position is moved when
 * coordinates are given.
 */
package com.veltenix.appli.utils;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.model.SubscriptionAddressParcelableWrapper;
import com.veltenix.appli.model.VisiophoneObjectModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class AddressUpdaterUtils {

    private static final String TAG = AddressUpdaterUtils.class.getSimpleName();

    private final VeltenixObjectsManager objectsManager;

    public AddressUpdaterUtils(VeltenixObjectsManager objectsManager) {

        this.objectsManager = objectsManager;
    }

    public void updateAddress(final String vuid, SubscriptionAddressParcelableWrapper subscriptionAddressWrapper, VeltenixAPI.SuccessCallback onSuccessCallback) {
        // Unwraps the parcelable wrapper into its address and LatLng; a null LatLng skips the
        // position update.
        updateAddress(vuid, subscriptionAddressWrapper.getAddress(), subscriptionAddressWrapper.getLatLng(), onSuccessCallback);
    }

    public void updateAddress(final String vuid,
                              final Objects.SubscriptionAddress address,
                              final LatLng latLng,
                              final VeltenixAPI.SuccessCallback onSuccessCallback) {
        MainApplication.getApplication().veltenixAPI.subscriptionService().setAddress(
                vuid,
                address,
                new VeltenixAPI.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        final List<VisiophoneObjectModel> visiophonesObjects = objectsManager.getVisiophonesObjects();
                        // Only the first visiophone whose vuid matches is updated; a match without
                        // a subscription is left unchanged.
                        for (VisiophoneObjectModel vop : visiophonesObjects) {
                            if (vuid.equals(vop.getVuid())) {
                                if (vop.getSubscription() != null)
                                    vop.getSubscription().address = address;
                                break;
                            }
                        }

                        if (latLng != null) {
                            objectsManager.changeHiPosition(vuid, latLng);
                        }
                        // Runs after the cache is updated, so the caller's callback already sees
                        // the new address and position.
                        onSuccessCallback.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // On failure the cache is left untouched and the throwable is passed on as
                        // is.
                        onSuccessCallback.onFailure(throwable);
                    }
                });
    }
}
