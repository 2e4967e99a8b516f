package com.ralbetra.qualify;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;

public class AppsTrackingPermissionActivityTest extends SnapshotPathTest {

    @Test
    public void enableOpensUsageAccessSettingsAndTheGrantLeadsToTheDataScreen() throws Exception {
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        // Access starts refused, so opening the screen does not move on by itself.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Intent usageAccess = countDown("1002");
        ActivityController<AppsTrackingPermissionActivity> screen = open(usageAccess);
        assertNull(shadowOf(app).getNextStartedActivity());

        click(screen.get().btnEnable);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Granting only changes the mode; the screen sees it on the pause and resume that follow,
        // as on a return from settings.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        screen.pause().resume();

        Intent data = shadowOf(app).getNextStartedActivity();
        assertOpens(DataSyncActivity.class, data);
        // The same object, not a copy: the model passes through unchanged.
        assertSame(model(usageAccess), model(data));
        // Exactly one event, logged for the grant.
        assertEquals(asList("app_permission_provided"), events());
    }
}
