/*
 * Shows a qualification screen built from the QualifyResponseModel passed in the launching intent:
 * terms of use, a reward, use-of-data text and a logo, plus a checkbox that swaps an inactive Next
 * button for the active one. Accepting the terms either opens a permission screen or runs
 * evaluateQualification. That method first checks the minimum app count and usage-day thresholds,
 * then walks the criteria in order. It stops at the first criterion whose redirect is a snapshot
 * upload, which opens CountDownActivity, or an http URL, which finishes the activity. The static
 * flags resultSubmitted, termsAccepted and appDataRun outlive each instance, so onResume can send
 * the user on to ResultActivity or run the evaluation again.
 */
package com.ralbetra.qualify;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbetra.qualify.database.QualifyRepository;
import com.ralbetra.qualify.database.entity.AppUsageEntry;
import com.ralbetra.qualify.database.entity.InstalledApp;
import com.ralbetra.qualify.database.entity.UsageSummary;
import com.ralbetra.qualify.model.QualifyCriteriaModel;
import com.ralbetra.qualify.model.QualifyResponseModel;
import com.ralbetra.qualify.model.UseSnapShotBodyModel;
import com.ralbetra.qualify.model.UseSnapshotModel;
import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.util.AppHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class QualifyActivity extends AppCompatActivity
implements View.OnClickListener
{
    /**
     * Static, so it survives recreation of this activity. It is set by submitAndRedirect and by
     * the not-enough-data path, but not by submitAndShowCountdown. Once it is set, every onResume
     * redirects to ResultActivity.
     */
    private static boolean resultSubmitted;
    /**
     * Set when the active Next button is tapped. Together with appDataRun, it makes onResume run
     * the evaluation again when the user returns to this screen.
     */
    private static boolean termsAccepted;
    /**
     * Overwritten on each onCreate from the app_data_run extra, which defaults to false when the
     * extra is absent.
     */
    private static boolean appDataRun;
    @BindView(R.id.pageScrollView)
    ScrollView pageScrollView;
    @BindView(R.id.termsTitle)
    TextView termsTitle;

    @BindView(R.id.termsScrollView)
    NestedScrollView termsScrollView;

    @BindView(R.id.tou_webview)
    WebView termsWebview;

    @BindView(R.id.tou_check_box)
    CheckBox touCheckBox;

    @BindView(R.id.next_button)
    Button nextButton;

    @BindView(R.id.next_inactive_button)
    Button nextInactiveButton;

    @BindView(R.id.useOfData)
    TextView useOfDataTextView;

    @BindView(R.id.subtitleText)
    TextView subtitleTextView;

    @BindView(R.id.rewardTextView)
    TextView rewardTextView;

    @BindView(R.id.table)
    TableLayout table;

    @BindView(R.id.reward_table_row)
    TableRow rewardTableRow;

    @BindView(R.id.client_image)
    ImageView clientImage;

    /**
     * When non-empty, tapping the terms title opens this document in a dialog instead of toggling
     * the inline WebView section.
     */
    private String termsUrl;
    /**
     * Redirect for the not_enough_data outcome; its placeholders are already filled in onCreate.
     */
    private String notEnoughDataUrl;

    private QualifyRepository usageRepository;
    /**
     * Walked in order by evaluateQualification; an item's position decides the number in
     * qualified/N and unqualified/N results.
     */
    private List<QualifyCriteriaModel> criteriaList;

    private QualifyResponseModel qualifyResponse;

    /**
     * The injected fields stay null until the application's component injects this activity in
     * onCreate.
     */
    @Inject PreferenceStore preferenceStore;

    @Inject HttpClient apiClient;

    @Inject AnalyticsTracker analyticsTracker;

    /**
     * Starts empty so the isEmpty checks treat the terms URL as absent until onCreate reads the
     * real value.
     */
    public QualifyActivity() {
        termsUrl = "";
    }

    /**
     * Exactly one Next button is visible at a time. The active one shows only while the box is
     * checked; otherwise the inactive one shows, and tapping it only displays a reminder toast.
     */
    private void updateNextButtons(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            nextButton.setVisibility(View.VISIBLE);
            nextInactiveButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.GONE);
            nextInactiveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * smoothScrollBy takes a relative offset, so this scrolls down by the table's bottom
     * coordinate to bring the expanded terms into view.
     */
    private void scrollToBottom() {
        pageScrollView.smoothScrollBy(0, table.getBottom());
    }

    /**
     * isVisible is the current state, which this method flips. Visible content collapses and shows
     * an expand-more arrow; hidden content expands, shows expand-less and queues a scroll. The
     * scroll is posted to the view's queue so it runs after this click handler returns, not in the
     * middle of it.
     */
    private void toggleTermsVisibility(boolean isVisible, TextView title, View content) {
        if (isVisible) {
            content.setVisibility(View.GONE);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.expand_more, 0);
        } else {
            content.setVisibility(View.VISIBLE);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.expand_less, 0);
            pageScrollView.post(this::scrollToBottom);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because binding looks up every
        // @BindView id in it.
        setContentView(R.layout.activity_conditions_check);
        ButterKnife.bind(this);

        ((QualifyApplication) getApplicationContext()).getAppComponent().inject(this);

        // Source of the app and usage records queried by the threshold and usage checks.
        usageRepository = new QualifyRepository(this);
        // All three views are handled in onClick by view id; the checkbox instead drives
        // updateNextButtons.
        nextInactiveButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        termsTitle.setOnClickListener(this);
        touCheckBox.setOnCheckedChangeListener(this::updateNextButtons);

        Intent intent = getIntent();
        // qualifyResponse is dereferenced right away, so the launching intent must carry a
        // QualifyResponseModel under the DataModel key.
        qualifyResponse = (QualifyResponseModel) intent.getSerializableExtra("DataModel");
        appDataRun = intent.getBooleanExtra("app_data_run", false);
        String termsHtml = qualifyResponse.getQualify().getDisplay().getTermsHtml();
        termsUrl = qualifyResponse.getQualify().getDisplay().getTerms();
        String logo = qualifyResponse.getLogo();
        String reward = qualifyResponse.getQualify().getReward();
        String useOfData = qualifyResponse.getQualify().getDisplay().getUseOfData();
        // These four flags are passed to every fillPlaceholders call below in the order reta, rew, st,
        // retb, which differs from the order they are read here.
        boolean reta = qualifyResponse.getQualify().getInputUrl().isReta();
        boolean retb = qualifyResponse.getQualify().getInputUrl().isRetb();
        boolean rew = qualifyResponse.getQualify().getInputUrl().isRew();
        boolean st = qualifyResponse.getQualify().getInputUrl().isSt();

        // Written on every onCreate, replacing any value stored earlier.
        preferenceStore.putInt("UninstallNotificationDays"
                , qualifyResponse.getQualify().getUninstallUrls().getUninstallNotificationDays());

        // Placeholders are filled once here from preferenceStore and the four flags, so evaluation
        // later uses the finished URL as is.
        notEnoughDataUrl = AppHelper.fillPlaceholders(qualifyResponse.getQualify().getUninstallUrls().getNotEnoughDataUrl()
                                        , preferenceStore
                                        , reta
                                        , rew
                                        , st
                                        , retb);

        criteriaList = qualifyResponse.getQualify().getCriteria();
        // Each criterion's success and fail redirects are rewritten in place, through the setters,
        // before any evaluation compares them with snapshot and http.
        for (QualifyCriteriaModel item : qualifyResponse.getQualify().getCriteria()) {

            item.getRedirect().setOnSuccess(AppHelper.fillPlaceholders(item.getRedirect().getOnSuccess()
                                                                , preferenceStore
                                                                , reta
                                                                , rew
                                                                , st
                                                                , retb));
            item.getRedirect().setOnFail(AppHelper.fillPlaceholders(item.getRedirect().getOnFail()
                                                        , preferenceStore
                                                        , reta
                                                        , rew
                                                        , st
                                                        , retb));
        }

        // A stored rewq value takes precedence over the response's reward. With neither present,
        // the whole reward row is hidden.
        if (!TextUtils.isEmpty(preferenceStore.getString("rewq"))) {
            rewardTextView.setText(preferenceStore.getString("rewq"));
        }
        else if (!TextUtils.isEmpty(reward)) {
            rewardTextView.setText(reward);
        }
        else {
            rewardTableRow.setVisibility(View.GONE);
        }

        // When the response skips permissions, evaluation runs straight from onCreate, before any
        // terms are accepted. It may start CountDownActivity or finish this activity.
        if (qualifyResponse.getQualify().getDisplay().isSkipPermissions()) {
            evaluateQualification();
        }

        AppHelper.loadImage(logo, clientImage);

        // Inline HTML wins over the URL. The terms section is hidden only when both are empty;
        // with only a URL, the title stays visible and its click opens the dialog.
        if (termsHtml == null || TextUtils.isEmpty(termsHtml)) {
            if (termsUrl == null || TextUtils.isEmpty(termsUrl)) {
                termsScrollView.setVisibility(View.GONE);
                termsTitle.setVisibility(View.GONE);
            }
        } else {
            termsWebview.getSettings();
            termsWebview.setPadding(0, 0, 0, 0);
            termsWebview.setBackgroundColor(Color.TRANSPARENT);
            termsWebview.loadDataWithBaseURL(null, termsHtml, "text/html", "utf-8", null);
        }

        // TextUtils.isEmpty covers both null and empty text.
        if (TextUtils.isEmpty(useOfData)) {
            useOfDataTextView.setVisibility(View.GONE);
        } else {
            useOfDataTextView.setText(useOfData);
        }
    }

    @Override
    protected void onResume() {
        // Runs on first display and on every return. Because the flags are static, a new instance
        // with appDataRun set will evaluate on its first resume if the terms were accepted earlier
        // in the process.
        if(resultSubmitted) {
            Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (termsAccepted && appDataRun) {
            evaluateQualification();
        }
        super.onResume();
    }

    /**
     * Uploads the snapshot with an empty redirect and opens CountDownActivity. It leaves
     * resultSubmitted false and does not finish this activity.
     */
    private void submitAndShowCountdown(UseSnapShotBodyModel body
                                        , UseSnapshotModel postModel
                                        , String result) {
        // The result and the body must be set before toJson, which serialises postModel as it is
        // at that moment.
        body.setResult(result);
        postModel.setBody(body);
        Gson gson = new Gson();
        AppHelper.uploadStatistics(apiClient
                            , preferenceStore
                            , analyticsTracker
                            , this
                            , ""
                            , gson.toJson(postModel)
                            , "https://qualify-api.example/PROD/qualify/use");
        Intent intent = new Intent(getApplicationContext(), CountDownActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Marks the result as submitted before uploading, passes redirectUrl with the serialised
     * snapshot to uploadStatistics, then finishes through AppHelper.
     */
    private void submitAndRedirect(UseSnapShotBodyModel body
                                    , UseSnapshotModel postModel
                                    , String result
                                    , String redirectUrl) {
        // Set first, so any onResume that follows routes to ResultActivity instead of evaluating
        // again.
        resultSubmitted = true;
        body.setResult(result);
        Gson gson = new Gson();
        postModel.setBody(body);
        AppHelper.uploadStatistics(apiClient
                            , preferenceStore
                            , analyticsTracker
                            , this
                            , redirectUrl
                            , gson.toJson(postModel)
                            , "https://qualify-api.example/PROD/qualify/use");

        AppHelper.finishActivity(this);
    }

    /**
     * Checks the data thresholds and the criteria, then posts the qualification result.
     */
    private void evaluateQualification() {

        // Incremented before each check, so the first criterion reports as qualified/1 or
        // unqualified/1.
        int criteriaIdx = 0;
        UseSnapshotModel postModel = new UseSnapshotModel();
        UseSnapShotBodyModel body = new UseSnapShotBodyModel();

        body.setOrgId(preferenceStore.getString("orgId"));
        body.setParticipantId(preferenceStore.getString("partId"));
        body.setCreatedDate(AppHelper.formatDate(System.currentTimeMillis()));
        body.setSource("android_" + Build.MODEL);
        // A fresh random id on every call: nextInt(9000000) gives 0 to 8999999, and adding 1000000
        // makes it seven digits, 1000000 to 9999999.
        body.setDeviceId("" + (new Random().nextInt(9000000) + 1000000));
        body.setInstalledDate(AppHelper.formatDate(AppHelper.getInstallTime(this, getPackageName())));
        // Acceptance and creation dates use the same moment, which is the time of evaluation.
        body.setAcceptanceDate(AppHelper.formatDate(System.currentTimeMillis()));

        Gson gson = new Gson();

        // The thresholds gate every criterion. If either fails, not_enough_data is uploaded with
        // notEnoughDataUrl and no criterion is checked. The || stops the usage-day query from
        // running when there are too few apps.
        if (hasTooFewApps() || hasInsufficientUsageDays()) {
            resultSubmitted = true;
            body.setResult("not_enough_data");
            postModel.setBody(body);
            AppHelper.uploadStatistics(apiClient
                                , preferenceStore
                                , analyticsTracker
                                , this
                                , notEnoughDataUrl
                                , gson.toJson(postModel)
                                , "https://qualify-api.example/PROD/qualify/use");
            AppHelper.finishActivity(this);
        } else {
            // The first criterion whose chosen redirect is snapshot, or contains http, ends the
            // loop. A redirect that is neither moves on to the next criterion; if none matches,
            // nothing is uploaded.
            for (QualifyCriteriaModel item : criteriaList) {
                // check criteria if users criteria is met
                criteriaIdx++;
                if (item.getType().equals("app_install")) {
                    if (meetsInstalledAppCriteria(item)) {
                        // snapshot is matched case-insensitively and checked before the http test.
                        if (item.getRedirect().getOnSuccess().equalsIgnoreCase("snapshot")) {
                            String result = "qualifiedUpload";
                            submitAndShowCountdown(body, postModel, result);
                            break;
                        } else if (item.getRedirect().getOnSuccess().contains("http")) {
                            String result = "qualified/" + criteriaIdx;
                            String redirectUrl = item.getRedirect().getOnSuccess();
                            submitAndRedirect(body, postModel, result, redirectUrl);
                            break;
                        }
                    } else {
                        if (item.getRedirect().getOnFail().equalsIgnoreCase("snapshot")) {
                            String result = "unqualifiedUpload";
                            submitAndShowCountdown(body, postModel, result);
                            break;
                        } else if (item.getRedirect().getOnFail().contains("http")) {
                            String result = "unqualified/" + criteriaIdx;
                            String redirectUrl = item.getRedirect().getOnFail();
                            submitAndRedirect(body, postModel, result, redirectUrl);
                            break;
                        }
                    }
                } else {
                    // criteria of an unknown type count as not met
                    if (item.getType().equals("app_usage") && meetsUsageCriteria(item)) {
                        if (item.getRedirect().getOnSuccess().equalsIgnoreCase("snapshot")) {
                            String result = "qualifiedUpload";
                            submitAndShowCountdown(body, postModel, result);
                            break;
                        } else if (item.getRedirect().getOnSuccess().contains("http")) {
                            String result = "qualified/" + criteriaIdx;
                            String redirectUrl = item.getRedirect().getOnSuccess();
                            submitAndRedirect(body, postModel, result, redirectUrl);
                            break;
                        }
                    } else {
                        if (item.getRedirect().getOnFail().equalsIgnoreCase("snapshot")) {
                            String result = "unqualifiedUpload";
                            submitAndShowCountdown(body, postModel, result);
                            break;
                        } else if (item.getRedirect().getOnFail().contains("http")) {
                            String result = "unqualified/" + criteriaIdx;
                            String redirectUrl = item.getRedirect().getOnFail();
                            submitAndRedirect(body, postModel, result, redirectUrl);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts installed packages without FLAG_SYSTEM and compares the count with minApps. For
     * example, 12 user apps against a minApps of 15 returns true. FLAG_SYSTEM is the lowest bit,
     * so the masked value is either 0 or 1.
     */
    private boolean hasTooFewApps() {
        boolean tooFewApps;

        // get apps
        final PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        // filter out system apps
        int numberOfUserApps = 0;
        for(int i=0; i<packages.size();i++){
            PackageInfo pi = packages.get(i);

            if(!((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)==1)){
                numberOfUserApps++;
            }
        }

        if (numberOfUserApps < qualifyResponse.getQualify().getThresholds().getMinApps()) {
            tooFewApps = true;
        } else {
            tooFewApps = false;
        }

        return tooFewApps;
    }

    /**
     * Passes when there is no minDistinctUsageDays threshold. Otherwise it queries usage from time
     * 0 to now for the listed apps and counts the returned rows per app name. It fails as soon as
     * a listed app has fewer rows than the required days: with apps a,b and days 3, if b appears
     * in 2 rows, the result is true.
     */
    private boolean hasInsufficientUsageDays() {
        if (qualifyResponse.getQualify().getThresholds().getMinDistinctUsageDays() == null) {
            return false;
        }

        // for each of these apps check that it was used on at least the minimum number of days
        String[] usageTotalApps = qualifyResponse.getQualify().getThresholds().getMinDistinctUsageDays().getApps().split(",");
        long now = System.currentTimeMillis();
        List<UsageSummary> usageTotals = usageRepository.getTimesUsedPerDay(0L, now, usageTotalApps);

        List<String> appNames = new ArrayList<>();
        for (UsageSummary usageSummary : usageTotals) {
            appNames.add(usageSummary.getName());
        }

        for (String app : usageTotalApps) {
            int usageDays = Collections.frequency(appNames, app);

            // An app with no rows counts 0, so it fails unless the required day count is 0 or
            // less.
            if (usageDays < qualifyResponse.getQualify().getThresholds().getMinDistinctUsageDays().getDays()) {

                return true;
            }
        }

        return false;
    }

    /**
     * Dispatches on the secondary type. The two aggregate types read stored entries with no time
     * window and pass when every entry's count reaches minUsed, which also holds for an empty
     * result. The four detail types query the last daysChecked days, fail on an empty result, and
     * otherwise need every row's count to reach minUsed. Unknown types fail.
     */
    private boolean meetsUsageCriteria(QualifyCriteriaModel item) {
        String[] apps = item.getApps().split("," );
        String type = item.getSecondaryType();
        long now = System.currentTimeMillis();
        // For example, a daysChecked of 7 starts the window 604,800,000 ms before now.
        long startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(item.getDaysChecked());
        long minUsed = item.getMinUsed();

        List<UsageSummary> appUseTimes = null;
        List<InstalledApp> installedApps = null;
        List<AppUsageEntry> appUsageEntries = null;

        // secondaryType must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch(type) {
            case "weekly_aggregate_total_time_used":
                appUsageEntries = usageRepository.getAppUsageEntries(apps);

                for (AppUsageEntry usage : appUsageEntries) {
                    if (usage.getCount() < minUsed) {
                        return false;
                    }
                }

                return true;
            case "monthly_aggregate_total_time_used":
                installedApps = usageRepository.getInstalledApps(apps);

                for (InstalledApp usage : installedApps) {
                    if (usage.getCount() < minUsed) {
                        return false;
                    }
                }

                return true;
            case "weekly_details_per_day_times_used":
                appUseTimes = usageRepository.getTimesUsedPerDay(startTime, now, apps);
                break;
            case "weekly_details_per_day_time_used":
                appUseTimes = usageRepository.getTimeUsedPerDay(startTime, now, apps);
                break;
            case "weekly_details_total_times_used":
                appUseTimes = usageRepository.getTotalTimesUsed(startTime, now, apps);
                break;
            case "weekly_details_total_time_used":
                appUseTimes = usageRepository.getTotalTimeUsed(startTime, now, apps);
                break;
            default:
                return false;
        }

        // The detail types fail on an empty result here, before any comparison, unlike the
        // aggregate branches above.
        if (appUseTimes == null || appUseTimes.size() == 0) {
            return false;
        }

        switch (type) {
            case "weekly_details_per_day_times_used":
            case "weekly_details_total_times_used":
                for (UsageSummary usage : appUseTimes) {
                    if (usage.getCount() < minUsed) {
                        return false;
                    }
                }

                return true;
            case "weekly_details_per_day_time_used":
            case "weekly_details_total_time_used":
                for (UsageSummary usage : appUseTimes) {
                    if (usage.getCount() < minUsed ) {
                        return false;
                    }
                }
                return true;
            default:
                return false;

        }
    }

    /**
     * Counts the listed packages that pass meetsInstallAge, skipping the empty names left by stray
     * commas. For example, "x,,y" with a minApps of 2 needs both x and y to pass. A minApps of 0
     * or less is met even when nothing matches.
     */
    private boolean meetsInstalledAppCriteria(QualifyCriteriaModel item) {
        String[] usersApps = item.getApps().split("," );
        int installedAppCount = 0;
        for (String app : usersApps) {
            if (app.length() > 0) {
                if (meetsInstallAge(app, item.getDaysChecked(), item.getOperator())) {
                    installedAppCount++;
                }
            }
        }
        return (installedAppCount >= item.getMinApps());
    }

    /**
     * Finds the package by a case-insensitive name match and returns false if it is not installed.
     * For > and <, a days value of 0 accepts any install age; otherwise the time since first
     * install is compared with days in ms, so 30 days means 2,592,000,000 ms. Any other operator,
     * including =, passes only when days is 0.
     */
    private boolean meetsInstallAge(String app, int days, String operator) {
        final PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            String appName = packageInfo.packageName;

            if (app.equalsIgnoreCase(appName)) {
                switch (operator) {
                    case ">":
                        if (days == 0) return true;
                        else if (System.currentTimeMillis() - packageInfo.firstInstallTime
                                    > TimeUnit.DAYS.toMillis(days)) {

                            return true;
                        } else {
                            return false;
                        }
                    case "<":
                        if (days == 0) return true;
                        else if (System.currentTimeMillis() - packageInfo.firstInstallTime
                                    < TimeUnit.DAYS.toMillis(days)) {

                            return true;
                        } else {
                            return false;
                        }
                    case "=":
                    default: return days == 0;
                }
            }
        }
        return false;
    }

    /**
     * Next records acceptance, then either opens the permission screen with the same response
     * under DataModel or evaluates straight away. The inactive button only shows a reminder toast.
     * The terms title opens a remote document when a URL exists and otherwise toggles the inline
     * section.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.next_button:
                AppHelper.logEvent(preferenceStore, analyticsTracker, "qualify_terms_accepted");
                // Set before the permission screen opens, so that onResume can evaluate when the
                // user comes back during an app data run.
                termsAccepted = true;

                if (qualifyResponse.getQualify().isNeedsAppPermission()) {
                    intent = new Intent(getApplicationContext(), QualifyAppsTrackingPermissionActivity.class);
                    intent.putExtra("DataModel", qualifyResponse);
                    startActivity(intent);
                } else {
                    evaluateQualification();
                }
                break;
            case R.id.next_inactive_button:
                Toast.makeText(this, getString(R.string.conditions_accept_message), Toast.LENGTH_SHORT).show();
                break;
            case R.id.termsTitle:
                if(termsUrl != null && !TextUtils.isEmpty(termsUrl)) {
                    // The remote terms are shown through an embedded document-viewer page inside a
                    // dialog.
                    String url = "https://docs.google.com/gview?embedded=true&url=" + termsUrl;
                    AppHelper.showTermsDialog(url, this);
                } else {
                    // The current visibility is passed in so toggleTermsVisibility flips it.
                    toggleTermsVisibility(termsScrollView.getVisibility() == View.VISIBLE, termsTitle, termsScrollView);
                }
                break;
        }
    }
}
