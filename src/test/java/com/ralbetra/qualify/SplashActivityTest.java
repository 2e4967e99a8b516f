package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralbetra.qualify.core.DeviceNetwork;
import com.ralbetra.qualify.model.QualifyResponseModel;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTest {

    @Test
    public void linkIdsAreStoredAndTheStudyOpensItsTerms() throws Exception {
        // The link says participantId, but the value is stored as partId.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://qualify.example/start?orgId=1001&participantId=p-7"));
        Robolectric.buildActivity(SplashActivity.class, link).setup();

        assertEquals("1001", store().getString("orgId"));
        assertEquals("p-7", store().getString("partId"));
        assertEquals(QualifyActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(logged().contains("app_started org_id=1001"));
    }

    @Test
    public void eachLinkValueIsStoredAndAMissingOneIsClearedAndNotSent() throws Exception {
        // Pairs of link parameter and store key; only participantId is stored under another name.
        String[][] keys = {{"orgId", "orgId"}, {"participantId", "partId"}, {"reta", "reta"}, {"retb", "retb"},
                {"rew", "rew"}, {"rewq", "rewq"}, {"state", "state"}};
        launch("https://qualify.example/start?orgId=1001&participantId=p-7&reta=A&retb=B&rew=W&rewq=Q&state=S");
        String[] values = {"1001", "p-7", "A", "B", "W", "Q", "S"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i][0], values[i], store().getString(keys[i][1]));
        }

        // Copy-on-write, because the interceptor adds from OkHttp threads while the test thread
        // reads.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Connected after the first launch, so only the second launch's requests are recorded.
        DeviceNetwork.connect(app, server.client().newBuilder().addInterceptor(chain -> {
            asked.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        launch("https://qualify.example/start?other=1");
        for (String[] key : keys) {
            assertEquals(key[0], "", store().getString(key[1]));
        }
        assertTrue(asked.toString(), asked.isEmpty());
    }

    @Test
    public void aSplashLeftBeforeItsDelayOpensNothingAndOneStartedAgainOpensOneScreen() throws Exception {
        Intent noLink = new Intent(Intent.ACTION_VIEW);
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, noLink).setup();
        // Finished and destroyed before the looper runs, so any delayed opening of this splash
        // must be dropped.
        left.get().finish();
        left.pause().stop().destroy();
        // The second splash goes through restart, and must still open exactly one screen.
        Robolectric.buildActivity(SplashActivity.class, noLink).setup().pause().stop().restart().start().resume();
        // Runs the tasks due within 3 s of looper time; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(InfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theStudyOrItsAbsenceChoosesTheNextScreen() throws Exception {
        // Columns: link (null for none), expected screen, expected study message or null. Later
        // rows run with the ids earlier rows stored.
        Object[][] cases = { // first, while no ids are stored
                {null, InfoActivity.class, null},
                {"https://qualify.example/start?orgId=1002&participantId=p-7", QualifyAppsTrackingPermissionActivity.class, "App usage study"},
                {"https://qualify.example/start?orgId=1003&participantId=p-7", InfoActivity.class, null},
                {"https://qualify.example/start?orgId=9999&participantId=p-7", InfoActivity.class, null},
        };
        for (Object[] c : cases) {
            Intent next = launch((String) c[0]);
            // The link is the message, so a failing row names itself.
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            QualifyResponseModel study = (QualifyResponseModel) next.getSerializableExtra("DataModel");
            if (c[2] == null) {
                assertNull(study);
            } else {
                assertEquals(c[2], study.getMessage());
            }
        }
    }
}
