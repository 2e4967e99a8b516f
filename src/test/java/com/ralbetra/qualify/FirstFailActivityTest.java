package com.ralbetra.qualify;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class FirstFailActivityTest extends SnapshotPathTest {

    @Test
    public void retryRunsTheCollectionAgainAndASecondFailureOpensTheHelpForm() throws Exception {
        Intent data = countDown("1001").setClass(app, DataSyncActivity.class);
        // With the server stopped the first collection attempt cannot complete, so it lands on
        // FirstFailActivity.
        server.stop();
        open(data);
        Intent retry = awaitStarted();
        assertOpens(FirstFailActivity.class, retry);

        click(this.<FirstFailActivity>open(retry).get().nextButton);

        Intent again = shadowOf(app).getNextStartedActivity();
        assertOpens(DataSyncActivity.class, again);
        // Retry hands on the very same study object, not a rebuilt copy; the second attempt still
        // fails and escalates.
        assertSame(model(data), model(again));
        open(again);
        assertOpens(SecondFailActivity.class, awaitStarted());
    }
}
