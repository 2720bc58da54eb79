/*
 * Shows the parameters layout under an action bar that ActionBarUtils sets up from the objects
 * manager. Whenever a HAS_LOADED_NEW_HI_NAME event arrives on EventBus between onStart and onStop,
 * it rebuilds that action bar.
 */
package com.veltenix.appli;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.utils.ActionBarUtils;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ParametersActivity extends AppCompatActivity {
	private static final String TAG = ParametersActivity.class.getSimpleName();

	@Inject
	UserManager userManager;
	@Inject
	VeltenixObjectsManager objectsManager;

	@Override
	public void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
		// Injection comes first because the action bar setup reads objectsManager.
		MainApplication.getComponent().inject(this);
		ActionBarUtils.setActionBar(getSupportActionBar(), objectsManager, this, false, false);
		setContentView(R.layout.params_activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * With no thread mode set, EventBus runs this on the thread that posted the event. Events of
	 * other types are ignored.
	 */
	@Subscribe
	public void onDescriptionChanged(VeltenixEvent event) {
		if (event.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_NEW_HI_NAME) {
			ActionBarUtils.setActionBar(getSupportActionBar(), objectsManager, this, false, false);
		}
	}

}
