/*
 * Shows the help screen: a list of entries that each open another activity or a web page, and a
 * footer with the app version. Once the fragment starts, the footer also shows the current
 * visiophone's connection status. Fields are injected during onCreateView, and both the visibility
 * check there and onStart rely on them. onCreateView builds the version string once and keeps it
 * in versionText, so onStart can rebuild the footer from that base each time the fragment starts.
 */
package com.veltenix.appli.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltenix.appli.GenericWebViewActivity;
import com.veltenix.appli.InstallVisiophoneActivity;
import com.veltenix.appli.ParametersActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.TestMyWifiActivity;
import com.veltenix.appli.UserSettingsActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VisiophoneObjectModel;
import com.veltenix.appli.utils.VersionUtils;

import java.text.DateFormat;
import java.util.Locale;

import javax.inject.Inject;

public class HelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Both codes are passed to the hosting activity's startActivityForResult, so results arrive in
     * the activity, not in this fragment.
     */
    public static final int HELP_REQUEST_CODE = 42;
    public static final int FAQ_REQUEST_CODE = 50;

    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;


    /**
     * Stays empty when no package info is found, so the footer then holds only a newline and the
     * status line.
     */
    private String versionText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.management_help_fragment, container, false);
        // Injection must run before objectsManager is read below; until this call both injected
        // fields are null.
        MainApplication.getComponent().inject(this);

        // No help_4 entry is wired; each registered view routes to onClick, which branches on its
        // id.
        v.findViewById(R.id.help_0).setOnClickListener(this);
        v.findViewById(R.id.help_1).setOnClickListener(this);
        v.findViewById(R.id.help_2).setOnClickListener(this);
        v.findViewById(R.id.help_3).setOnClickListener(this);
        v.findViewById(R.id.help_5).setOnClickListener(this);
        v.findViewById(R.id.help_6).setOnClickListener(this);

        TextView versionTextView = v.findViewById(R.id.version);
        PackageInfo currentAppVersion = VersionUtils.getCurrentAppVersion(getActivity());
        if (currentAppVersion != null) {
            // For versionName "2.1" and versionCode 15 this gives "Version: 2.1(15)", with no
            // space before the bracket.
            versionText = String.format("Version: %s", currentAppVersion.versionName) +
                    "(" + currentAppVersion.versionCode + ")";
            versionTextView.setText(versionText);
        }

        // Only admins of the current visiophone see the help_0 entry; with none, nobody does.
        VisiophoneObjectModel current = objectsManager.getCurrentVisophone();
        if (current == null || !current.isAdmin()) v.findViewById(R.id.help_0).setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onClick(View v) {
        // A detached fragment has no activity to start anything from, so clicks are ignored.
        if (getActivity() == null) return;

        Intent intent = null;
        switch (v.getId()) {
            case R.id.help_0:
                Intent intent_0 = new Intent(getContext(), ParametersActivity.class);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
                getActivity().startActivityForResult(intent_0, FAQ_REQUEST_CODE);
                break;
            case R.id.help_1:
                Intent intent_1 = new Intent(getContext(), UserSettingsActivity.class);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
                getActivity().startActivityForResult(intent_1, FAQ_REQUEST_CODE);
                break;

            case R.id.help_2:
                Intent intent2 = new Intent(getContext(), TestMyWifiActivity.class);
                // Flags the Wi-Fi test as opened from this screen; it is started from the fragment
                // itself, with no result expected.
                intent2.putExtra("fromSettings", true);
                startActivity(intent2);
                break;

            case R.id.help_3:
                // Only this branch sets intent, so only it reaches the shared block below, which
                // adds the no-history flag and uses HELP_REQUEST_CODE.
                intent = new Intent(getContext(), InstallVisiophoneActivity.class);
                break;

            case R.id.help_5:
                Intent genericIntent1 = new Intent(getContext(), GenericWebViewActivity.class);
                // Both web entries reuse the same activity and differ only in the URL string
                // resource passed as the extra.
                genericIntent1.putExtra(GenericWebViewActivity.URL_PARAM, getString(R.string.hi_help_url));
                startActivity(genericIntent1);
                break;

            case R.id.help_6:
                Intent genericIntent2 = new Intent(getContext(), GenericWebViewActivity.class);
                genericIntent2.putExtra(GenericWebViewActivity.URL_PARAM, getString(R.string.hi_url));
                startActivity(genericIntent2);
                break;

        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            getActivity().startActivityForResult(intent, HELP_REQUEST_CODE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        VisiophoneObjectModel visiophone = objectsManager.getCurrentVisophone();
        if (null != visiophone) {
            // Online when turned on; otherwise offline with the last ping as a short date and time
            // in the default locale; with no ping recorded, the status is an empty string.
            String connectionStatus = visiophone.isTurnedOn() ? getString(R.string.hi_online) :
                    null != visiophone.getLastPing() ? getString(R.string.hi_offline, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(visiophone.getLastPing())) :
                            "";
            TextView versionTextView = requireView().findViewById(R.id.version);
            // Building from versionText rather than the view's current text keeps repeated onStart
            // calls from stacking status lines; with no visiophone the footer keeps the text set
            // in onCreateView.
            versionTextView.setText(versionText + "\n" + connectionStatus);
        }
    }
}
