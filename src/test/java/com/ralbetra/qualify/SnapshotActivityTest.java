package com.ralbetra.qualify;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SnapshotActivityTest extends SnapshotPathTest {

    @Test
    public void consentListsTheSharedDataAndAcceptingOpensUsageAccess() throws Exception {
        store().putString("rew", "12 stars");
        Intent consent = countDown("1001");
        SnapshotActivity screen = this.<SnapshotActivity>open(consent).get();

        // Default lines: installs, general device data, 7 days of usage and 4 weeks of summaries.
        assertEquals(asList("Installed apps", "OS version, Device model", "App usage for the last 7 days",
                "App usage summaries for the last 4 weeks"), lines(screen));
        assertEquals("12 stars", screen.rewardAmount.getText().toString());
        // The two certification groups exclude each other: ticking positive unticks negative.
        click(box(screen, R.id.negative_terms_container));
        click(box(screen, R.id.positive_terms_container));
        assertFalse(((CheckBox) box(screen, R.id.negative_terms_container)).isChecked());
        click(screen.nextButton);

        Intent usageAccess = shadowOf(app).getNextStartedActivity();
        assertOpens(AppsTrackingPermissionActivity.class, usageAccess);
        // Consent hands on the same study object.
        assertSame(model(consent), model(usageAccess));
        assertEquals(asList("snapshot_terms_accepted"), events());
    }

    @Test
    public void tickingEveryNegativeCertificationDeclines() throws Exception {
        SnapshotActivity screen = this.<SnapshotActivity>open(countDown("1001")).get();

        click(box(screen, R.id.positive_terms_container));
        click(box(screen, R.id.negative_terms_container));
        assertFalse(((CheckBox) box(screen, R.id.positive_terms_container)).isChecked());
        click(screen.nextButton);

        assertOpens(ResultActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(asList("snapshot_terms_declined"), events());
    }

    @Test
    public void withoutCertificationsOneBoxGatesNext() throws Exception {
        // With no certifications a single box gates next, and unticking it hides next again.
        serve("1001", "display.certifications", "null");
        SnapshotActivity screen = this.<SnapshotActivity>open(countDown("1001")).get();
        View box = box(screen, R.id.positive_terms_container);

        click(box);
        assertEquals(View.VISIBLE, screen.nextButton.getVisibility());
        click(box);
        assertEquals(View.GONE, screen.nextButton.getVisibility());
        click(screen.nextInactiveButton);
        assertTrue(ShadowToast.showedToast("Please accept the conditions to continue"));
        // The inactive button only shows a toast and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        click(box);
        click(screen.nextButton);

        assertOpens(AppsTrackingPermissionActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dataLinesFollowTheGeneralFlagsAndAppInstalls() throws Exception {
        // appInstalls false drops the installs line; dId gets a line of its own first, os false is
        // left out, and model and carrier share one line.
        serve("1001", "data.appInstalls", "false",
                "data.general", "{\"os\": false, \"model\": true, \"carrier\": true, \"dId\": true}");

        assertEquals(asList("Device ID", "Device model, Mobile carrier", "App usage for the last 7 days",
                "App usage summaries for the last 4 weeks"), lines(this.<SnapshotActivity>open(countDown("1001")).get()));
    }

    @Test
    public void usageSummariesAreCountedInTheLastAggregationsUnit() throws Exception {
        // The period is named by the last aggregation unit: 45 days under monthly shows 2 months,
        // 730 under yearly shows 2 years, and hourly keeps days.
        String[][] cases = {{"[\"daily\", \"monthly\"]", "[7, 45]", "2 months"}, {"[\"yearly\"]", "[730]", "2 years"},
                {"[\"hourly\"]", "[3]", "3 days"}};
        for (String[] c : cases) {
            serve("1001", "data.appUsageSummaryDaysAggregation", c[0], "data.appUsageSummaryDays", c[1]);
            List<String> lines = lines(this.<SnapshotActivity>open(countDown("1001")).get());

            assertEquals("App usage summaries for the last " + c[2], lines.get(lines.size() - 1));
        }
    }

    @Test
    public void theSnapshotsOwnRewardShowsUnlessRewardingAndNoRewardHidesTheRow() throws Exception {
        store().putString("rew", "12 stars");
        // With inputUrl.rew false the stored "12 stars" is ignored and the snapshot's own reward
        // shows.
        serve("1001", "inputUrl.rew", "false");
        assertEquals("10 points", this.<SnapshotActivity>open(countDown("1001")).get().rewardAmount.getText().toString());

        // A blank reward hides the whole row.
        serve("1001", "inputUrl.rew", "false", "reward", "\" \"");
        assertEquals(View.GONE, this.<SnapshotActivity>open(countDown("1001")).get().rewardTableRow.getVisibility());
    }

    @Test
    public void theDataSharedLineOpensTheIntroAndItsNextReturnsToTheConsent() throws Exception {
        Intent consent = countDown("1001");
        SnapshotActivity screen = this.<SnapshotActivity>open(consent).get();

        click(screen.dataSharedTextView);

        Intent intro = shadowOf(app).getNextStartedActivity();
        assertOpens(InfoActivity.class, intro);
        assertSame(model(consent), model(intro));

        InfoActivity info = this.<InfoActivity>open(intro).get();
        // Next on the intro only finishes it and starts nothing, so the consent screen underneath
        // is shown again.
        click(info.nextButton);
        assertTrue(info.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /** The first tick box in the given certification group. */
    private static View box(SnapshotActivity screen, int group) {
        // First child of the group, then its tick box.
        return ((ViewGroup) screen.findViewById(group)).getChildAt(0).findViewById(R.id.tou_check_box);
    }

    /**
     * Text of each data line in display order.
     */
    private static List<String> lines(SnapshotActivity screen) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < screen.dataSharedLayout.getChildCount(); i++) {
            lines.add(((TextView) screen.dataSharedLayout.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return lines;
    }
}
