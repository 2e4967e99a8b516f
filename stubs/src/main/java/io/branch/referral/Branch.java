package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Branch deep-link SDK, whose link server can't be had here. initSession hands
 * the listener the parameters that the launch link itself carries (its query parameters), or an
 * error when there is no link with parameters.
 */
public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private boolean trackingDisabled;

    public static Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance() {
        return instance;
    }

    /**
     * Only stores the flag; nothing here reads it, unlike Branch, which then stops tracking.
     */
    public void disableTracking(boolean disable) {
        trackingDisabled = disable;
    }

    public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        if (data == null || !data.isHierarchical() || data.getQueryParameterNames().isEmpty()) {
            listener.onInitFinished(null, new BranchError("No referral link to read"));
            return false;
        }
        JSONObject params = new JSONObject();
        try {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        } catch (JSONException e) {
            listener.onInitFinished(null, new BranchError(e.getMessage()));
            return false;
        }
        listener.onInitFinished(params, null);
        return true;
    }
}
