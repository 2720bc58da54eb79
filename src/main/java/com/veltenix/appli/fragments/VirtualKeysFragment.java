/*
 * Lists the current device's virtual keys, lets the user open a key for editing or create a new
 * one, and hides the list from non-admin users behind a toast. onCreateView binds the views,
 * injects the managers and builds the adapter over objectsManager. onStart registers for EventBus
 * events and applies the admin check, and onStop unregisters. Each time the fragment resumes,
 * refreshContent either asks objectsManager to load the keys or redraws the list. A
 * HAS_LOADED_VIRTUALKEY event then triggers the redraw on the main thread. Both the edit and
 * create paths first require the device position to contain a comma, and otherwise they offer a
 * dialog leading to AddressActivity.
 */
package com.veltenix.appli.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.cybenex.veltenix_phone.Models.Objects;
import com.veltenix.appli.AddressActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.VirtualKeyActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.listener.VirtualKeyListener;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.utils.PermissionDialogUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.veltenix.appli.view.adapters.VirtualKeysAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scalified.fab.ActionButton;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VirtualKeysFragment extends Fragment implements VirtualKeyListener {

    public static String EXTRA_VIRTUAL_KEY = "extra_virtual_key";
    public static String TAG = "VirtualKeysFragment";

    @BindView(R.id.fabVirtualKeys)
    ActionButton fab;

    @BindView(R.id.rvVirtualKey)
    RecyclerView rvVirtualKey;

    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;

    /**
     * This field is read once per view creation from whichever device is current at that moment.
     */
    private String vuid;
    private VirtualKeysAdapter adapter;
    private FirebaseAnalytics firebaseAnalytics;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.virtual_keys_list_activity, container, false);
        // The views must be bound before rvVirtualKey and fab are used below, and the unbinder is
        // kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        // Injection must come before the next line, because objectsManager is null until then.
        MainApplication.getComponent().inject(this);
        vuid = objectsManager.getCurrentVisophone().getVuid();
        adapter = new VirtualKeysAdapter(getContext(), objectsManager, this);
        // The adapter receives the layout's empty placeholder, and onVirtualKeyLoaded later
        // triggers its empty observer so the placeholder is checked again.
        adapter.setEmptyView(view.findViewById(R.id.empty_view));
        rvVirtualKey.setAdapter(adapter);
        rvVirtualKey.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        rvVirtualKey.setHasFixedSize(true);
        rvVirtualKey.setLayoutManager(new LinearLayoutManager(getContext()));
        StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
        // Index 1 inserts the sticky-header decoration after the divider at index 0, so the
        // headers are drawn on top of the dividers.
        rvVirtualKey.addItemDecoration(decor, 1);
        rvVirtualKey.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Both the idle and settling states show the button, so it comes back as soon as a
                // fling starts to coast.
                super.onScrollStateChanged(recyclerView, newState);
                // Hide the button while the list is being dragged
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    fab.hide();
                } else {
                    fab.show();
                }
            }
        });
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register and unregister are paired across onStart and onStop, so events arrive only
        // while the fragment is started, and EventBus rejects a second register without an
        // unregister in between.
        EventBus.getDefault().register(this);
        // For non-admins, both the list and the button are GONE and a toast explains why, and the
        // two analytics event names tell these cases apart.
        if (objectsManager.getCurrentVisophone().isAdmin()) {
            rvVirtualKey.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            firebaseAnalytics.logEvent("VirtualKeyList", null);
        } else {
            rvVirtualKey.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            Toast.makeText(getContext(), getString(R.string.virtual_key_no_admin), Toast.LENGTH_LONG).show();
            firebaseAnalytics.logEvent("VirtualKeyListNoGold", null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including a return from VirtualKeyActivity, so edits show up
        // in the list.
        refreshContent();
    }

    /**
     * Events of any other type are ignored, and MAIN mode lets the adapter be touched even when
     * the event was posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVirtualKeyLoaded(VeltenixEvent event) {
        if (event.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_VIRTUALKEY) {
            adapter.notifyDataSetChanged();
            adapter.getEmptyObserver().onChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * A device with no keys triggers a new load on every resume, because an empty list is treated
     * as not yet loaded.
     */
    private void refreshContent() {
        // Load the keys when none are known yet, otherwise just redraw the list
        if (objectsManager.getCurrentVisophone().getVirtualKeys().size() == 0) {
            objectsManager.loadVirtualKeys(objectsManager.getCurrentVisophone());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The address check comes before the bounds check, so a missing address shows the dialog
        // even for an invalid position.
        if (!canManageKeys()) {
            showNoAddressDialog();
            return;
        }

        // An out-of-range position returns silently and opens nothing.
        if (position < 0 || position >= objectsManager.getCurrentVisophone().getVirtualKeys().size()) {
            return;
        }
        // The key is read here only for the log line.
        Objects.VirtualKey vk = objectsManager.getCurrentVisophone().getVirtualKeys().get(position).getItem();
        Log.i(TAG, "onItemClick.... " + vk.label);

        Log.i(TAG, "onItemClick: missed call");
        Intent intent = new Intent(getContext(), VirtualKeyActivity.class);
        intent.putExtra("isEdit", true);
        // The position itself is sent as keyID, so VirtualKeyActivity depends on the same list
        // order that the adapter shows.
        intent.putExtra("keyID", position);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.fabVirtualKeys)
    public void onFabClick() {
        // A null subscription or a false permission_qrcode flag leads to the permission dialog,
        // and that check comes before the address check.
        if ((objectsManager.getCurrentVisophone().getSubscription() != null)
                && (objectsManager.getCurrentVisophone().getSubscription().permission_qrcode)) {
            if (!canManageKeys()) {
                showNoAddressDialog();
                return;
            }

            Log.i(TAG, "onItemClick: missed call");
            Intent intent = new Intent(getContext(), VirtualKeyActivity.class);
            // Passing isEdit false with no keyID opens the activity for a new key.
            intent.putExtra("isEdit", false);
            getActivity().startActivity(intent);
        } else {
            PermissionDialogUtils.showPermissionDialog(getActivity());
        }
    }

    // Keys can only be managed once the device has a position ("lat,lng")
    private boolean canManageKeys() {
        // For example, "48.85,2.35" passes, while null or a string without a comma fails, because
        // only the comma is checked.
        return objectsManager.getCurrentVisophone().getPosition() != null
                && objectsManager.getCurrentVisophone().getPosition().contains(",");
    }

    private void showNoAddressDialog() {
        // The dialog can be dismissed with no effect, and only the OK button moves on to the
        // address screen.
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setCancelable(true)
                .setTitle(R.string.hi_has_no_address)
                .setMessage(R.string.hi_has_no_address_description)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> showChangeAddress()).create();
        dialog.show();
    }

    private void showChangeAddress() {
        Intent intent = new Intent(getActivity(), AddressActivity.class);
        intent.putExtra("FROM_PARAMETERS", true);
        startActivity(intent);
    }
}
