package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * Applies the page-loading shadow to every WebView in every test of this class.
 */
@Config(shadows = QualifyActivityTest.PageLoadingWebView.class)
public class QualifyActivityTest extends AppTest {

    /** A WebView whose pages load, as on a device with a network. */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView {
        /**
         * Fires the success callbacks as soon as a client is set, so code waiting for a page to
         * finish proceeds; the plain shadow reports no load by itself.
         */
        @Implementation
        @Override
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            performSuccessfulPageLoadClientCallbacks();
        }
    }


    @Test
    public void acceptingTheTermsPostsTheResultAndOpensTheSurvey() throws Exception {
        install("com.android.chrome", 0, null, 0);
        QualifyActivity terms = open(QualifyActivity.class,
                launch("https://qualify.example/start?orgId=1001&participantId=p-7&reta=RA"));

        accept(terms);

        // The number is the 1-based position of the deciding criterion, e.g. "unqualified/2" below
        // when the second criterion decides.
        assertEquals("qualified/1", postedResult(0));
        Intent survey = awaitStarted();
        // The launch link's reta=RA reaches the survey link as a=RA.
        assertEquals("https://survey.example/qualified?pid=p-7&a=RA", survey.getDataString());
    }

    @Test
    public void rewardUseOfDataAndTermsShowAsTheStudySays() throws Exception {
        QualifyActivity terms = open(QualifyActivity.class,
                launch("https://qualify.example/start?orgId=1001&participantId=p-7&rewq=7%20points"));
        assertEquals("7 points", ((TextView) terms.findViewById(R.id.rewardTextView)).getText().toString());
        assertEquals("We check which apps are installed on this phone.", ((TextView) terms.findViewById(R.id.useOfData)).getText().toString());
        assertEquals("<p>Your answers are used for this study only.</p>",
                shadowOf((WebView) terms.findViewById(R.id.tou_webview)).getLastLoadDataWithBaseURL().data);

        // The reward stored from the launch link is removed, so only the study's own reward is
        // left to show.
        store().remove("rewq");
        terms = terms(study("reward:'5 points'"));
        assertEquals("5 points", ((TextView) terms.findViewById(R.id.rewardTextView)).getText().toString());
        assertEquals(View.GONE, terms.findViewById(R.id.useOfData).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.termsTitle).getVisibility());

        terms = terms(study("display:{terms:'https://study.example/terms.pdf'}"));
        // This study sets no reward, so the reward row is hidden.
        assertEquals(View.GONE, terms.findViewById(R.id.reward_table_row).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        terms.findViewById(R.id.termsTitle).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.terms_pdf_webview);
        // Simulates navigation inside the PDF viewer; it must not open a second dialog.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl() + "&page=2", null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aResultPostThatFailsStillOpensTheSurvey() throws Exception {
        // The app is absent, so the criterion fails and its onFail link applies.
        QualifyActivity terms = terms(study("criteria:[{type:'app_install',operator:'>',apps:'com.absent.app',"
                + "redirect:{onSuccess:'none',onFail:'https://survey.example/u'}}]"));
        // With the server stopped the result post fails, yet the survey must still open.
        server.stop();
        accept(terms);

        assertEquals("https://survey.example/u", awaitStarted().getDataString());
    }

    @Test
    public void nextIsInactiveUntilTheTermsAreAccepted() throws Exception {
        QualifyActivity terms = terms(study(""));
        // The inactive button only explains itself; the real next button stays hidden until the
        // box is ticked.
        terms.findViewById(R.id.next_inactive_button).performClick();
        assertEquals("Please accept the conditions to continue", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, terms.findViewById(R.id.next_button).getVisibility());

        terms.findViewById(R.id.tou_check_box).performClick();
        assertEquals(View.VISIBLE, terms.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.next_inactive_button).getVisibility());
    }

    @Test
    public void tooFewAppsOrUsageDaysPostNotEnoughData() throws Exception {
        // Stored values fill the placeholders: pid=xxxxxx becomes pid=p-7 and s=ssssss becomes
        // s=S1.
        store().putString("partId", "p-7");
        store().putString("state", "S1");
        // Each threshold asks for more than the test device has, so either one alone yields
        // not_enough_data whatever the criterion says.
        String[] thresholds = {"{minApps:5}", "{minApps:1,minDistinctUsageDays:{apps:'com.example.maps',days:2}}"};
        for (int i = 0; i < thresholds.length; i++) {
            accept(terms(study("inputUrl:{st:true},thresholds:" + thresholds[i]
                    + ",uninstallURLs:{notEnoughDataUrl:'https://survey.example/ne?pid=xxxxxx&s=ssssss'},criteria:["
                    + "{type:'app_install',operator:'>',apps:'" + app.getPackageName() + "',redirect:{onSuccess:'https://survey.example/q',onFail:'https://survey.example/u'}}]")));
            // Every pass posts once, so pass i reads post i.
            assertEquals("not_enough_data", postedResult(i));
            assertEquals("https://survey.example/ne?pid=p-7&s=S1", awaitStarted().getDataString());
        }
    }

    @Test
    public void theFirstCriterionWhoseRedirectAppliesDecidesWithPlaceholdersFilled() throws Exception {
        launch("https://qualify.example/start?orgId=1001&participantId=p-7&reta=A&retb=B&rew=W&state=S");
        // Flags decide which placeholders fill: p has no flag and gets p-7; reta:false keeps
        // yyyyyy, retb:true gives B, rew:true gives W, st:false keeps ssssss.
        String placeholders = "?p=xxxxxx&a=yyyyyy&b=bbbbbb&w=zzzzzz&s=ssssss";
        // The first criterion fails with onFail 'none', so it does not apply; the second fails
        // with a link and decides, posting unqualified/2.
        accept(terms(study("inputUrl:{reta:false,retb:true,rew:true,st:false},criteria:["
                + "{type:'app_install',operator:'>',apps:'com.absent.app',redirect:{onSuccess:'https://survey.example/q',onFail:'none'}},"
                + "{type:'app_install',operator:'>',apps:'com.absent.app',redirect:{onSuccess:'none',onFail:'https://survey.example/u" + placeholders + "'}}]")));

        assertEquals("unqualified/2", postedResult(0));
        assertEquals("https://survey.example/u?p=p-7&a=yyyyyy&b=B&w=W&s=ssssss", awaitStarted().getDataString());
    }

    @Test
    public void aSnapshotRedirectPostsTheUploadResultAndCountsDown() throws Exception {
        // minApps is 1 on the first pass and 2 on the second; here 1 is met and 2 is not.
        String criterion = "{type:'app_install',operator:'>',apps:'" + app.getPackageName() + "',minApps:%d,redirect:{onSuccess:'snapshot',onFail:'snapshot'}}";
        String[] results = {"qualifiedUpload", "unqualifiedUpload"};
        for (int i = 0; i < results.length; i++) {
            accept(terms(study("criteria:[" + String.format(criterion, i + 1) + "]")));
            // A 'snapshot' redirect opens CountDownActivity instead of a link, on success and on
            // failure alike.
            assertEquals(CountDownActivity.class.getName(), awaitStarted().getComponent().getClassName());
            assertEquals(results[i], postedResult(i));
        }
    }

    @Test
    public void aStudyNeedingAppPermissionEvaluatesOnReturnWithTheCollectedData() throws Exception {
        // With needsAppPermission, accepting first routes through the permission and data screens;
        // the verdict is posted only on return.
        QualifyActivity terms = terms(study("needsAppPermission:true,criteria:["
                + "{type:'app_usage',secondaryType:'weekly_details_total_time_used',apps:'com.example.maps',daysChecked:7,minUsed:600,"
                + "redirect:{onSuccess:'https://survey.example/q',onFail:'https://survey.example/u'}}]"));
        // One session of 700 000 ms, 700 s, is above minUsed 600 within the 7 days checked, so the
        // criterion passes.
        long hourAgo = System.currentTimeMillis() - 3600000;
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        usage.addEvent("com.example.maps", hourAgo, UsageEvents.Event.ACTIVITY_RESUMED);
        usage.addEvent("com.example.maps", hourAgo + 700000, UsageEvents.Event.ACTIVITY_PAUSED);
        accept(terms);

        Intent permission = shadowOf(app).getNextStartedActivity();
        open(QualifyAppsTrackingPermissionActivity.class, permission);
        open(QualifyAppsDataActivity.class, awaitStarted());
        open(QualifyActivity.class, awaitStarted());
        assertEquals("qualified/1", postedResult(0));
        assertEquals("https://survey.example/q", awaitStarted().getDataString());
    }
}
