/*
 * Builds the request body for starting qualification. The values are read from PreferenceStore
 * once, when the object is constructed, so later preference changes are not reflected.
 */
package com.ralbetra.qualify.model;

import android.os.Build;

import com.ralbetra.qualify.core.PreferenceStore;

import com.google.gson.annotations.SerializedName;

/**
 * Organize the data being sent when starting a qualify process.
 */
public class SignQualify {

    private SignSnapshotData body;

    public SignQualify(PreferenceStore preferences) {
        body = new SignSnapshotData(preferences);
    }

    private class SignSnapshotData {
        private String orgId;
        private String participantId;
        private String source;

        /**
         * Gson writes this field under the JSON key platform_version rather than platform.
         */
        @SerializedName(value = "platform_version")
        private String platform;

        private String reta;
        private String retb;
        private String state;
        private String rew;
        private String rewq;

        public SignSnapshotData(PreferenceStore preferences) {
            orgId = preferences.getString("orgId");
            // The preference key is partId, even though the field is called participantId.
            participantId = preferences.getString("partId");
            source = "android";
            // Joins the device model and the SDK level with a comma; for example, model ModelX on
            // SDK 30 gives "ModelX,30".
            platform = new StringBuilder().append(Build.MODEL).append(",").append(Build.VERSION.SDK_INT).toString();
            reta = preferences.getString("reta");
            retb = preferences.getString("retb");
            state = preferences.getString("state");
            rew = preferences.getString("rew");
            rewq = preferences.getString("rewq");
        }
    }
}
