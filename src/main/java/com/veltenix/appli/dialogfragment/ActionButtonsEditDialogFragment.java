/*
 * Edits the two action buttons of the current visiophone in one dialog, each stored on the server
 * as a dry contact. newInstance copies the stored value list into the arguments, and onCreateView
 * binds one ActionButtonController to each entry. Pressing the confirm button fetches the dry
 * contacts, then sends one update for the RELAY1 entry and one for RELAY2. The counter tracks how
 * many of those two updates are still open, so checkResult runs only after the last one returns.
 * hasError collects a failure from any step, and checkResult then either shows a retry snackbar or
 * passes both values to the listener and closes.
 */
package com.veltenix.appli.dialogfragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.fragments.ParametersFragment;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.presentation.ActionButtonData;
import com.veltenix.appli.view.ActionButtonController;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

public class ActionButtonsEditDialogFragment extends BasePrefEditDialogFragment {

    private static final String TAG = ActionButtonsEditDialogFragment.class.getSimpleName();
    /**
     * Set to 2 before the updates start, and each update path decrements it once. Whichever
     * decrement returns 1 is the last one: the first returns 2, the second returns 1 and calls
     * checkResult.
     */
    private final AtomicInteger counter = new AtomicInteger(0);
    private ActionButtonController first;
    private ActionButtonController second;
    private String vuid;
    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;
    /**
     * Reset for each attempt once the fetch succeeds, and set by any failing step. Only
     * checkResult reads it.
     */
    private boolean hasError = false;

    public static ActionButtonsEditDialogFragment newInstance(int id) {
        Bundle args = getBaseArgs(id);
        ActionButtonsEditDialogFragment fragment = new ActionButtonsEditDialogFragment();
        // The value for this id is stored as a parcelable list, and onCreateView reads it back as
        // ActionButtonData entries.
        args.putParcelableArrayList(VALUE, (ArrayList<? extends Parcelable>) ParametersFragment.ParamAdapter.getValue(id));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Injection must come before objectsManager is used on the next line.
        MainApplication.getComponent().inject(this);
        vuid = objectsManager.getCurrentVisophone().getVuid();
        if (view != null) {
            ArrayList<ActionButtonData> data = getArguments().getParcelableArrayList(VALUE);
            first = new ActionButtonController(view.findViewById(R.id.first_action_button));
            first.setHint(R.string.door_1);
            second = new ActionButtonController(view.findViewById(R.id.second_action_button));
            second.setHint(R.string.door_2);
            // A non-null list must hold at least two entries: index 0 is door 1 and index 1 is
            // door 2. With no list, both controllers keep their initial state.
            if (data != null) {
                //get the first data
                first.setData(data.get(0));
                //get the second data
                second.setData(data.get(1));
            }
        }
        // The base class leaves the button disabled, so it is enabled here to let the shown values
        // be saved at once.
        button.setEnabled(true);
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pref_edit_all_action_button;
    }

    @Override
    public void onClick(View v) {
        // This replaces the base onClick, which would only dismiss. Clicks on any other view do
        // nothing.
        switch (v.getId()) {
            case R.id.button:
                setActionButton();
                return;
        }
    }

    private void setActionButton() {
        // Blocks a second click and back-dismissal while requests are running. checkResult makes
        // the dialog cancelable again.
        button.setEnabled(false);
        setCancelable(false);
        //get info
        MainApplication.getApplication().veltenixAPI.visiophoneService().getDryContacts(vuid, new VeltenixAPI.ResponseCallback<Responses.DryContacts>() {
            @Override
            public void onSuccess(Responses.DryContacts dryContacts) {
                // Set before either update starts so that an early completion cannot see a count
                // of 1 too soon.
                counter.set(2);
                hasError = false;
                updateDryContact("RELAY1", first.getData(), dryContacts.dryContacts);
                updateDryContact("RELAY2", second.getData(), dryContacts.dryContacts);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "visiophoneService getDryContacts failed !", throwable);
                hasError = true;
                // A failed fetch starts no update, so it reports straight away without touching
                // the counter.
                checkResult();
            }
        });
    }

    /**
     * Finds the contact whose commandId matches, copies the icon, name, delay and hold mode from
     * data into it, and sends it back. Every path out of this method decrements the counter
     * exactly once.
     */
    private void updateDryContact(String commandId, ActionButtonData data, List<Objects.DryContact> dryContacts) {
        Objects.DryContact dryContact = null;
        for (Objects.DryContact dc : dryContacts) {
            if (dc.commandId.equals(commandId)) {
                dryContact = dc;
                break;
            }
        }
        // A missing contact counts as a finished, failed update, so the other update can still be
        // the one that triggers checkResult.
        if (dryContact == null) {
            Log.e(TAG, "Not found in DB ! Update action button failed !");
            hasError = true;
            if (counter.getAndDecrement() == 1) checkResult();
            return;
        }
        // Edits the contact object from the fetched list in place before sending it.
        dryContact.icon = data.getIcon();
        dryContact.name = data.getName();
        dryContact.delay = data.getTimerSeconds();
        dryContact.isOnHold = data.isHoldMode();
        //save info
        MainApplication.getApplication().veltenixAPI.visiophoneService().updateDryContact(vuid, dryContact._id, dryContact, new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "Action button updated successfully");
                if (counter.getAndDecrement() == 1) checkResult();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "visiophoneService updateDryContact failed !", throwable);
                hasError = true;
                if (counter.getAndDecrement() == 1) checkResult();
            }
        });
    }

    /**
     * Runs once per attempt. Both branches make the dialog cancelable again.
     */
    private void checkResult() {
        setCancelable(true);
        if (hasError) {
            View v;
            if ((v = getView()) != null) {
                Snackbar.make(v, getString(R.string.try_again), Snackbar.LENGTH_LONG).show();
                // The button is re-enabled only when the view still exists.
                button.setEnabled(true);
            }
        } else {
            if (listener != null) {
                // Same order as the arguments: door 1, then door 2.
                List<ActionButtonData> actionButtonDatas = new ArrayList<>(2);
                actionButtonDatas.add(first.getData());
                actionButtonDatas.add(second.getData());
                listener.onChangedValue(id, actionButtonDatas);
            }
            dismiss();
        }
    }
}
