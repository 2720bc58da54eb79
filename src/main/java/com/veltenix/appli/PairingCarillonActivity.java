/*
 * Shows a looping chime video, a link to buy a chime and a pairing button for the current
 * visiophone. Pressing the button disables it, shows a cancelable progress dialog, starts a timer
 * that restores the button, and sends a pairingStart request through VeltenixAPI with the current
 * visiophone's vuid. Cancelling the dialog sends pairingStop instead, and a failed start
 * re-enables the button with a retry label. The isPairing flag, the dialog and the timer are
 * shared between these paths and their callbacks.
 */
package com.veltenix.appli;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Params;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;

import javax.inject.Inject;

public class PairingCarillonActivity extends AppCompatActivity {
	static final String TAG = PairingCarillonActivity.class.getSimpleName();
	@BindView(R.id.buy_carillon_webview)
	Button buyCarillonBtn;
	@BindView(R.id.pairing_button)
	Button pairingBtn;
	@Inject
	VeltenixObjectsManager objectsManager;

	private ProgressDialog mDialog;
	private boolean isPairing;
	private CountDownTimer pairingTimer;
	VideoView vvSecurityActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carrillon_activity);
		getSupportActionBar().setTitle("Carillon");
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFEB2D44")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>Notifications </font>"));
		Drawable wrappedDrawable = getResources().getDrawable(R.drawable.flecheretourblanche);
		wrappedDrawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(wrappedDrawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ButterKnife.bind(this);
		isPairing = false;
		// Injection must run before startPairing reads objectsManager.
		MainApplication.getComponent().inject(this);

		vvSecurityActivity = findViewById(R.id.vvSecurityActivity);
		// The video is a raw resource addressed by package name and resource id.
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.chime_pairing);
		vvSecurityActivity.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Looping is set once the player is prepared, so the video replays for as long as
				// the screen plays it.
				mp.setLooping(true);
			}
		});
		vvSecurityActivity.setVideoURI(uri);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Playback starts in both onStart and onResume, and onStop pauses it.
		vvSecurityActivity.start();
	}

	@Override
	protected void onStop() {
		vvSecurityActivity.pause();
		super.onStop();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow in the action bar closes the screen rather than navigating to a parent.
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@OnClick(R.id.buy_carillon_webview)
	public void openBuyCarillon() {
		// The purchase page opens in whatever app handles the URL from the string resource.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.carillon_buy_url))));
	}

	@Override
	protected void onResume() {
		super.onResume();
		vvSecurityActivity.start();
	}

	@OnClick(R.id.pairing_button)
	public void startPairing() {
		// Presses are ignored while isPairing is true, and the button is also disabled for the
		// duration.
		if (!this.isPairing) {
			this.isPairing = true;
			this.pairingBtn.setEnabled(false);
			mDialog = new ProgressDialog(this);
			mDialog.setMessage("Appairage en cours...");
			mDialog.setCancelable(true);
			mDialog.show();
			// 30000 ms total with 1000 ms ticks. After 30 s the state is reset whatever the server
			// replied, and onTick does nothing. The timer of an earlier, cancelled pairing stops.
			if (pairingTimer != null) pairingTimer.cancel();
			pairingTimer = new CountDownTimer(30000, 1000) {

				@Override
				public void onFinish() {
					isPairing = false;
					mDialog.dismiss();
					pairingBtn.setEnabled(true);
				}

				@Override
				public void onTick(long millisUntilFinished) {
				}
			}.start();

			// Cancelling the dialog runs cancelAction, which asks the service to stop pairing for
			// the same vuid.
			mDialog.setOnCancelListener(dialogInterface -> cancelAction());
			startPairingAction(mDialog);
		}

	}

	private void startPairingAction(ProgressDialog mDialog) {
		// The two numbers are passed to Params.Pairing as given. Only onFailure changes the
		// screen; on success the dialog stays open until the timer ends or the user cancels.
		Params.Pairing pairing = new Params.Pairing(30, 1);
		this.isPairing = false;
		MainApplication.getApplication().veltenixAPI.visiophoneService().pairingStart(objectsManager.getCurrentVisophone().getVuid(),
				pairing, new VeltenixAPI.SuccessCallback() {
					@Override
					public void onSuccess() {
						Log.d(TAG, ": on success carillon");
					}

					@Override
					public void onFailure(Throwable t) {
						pairingBtn.setEnabled(true);
						pairingBtn.setText(R.string.try_again);
						PairingCarillonActivity.this.isPairing = false;
						mDialog.dismiss();
					}
				});
	}

	private void cancelAction() {
		MainApplication.getApplication().veltenixAPI.visiophoneService().pairingStop(objectsManager.getCurrentVisophone().getVuid(),
				new VeltenixAPI.SuccessCallback() {
					@Override
					public void onSuccess() {
						// Either outcome of the stop request dismisses the dialog and re-enables
						// the button.
						pairingBtn.setEnabled(true);
						mDialog.dismiss();
					}

					@Override
					public void onFailure(Throwable t) {
						mDialog.dismiss();
						pairingBtn.setEnabled(true);
					}
				});
	}
}
