package com.ralbetra.qualify;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.model.QualifyResponseModel;
import com.ralbetra.qualify.util.AppHelper;

import javax.inject.Inject;

/**
 * Asks for usage access on the qualification path, as AppsTrackingPermissionActivity does for the
 * snapshot; once access is granted the usage data is collected.
 */
public class QualifyAppsTrackingPermissionActivity extends AppCompatActivity {

    @Inject
    AnalyticsTracker analytics;
    @Inject
    PreferenceStore preferences;
    private QualifyResponseModel qualifyResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_tracking_permission);
        ((QualifyApplication) getApplicationContext()).getAppComponent().inject(this);

        ((TextView) findViewById(R.id.permissionDataMessageTextView)).setText(R.string.apps_data_message);
        ((TextView) findViewById(R.id.permissionStepsMessageTextView)).setText(R.string.apps_steps_message);
        ((ImageView) findViewById(R.id.messageImageView)).setImageResource(R.drawable.app_usage);
        // The grant happens in the system settings; onResume sees it on return.
        findViewById(R.id.btnEnable).setOnClickListener(view ->
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

        // The screen must be started with a "DataModel" extra; without one, reading its logo
        // throws.
        qualifyResponse = (QualifyResponseModel) getIntent().getSerializableExtra("DataModel");
        AppHelper.loadImage(qualifyResponse.getLogo(), findViewById(R.id.client_image));
    }

    /**
     * Access is granted in the system settings, so it is checked on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        // checkOpNoThrow returns the mode rather than throwing. Only MODE_ALLOWED moves on; a
        // refused or never-set mode keeps this screen showing.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, getApplicationInfo().uid, getPackageName());
        if (mode == AppOpsManager.MODE_ALLOWED) {
            Intent intent = new Intent(getApplicationContext(), QualifyAppsDataActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("DataModel", qualifyResponse);
            startActivity(intent);

            AppHelper.logEvent(preferences, analytics, "app_permission_provided");
            // Finishing drops this screen, so going back after the grant does not land here again.
            finish();
        }
    }
}
