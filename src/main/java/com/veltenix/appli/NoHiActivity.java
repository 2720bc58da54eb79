/*
 * Shows a screen with a logout button and a setup entry that opens AddressActivity, and accepts
 * every pending invitation in the background. When acceptance succeeds it shows a toast and
 * reloads the objects of the current visiophone. It then waits for a HAS_LOADED_HISTORY event on
 * EventBus, which replaces the whole task with HiActivity. The back button does nothing, so the
 * screen is left only through logout, the setup entry or that event.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.utils.VisiophoneBindingCallback;
import com.veltenix.appli.utils.VisiophoneBindingUtils;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoHiActivity extends AppCompatActivity {

	private static final String TAG = NoHiActivity.class.getSimpleName();
	@BindView(R.id.bt_logout)
	Button btLogout;
	@BindView(R.id.ll_new_hi)
	LinearLayout llSetupHi;
	private VisiophoneBindingUtils visiophoneBindingUtils;

	@Inject
	SharedPreferencesManager sharedPreferencesManager;
	@Inject
	VeltenixObjectsManager veltenixObjectsManager;
	@Inject
	UserManager userManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_hi);
		// Injection must run before the listeners below use the managers, and setContentView must
		// come before ButterKnife.bind so the bound views exist.
		MainApplication.getComponent().inject(this);
		ButterKnife.bind(this);

		btLogout.setVisibility(View.VISIBLE);
		// The objects manager handles the logout, then finish removes this screen, since back is
		// disabled.
		btLogout.setOnClickListener(view -> {
			veltenixObjectsManager.logOut();
			finish();
		});

		llSetupHi.setOnClickListener(view -> startActivity(new Intent(this, AddressActivity.class)));

		visiophoneBindingUtils = new VisiophoneBindingUtils(sharedPreferencesManager, veltenixObjectsManager, userManager);
		visiophoneBindingUtils.acceptAllInvitations(new VisiophoneBindingCallback() {
			@Override
			public void onSuccess() {
				Toast.makeText(NoHiActivity.this, R.string.new_hi_joined, Toast.LENGTH_LONG).show();
				veltenixObjectsManager.loadVeltenixObjects(veltenixObjectsManager.getCurrentVisophone(), true);
			}

			@Override
			public void onFailure(int message) {
				Log.d(TAG, "Failure accepting invitation");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Just pass we don't want to let the user goBack
	}

	@Override
	public void onStart() {
		super.onStart();
		// The screen is registered only between onStart and onStop, so an event posted while it is
		// stopped does not reach onHistoryLoaded.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs on the main thread, which lets it start an activity, and ignores events of any other
	 * type. NEW_TASK with CLEAR_TASK removes this screen and the rest of the task, so back from
	 * HiActivity cannot return here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHistoryLoaded(VeltenixEvent event) {
		if (event.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY) {
			Intent intent = new Intent(this, HiActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
}
