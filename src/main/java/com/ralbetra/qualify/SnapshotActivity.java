/*
 * Shows a snapshot offer that arrives as a serialized model: client logo, reward, use of data, a
 * list of shared data, the terms, and checkbox terms the user must complete before going on.
 * onCreate reads the model and builds every dynamic row. After that the checkbox handlers keep two
 * counters and the declined flag in step and swap between the active and inactive Next buttons,
 * showing one and hiding the other. onClick dispatches by view id across the terms title, the
 * data-shared label and both Next buttons. Checking all positive terms leads to the app-tracking
 * permission screen; checking all negative terms leads to the result screen as a decline.
 */
package com.ralbetra.qualify;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.model.SnapshotResponseModel;
import com.ralbetra.qualify.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SnapshotActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.table)
    TableLayout table;

    @BindView(R.id.negative_terms_container)
    LinearLayout negativeTermsContainer;

    @BindView(R.id.positive_terms_container)
    LinearLayout positiveTermsContainer;

    @BindView(R.id.tou_webview)
    WebView termsWebview;

    @BindView(R.id.client_image)
    ImageView clientImage;

    @BindView(R.id.next_inactive_button)
    Button nextInactiveButton;

    @BindView(R.id.next_button)
    Button nextButton;

    @BindView(R.id.data_shared_layout)
    LinearLayout dataSharedLayout;

    @BindView(R.id.reward_table_row)
    TableRow rewardTableRow;

    @BindView(R.id.rewardAmount)
    TextView rewardAmount;

    @BindView(R.id.useOfData)
    TextView useOfDataTextView;

    @BindView(R.id.data_shared_text_view)
    TextView dataSharedTextView;

    @BindView(R.id.subtitleText)
    TextView subtitleTextView;

    @BindView(R.id.termsTitle)
    TextView termsTitle;

    @BindView(R.id.termsScrollView)
    NestedScrollView termsScrollView;

    @BindView(R.id.pageScrollView)
    ScrollView pageScrollView;

    /**
     * Read from the "DataModel" extra in onCreate and passed on unchanged to InfoActivity and
     * AppsTrackingPermissionActivity.
     */
    private SnapshotResponseModel snapshotModel;

    @Inject
    PreferenceStore preferences;

    @Inject
    AnalyticsTracker analytics;

    /**
     * Number of currently checked boxes in each group; checking a box in one group clears the
     * other group and resets its counter to zero.
     */
    int positiveCheckedCount = 0;
    int negativeCheckedCount = 0;

    /**
     * Set true only when every negative box is checked and false when every positive box is
     * checked; it picks the destination of the Next button.
     */
    boolean declined = false;

    /**
     * Overwritten in onCreate from the model; when non-empty, tapping the terms title opens a
     * dialog instead of expanding the inline terms.
     */
    private String termsUrl = "";

    /**
     * Turns the last day count into a whole number of the aggregation unit, e.g. 45 days
     * "monthly" gives round(1.5) = 2 months; unknown units count as days.
     */
    private String[] computeDuration(String aggregation, double days) {
        // Index 0 holds the rounded count as text and index 1 the localized unit label; the caller
        // parses index 0 back with Integer.parseInt.
        String[] usageDurationData = new String[2];
        switch (aggregation) {
            case "weekly":
                usageDurationData[0] = String.valueOf(Math.round(days / 7));
                usageDurationData[1] = getString(R.string.weeks);
                break;
            case "yearly":
                usageDurationData[0] = String.valueOf(Math.round(days / 365));
                usageDurationData[1] = getString(R.string.years);
                break;
            case "monthly":
                usageDurationData[0] = String.valueOf(Math.round(days / 30));
                usageDurationData[1] = getString(R.string.months);
                break;
            default:
                usageDurationData[0] = String.valueOf(Math.round(days));
                usageDurationData[1] = getString(R.string.days);
        }
        return usageDurationData;
    }

    /**
     * count is the size of the positive group, captured when the boxes are built. With three
     * terms, checking two leaves 2 != 3 and the inactive button showing; checking the third makes
     * 3 == 3, reveals Next and clears declined.
     */
    private void onPositiveTermChecked(int count, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            positiveCheckedCount++;
            // Unchecking the other group fires its listener for each box that was checked, which
            // can change the buttons; the comparison below runs afterwards, so this group's result
            // sets the final button state.
            uncheckNegativeTerms();
            negativeCheckedCount = 0;
        } else {
            positiveCheckedCount--;
        }
        if (count == positiveCheckedCount) {
            nextButton.setVisibility(View.VISIBLE);
            nextInactiveButton.setVisibility(View.GONE);
            declined = false;
        } else {
            nextButton.setVisibility(View.GONE);
            nextInactiveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of onPositiveTermChecked for the negative group; completing it marks the offer as
     * declined. Unchecking a negative box does not reset declined, but Next is hidden until a
     * group is complete again.
     */
    private void onNegativeTermChecked(int count, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            negativeCheckedCount++;
            uncheckPositiveTerms();
            positiveCheckedCount = 0;
        } else {
            negativeCheckedCount--;
        }
        if (count == negativeCheckedCount) {
            nextButton.setVisibility(View.VISIBLE);
            nextInactiveButton.setVisibility(View.GONE);
            declined = true;
        } else {
            nextButton.setVisibility(View.GONE);
            nextInactiveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used only for the single fallback checkbox when the model has no certifications; declined
     * stays false, so Next then takes the accepted path.
     */
    private void updateNextButton(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            nextButton.setVisibility(View.VISIBLE);
            nextInactiveButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.GONE);
            nextInactiveButton.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToTable() {
        // Scrolls relative to the current position by the table's bottom edge in pixels, not to an
        // absolute position.
        pageScrollView.smoothScrollBy(0, table.getBottom());
    }

    private void uncheckNegativeTerms() {
        int childCount = negativeTermsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View termView = negativeTermsContainer.getChildAt(i);
            // Each child is expected to be a terms_layout row holding a tou_check_box;
            // setChecked(false) fires the change listener only for boxes that were checked.
            final CheckBox touCheckBox = termView.findViewById(R.id.tou_check_box);

            touCheckBox.setChecked(false);
        }
    }

    private void uncheckPositiveTerms() {
        int childCount = positiveTermsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View termView = positiveTermsContainer.getChildAt(i);
            final CheckBox touCheckBox = termView.findViewById(R.id.tou_check_box);

            touCheckBox.setChecked(false);
        }
    }

    /**
     * visible is the current state and gets flipped: a shown terms view is hidden with an
     * expand-more arrow, a hidden one is shown with an expand-less arrow.
     */
    private void toggleTermsVisibility(boolean visible, TextView termsTitle, View terms) {
        if (visible) {
            terms.setVisibility(View.GONE);
            termsTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.expand_more, 0);
        } else {
            terms.setVisibility(View.VISIBLE);
            termsTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.expand_less, 0);

            // Posted so the scroll runs after the next layout pass, when the newly shown terms
            // have been measured.
            pageScrollView.post(this::scrollToTable);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.termsTitle:
                // A terms URL takes priority: it is wrapped in an embedded document viewer URL and
                // shown in a dialog; only without one does the title toggle the inline terms.
                if (termsUrl != null && !TextUtils.isEmpty(termsUrl)) {
                    final String urlString = "https://docs.google.com/gview?embedded=true&url=" + termsUrl;
                    AppHelper.showTermsDialog(urlString, this);
                } else {
                    final boolean isTermsViewVisible = termsScrollView.getVisibility() == View.VISIBLE;
                    toggleTermsVisibility(isTermsViewVisible, termsTitle, termsScrollView);
                }
                break;
            case R.id.data_shared_text_view:
                intent = new Intent(SnapshotActivity.this, InfoActivity.class);
                intent.putExtra("DataModel", snapshotModel);
                startActivity(intent);
                break;
            case R.id.next_button:
                // Declining logs snapshot_terms_declined and opens ResultActivity with a
                // single-space message; accepting logs snapshot_terms_accepted and passes the
                // model on.
                if (declined) {
                    intent = new Intent(SnapshotActivity.this, ResultActivity.class);
                    intent.putExtra("ResultMessage", " ");
                    AppHelper.logEvent(preferences, analytics, "snapshot_terms_declined");
                } else {
                    intent = new Intent(SnapshotActivity.this, AppsTrackingPermissionActivity.class);
                    intent.putExtra("DataModel", snapshotModel);
                    AppHelper.logEvent(preferences, analytics, "snapshot_terms_accepted");
                }
                // CLEAR_TOP finishes any activities above an existing instance of the target in
                // the task, so this screen is not kept under it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.next_inactive_button:
                // The inactive button only explains that the conditions must be accepted first.
                Toast.makeText(this, getString(R.string.conditions_accept_message), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding must follow setContentView, and injection must come before preferences is used
        // further down.
        setContentView(R.layout.activity_snapshot);
        ButterKnife.bind(this);

        ((QualifyApplication) getApplicationContext()).getAppComponent().inject(this);

        nextInactiveButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        termsTitle.setOnClickListener(this);

        String dataShared = getString(R.string.data_shared);
        SpannableStringBuilder dataSharedSpecial = new SpannableStringBuilder(dataShared);
        // The info icon replaces the last character of the data_shared string, so that string must
        // be non-empty and end with a placeholder character.
        dataSharedSpecial.setSpan(new ImageSpan(this, R.drawable.ic_info), dataShared.length() - 1, dataShared.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dataSharedTextView.setText(dataSharedSpecial, TextView.BufferType.SPANNABLE);
        dataSharedTextView.setOnClickListener(this);

        // The model is required: everything below reads it and its nested parts without null
        // checks.
        snapshotModel = (SnapshotResponseModel) getIntent().getSerializableExtra("DataModel");

        List<String> dataShareList = new ArrayList<>();

        StringBuilder dataShareStringBuilder = new StringBuilder();

        String termsHtml = snapshotModel.getSnapshot().getDisplay().getTermsHtml();
        termsUrl = snapshotModel.getSnapshot().getDisplay().getTerms();
        String logoUrl = snapshotModel.getLogo();
        String useOfData = snapshotModel.getSnapshot().getDisplay().getUseOfData();
        final boolean isRewarding = snapshotModel.getSnapshot().getInputUrl().isRew();
        int uninstallNotificationDays = snapshotModel.getSnapshot().getRedirects().getUninstallNotificationDays();

        preferences.putInt("UninstallNotificationDays",uninstallNotificationDays);

        // HTML terms render inline in the WebView. With neither HTML nor a URL the whole terms
        // section is hidden. With only a URL the section stays and the title opens the dialog.
        if (termsHtml != null && !TextUtils.isEmpty(termsHtml)) {
            termsWebview.getSettings();
            termsWebview.setPadding(0, 0, 0, 0);
            termsWebview.setBackgroundColor(Color.TRANSPARENT);
            termsWebview.loadDataWithBaseURL(null, termsHtml, "text/html", "utf-8", null);
        } else if (termsUrl == null || TextUtils.isEmpty(termsUrl)) {
            termsScrollView.setVisibility(View.GONE);
            termsTitle.setVisibility(View.GONE);
        }

        AppHelper.loadImage(logoUrl, clientImage);

        // model, os and carrier are joined into one comma-separated row, e.g. "Device model, OS
        // version"; each dId adds its own row, and other values are ignored.
        for (String generalData : snapshotModel.getSnapshot().getData().getGeneral().getGeneralList()) {
            switch (generalData) {
                case "model":
                    if (dataShareStringBuilder.length() > 0) {
                        dataShareStringBuilder.append(", ");
                    }
                    dataShareStringBuilder.append(getString(R.string.device_model));
                    break;
                case "os":
                    if (dataShareStringBuilder.length() > 0) {
                        dataShareStringBuilder.append(", ");
                    }
                    dataShareStringBuilder.append(getString(R.string.os_version));
                    break;
                case "carrier":
                    if (dataShareStringBuilder.length() > 0) {
                        dataShareStringBuilder.append(", ");
                    }
                    dataShareStringBuilder.append(getString(R.string.carrier_used));
                    break;
                case "dId":
                    dataShareList.add(getString(R.string.did));
                    break;
            }
        }

        if (snapshotModel.getSnapshot().getData().isAppInstalls()) {
            dataShareList.add(getString(R.string.installed_apps));
        }

        // Rows end up in this order: dId rows, installed apps, the combined device row, then the
        // two app-usage rows.
        if (!TextUtils.isEmpty(dataShareStringBuilder)) {
            dataShareList.add(dataShareStringBuilder.toString());
        }

        double usageDays = snapshotModel.getSnapshot().getData().getAppUsageDays();
        String[] usageSummaryDaysAggregation = snapshotModel.getSnapshot().getData().getAppUsageSummaryDaysAggregation();
        double[] usageSummaryDays = snapshotModel.getSnapshot().getData().getAppUsageSummaryDays();

        // The day count is truncated to int, e.g. 29.9 becomes 29.
        dataShareList.add(getString(R.string.app_usage_first_message, (int) usageDays));
        // Uses the last entry of both arrays, which must be non-empty; e.g. aggregations
        // ["weekly","monthly"] with days [7,60] give "monthly" and 60, shown as 2 months.
        final String[] durationData = computeDuration(usageSummaryDaysAggregation[usageSummaryDaysAggregation.length - 1], usageSummaryDays[usageSummaryDays.length - 1]);
        dataShareList.add(getString(R.string.app_usage_second_message, Integer.parseInt(durationData[0]), durationData[1]));

        for (String dataSharedString : dataShareList) {
            final View rowView = getLayoutInflater().inflate(R.layout.data_shared_layout, null);
            final TextView rowTextView = rowView.findViewById(R.id.text);

            rowTextView.setText(dataSharedString);
            dataSharedLayout.addView(rowView);
        }

        // The stored "rew" value wins only when the snapshot's input URL marks it rewarding;
        // otherwise the trimmed snapshot reward is used, and if both are empty the reward row is
        // hidden. Trimming makes a whitespace-only reward hide the row.
        String alternateReward = preferences.getString("rew");
        String reward = snapshotModel.getSnapshot().getReward();
        if (reward != null) reward = reward.trim();


        if (isRewarding && !TextUtils.isEmpty(alternateReward)) {
            rewardAmount.setText(alternateReward);
        } else if (!TextUtils.isEmpty(reward)) {
            rewardAmount.setText(reward);
        } else {
            rewardTableRow.setVisibility(View.GONE);
        }

        // Emptiness is judged on the trimmed text while the untrimmed text is displayed; useOfData
        // must not be null.
        if (!TextUtils.isEmpty(useOfData.trim())) {
            useOfDataTextView.setText(useOfData);
        } else {
            useOfDataTextView.setVisibility(View.GONE);
        }

        if (snapshotModel.getSnapshot().getDisplay().getCertifications() != null) {

            String[] positiveCertifications = snapshotModel.getSnapshot()
                                                           .getDisplay()
                                                           .getCertifications()
                                                           .getPositive();
            // Group sizes are captured here as finals so each checkbox listener compares against
            // its own group's total.
            final int positiveCount = positiveCertifications.length;
            
            String[] negativeCertifications = snapshotModel.getSnapshot()
                                                           .getDisplay()
                                                           .getCertifications()
                                                           .getNegative();
            final int negativeCount = negativeCertifications.length;

            for (String positiveCert : positiveCertifications) {
                final View positiveTerms = getLayoutInflater().inflate(R.layout.terms_layout, null);

                final TextView positiveTermTextView = positiveTerms.findViewById(R.id.text_view);
                positiveTermTextView.setText(positiveCert);

                CheckBox touPositiveCheckBox = positiveTerms.findViewById(R.id.tou_check_box);
                touPositiveCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPositiveTermChecked(positiveCount, buttonView, isChecked));

                positiveTermsContainer.addView(positiveTerms);
            }

            for (String negativeCert : negativeCertifications) {
                final View negativeTerms = getLayoutInflater().inflate(R.layout.terms_layout, null);

                final TextView negativeTermTextView = negativeTerms.findViewById(R.id.text_view);
                negativeTermTextView.setText(negativeCert);

                CheckBox touNegativeCheckBox = negativeTerms.findViewById(R.id.tou_check_box);
                touNegativeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onNegativeTermChecked(negativeCount, buttonView, isChecked));

                negativeTermsContainer.addView(negativeTerms);
            }
        } else {
            // Without certifications a single terms row is added with its layout's default text,
            // and its box alone drives the Next button.
            final View positiveTerms = getLayoutInflater().inflate(R.layout.terms_layout, null);

            positiveTermsContainer.addView(positiveTerms);

            CheckBox touPositiveCheckBox = positiveTerms.findViewById(R.id.tou_check_box);
            touPositiveCheckBox.setOnCheckedChangeListener(this::updateNextButton);
        }
    }
}
