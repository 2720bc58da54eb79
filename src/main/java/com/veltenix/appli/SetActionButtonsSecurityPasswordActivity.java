/*
 * Runs step 3 of the installation flow: with a loading dialog shown, it waits 1.5 s and then asks
 * VisiophoneBindingUtils to install the visiophone whose vuid came in the VUID_EXTRA intent extra.
 * On success it shows a snackbar and closes the dialog. It then updates the address from
 * INSTALLATION_ADDRESS_KEY if present, without waiting for the result, initializes the conference
 * if needed, and opens InstallVisiophoneActivity as a fresh task with this intent's extras plus
 * isRegistering. On failure it shows the resource message in tv_message and closes the dialog.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.SubscriptionAddressParcelableWrapper;
import com.veltenix.appli.utils.AddressUpdaterUtils;
import com.veltenix.appli.utils.DialogUtils;
import com.veltenix.appli.utils.VisiophoneBindingCallback;
import com.veltenix.appli.utils.VisiophoneBindingUtils;
import com.google.android.material.snackbar.Snackbar;

import javax.inject.Inject;

public class SetActionButtonsSecurityPasswordActivity extends InstallationActivity {
	private static final String TAG = SetActionButtonsSecurityPasswordActivity.class.getSimpleName();

	private VisiophoneBindingUtils visiophoneBindingUtils;
	private AddressUpdaterUtils addressUpdaterUtils;
	private AlertDialog loadingDialog;
	private TextView tvMessage;

	@Inject
	VeltenixObjectsManager objectsManager;
	@Inject
	UserManager userManager;

	private String vuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before building the helpers, which take the injected managers.
		MainApplication.getComponent().inject(this);

		Intent intent = getIntent();
		if (intent != null) {
			// vuid stays null when the extra is absent, and createVisiophone then returns without
			// installing.
			vuid = intent.getStringExtra("VUID_EXTRA");
		}
		loadingDialog = DialogUtils.createLoadingDialog(this, R.string.installation_in_progress);
		loadingDialog.show();
		tvMessage = findViewById(R.id.tv_message);
		// A new SharedPreferencesManager is built here from the application context instead of
		// being injected.
		visiophoneBindingUtils = new VisiophoneBindingUtils(new SharedPreferencesManager(getApplicationContext()), objectsManager, userManager);
		addressUpdaterUtils = new AddressUpdaterUtils(objectsManager);
		// A Handler created here uses the main thread's looper, so createVisiophone runs on the
		// main thread 1500 ms later.
		new Handler().postDelayed(this::createVisiophone, 1500);
	}

	@Override
	protected int getCurrentStepNumber() {
		// These overrides supply InstallationActivity with the step number, the total number of
		// steps and the layout.
		return 3;
	}

	@Override
	protected int getNbSteps() {
		return STANDARD_TOTAL_STEPS;
	}

	@Override
	protected int getActivityLayout() {
		return R.layout.security_activity;
	}

	@Override
	protected Class<?> getNextActivity() {
		return InstallVisiophoneActivity.class;
	}

	private void onInstallationSuccess() {
		SubscriptionAddressParcelableWrapper addressParcelableWrapper = getIntent().getParcelableExtra("INSTALLATION_ADDRESS_KEY");
		if (addressParcelableWrapper != null) {
			addressUpdaterUtils.updateAddress(vuid, addressParcelableWrapper, new VeltenixAPI.SuccessCallback() {
				@Override
				public void onSuccess() {
					Log.d(TAG, "Successfully updated address");
				}

				@Override
				public void onFailure(Throwable e) {
					Log.w(TAG, "Failed to update address", e);
				}
			});
		}

		// The conference is created only if the application has none yet.
		if (MainApplication.getApplication().conference == null) {
			MainApplication.getApplication().initializeConference();
		}

		Log.i(TAG, "onInstallationSuccess: continue to install visiophone activity");
		Intent intent = new Intent(this, getNextActivity());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("isRegistering", true);
		// Copying all extras forwards VUID_EXTRA and the address to the next screen alongside
		// isRegistering.
		if (getIntent() != null && getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}

	private void createVisiophone() {
		Log.i(TAG, "createVisiophoneAndSignUp: ");
		VisiophoneBindingCallback visiophoneBindingCallback = new VisiophoneBindingCallback() {
			@Override
			public void onSuccess() {
				String msg = getString(R.string.sign_up_success);
				Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
				// Any exception from dismiss is logged and swallowed, so the flow still reaches
				// onInstallationSuccess.
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					Log.e(TAG, "loadingDialog.dismiss() failed !", e);
				}
				onInstallationSuccess();
			}

			@Override
			public void onFailure(int message) {
				// message is a string resource id, not literal text. The answer may come off the main thread.
				runOnUiThread(() -> tvMessage.setText(message));
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					Log.e(TAG, "loadingDialog.dismiss() failed !", e);
				}
			}
		};
		if (this.vuid == null) {
			Log.e(TAG, "createVisiophoneAndSignUp: preconditions not fulfilled returning... vuid is null");
			return;
		}
		visiophoneBindingUtils.installNewVisiophone(this.vuid, visiophoneBindingCallback);

	}
}
