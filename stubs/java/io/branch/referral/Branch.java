// Stand-in for the Branch deep-link SDK (its server is out of reach here): a session reads the
// link the app was opened with; its query parameters are the link data, and no link answers
// "+clicked_branch_link": false.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static final Branch INSTANCE = new Branch();

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static Branch getInstance() {
        return INSTANCE;
    }

    /** The listener is called on the main thread after this returns, as the SDK does. */
    public boolean initSession(final BranchReferralInitListener callback, final Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        BranchError error = null;
        try {
            params.put("+clicked_branch_link", data != null);
            if (data != null) {
                params.put("~referring_link", data.toString());
                if (data.isHierarchical()) {
                    for (String name : data.getQueryParameterNames()) {
                        params.put(name, data.getQueryParameter(name));
                    }
                }
            }
        } catch (JSONException e) {
            error = new BranchError(e.getMessage());
        }
        final BranchError result = error;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(result == null ? params : null, result));
        }
        return true;
    }
}
