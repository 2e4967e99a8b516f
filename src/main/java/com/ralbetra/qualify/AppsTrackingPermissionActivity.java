/*
 * Shows a screen asking the user to grant usage-access permission, and moves on once it is
 * granted. onCreate binds the views and injects preferences and analytics. It fills in the message
 * texts and image, and reads the SnapshotResponseModel passed under the "DataModel" extra to show
 * its logo. The enable button opens the system usage-access settings. When the user comes back,
 * onResume checks the permission; if it is allowed, it forwards the same snapshot to
 * DataSyncActivity, logs an event and finishes. The check runs on every resume, so a user who has
 * already granted access passes straight through on first show.
 */
package com.ralbetra.qualify;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.model.SnapshotResponseModel;
import com.ralbetra.qualify.util.AppHelper;

import javax.inject.Inject;

public class AppsTrackingPermissionActivity extends AppCompatActivity {

    @BindView(R.id.btnEnable)
    Button btnEnable;
    @BindView(R.id.client_image)
    ImageView clientImage;
    @BindView(R.id.permissionDataMessageTextView)
    TextView permissionDataMessageTextView;
    @BindView(R.id.permissionStepsMessageTextView)
    TextView permissionStepsMessageTextView;
    @BindView(R.id.messageImageView)
    ImageView messageImageView;
    @Inject
    PreferenceStore preferences;
    @Inject
    AnalyticsTracker analytics;
    private SnapshotResponseModel snapshot;

    /**
     * Asks AppOpsManager for the usage-stats mode of this app's own uid and package. Only
     * MODE_ALLOWED counts, so default, ignored or errored modes all give false, and so does a
     * package lookup that throws.
     */
    private boolean hasUsageStatsPermission() {
        boolean granted = false;
        try {
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);

            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return granted;
    }

    private void onEnableClicked(View view) {
        openUsageAccessSettings(this);
    }

    private void openUsageAccessSettings(Activity activity) {
        try {
            // If no screen handles the settings action, the exception is printed and the user
            // stays here with the button still available.
            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_tracking_permission);
        ButterKnife.bind(this);
        ((QualifyApplication) getApplicationContext()).getAppComponent().inject(this);

        permissionDataMessageTextView.setText(getString(R.string.apps_data_message));

        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.apps_steps_message));
        permissionStepsMessageTextView.setText(builder);

        messageImageView.setImageResource(R.drawable.app_usage);

        btnEnable.setOnClickListener(this::onEnableClicked);
        // The extra must be present, because the logo is read from it at once and the same object
        // is later passed on to DataSyncActivity.
        snapshot = (SnapshotResponseModel) getIntent().getSerializableExtra("DataModel");
        AppHelper.loadImage(snapshot.getLogo(), clientImage);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first show and again on return from the settings screen, which is how a newly
        // granted permission is noticed without a result callback.
        if (hasUsageStatsPermission()) {
            Intent intent = new Intent(getApplicationContext(), DataSyncActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("DataModel", snapshot);

            startActivity(intent);

            AppHelper.logEvent(preferences, analytics, "app_permission_provided");

            // Finishing keeps Back from returning to a permission screen that no longer applies.
            finish();
        }
    }
}
