package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {

    @Test
    public void linkIdsAreStoredAndTheStudyOpensItsTerms() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://qualify.example/start?orgId=1001&participantId=p-7"));
        Robolectric.buildActivity(SplashActivity.class, link).setup();

        assertEquals("1001", store().getString("orgId"));
        assertEquals("p-7", store().getString("partId"));
        assertEquals(QualifyActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
