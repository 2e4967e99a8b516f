package com.ralbetra.qualify;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class CountDownActivityTest extends SnapshotPathTest {

    @Test
    public void countsDownWhileAskingThenOpensConsentWithTheSnapshot() throws Exception {
        TextView seconds = startCountDown("1001").findViewById(R.id.timerTextView);
        List<String> shown = new ArrayList<>();
        // Reads the shown second, then advances the clock by one; this is done three times.
        for (int i = 0; i < 3; i++) {
            shown.add(seconds.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        assertEquals(asList("3", "2", "1"), shown);
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertOpens(SnapshotActivity.class, consent);
        assertEquals("10 points", model(consent).getSnapshot().getReward());
        assertTrue(model(consent).getUploadUrl().endsWith("/upload/1001/p-7"));
    }

    @Test
    public void aSnapshotSkippingPermissionsOpensUsageAccess() throws Exception {
        Intent usageAccess = countDown("1002");

        assertOpens(AppsTrackingPermissionActivity.class, usageAccess);
        assertEquals("json", model(usageAccess).getSnapshot().getStorage().getFormat());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndNothingAfterIt() throws Exception {
        Intent result = countDown("9999");

        assertOpens(ResultActivity.class, result);
        assertEquals("No study is open for organisation 9999.", result.getStringExtra("ResultMessage"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noAnswerOpensTheHelpForm() throws Exception {
        // With the server stopped, the sign request gets no answer.
        server.stop();

        assertOpens(SecondFailActivity.class, countDown("1001"));
    }

    @Test
    public void aRefusalAfterTheTimerRanOutOpensNothingMore() throws Exception {
        CompletableFuture<Void> answer = new CompletableFuture<>();
        // Holds the sign request until the future completes, so the 3 s timer runs out first.
        connect(server.client().newBuilder().addInterceptor(chain -> {
            answer.join();
            return chain.proceed(chain.request());
        }).build());

        buildCountDown("9999");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertOpens(SecondFailActivity.class, shadowOf(app).getNextStartedActivity());
        answer.complete(null);
        // Once the held refusal arrives, nothing more may open.
        awaitCalls();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCountDownRecreatedOnTheWayOpensTheConsentOnce() throws Exception {
        // Recreated before the answer comes, the count down still opens the consent screen only
        // once.
        buildCountDown("1001").recreate();
        awaitCalls();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertOpens(SnapshotActivity.class, shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
