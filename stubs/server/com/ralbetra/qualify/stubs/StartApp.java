package com.ralbetra.qualify.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbetra.qualify.QualifyApplication;
import com.ralbetra.qualify.SplashActivity;
import com.ralbetra.qualify.core.DeviceNetwork;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, the host here, with the StudyServer answering for the study
 * servers: launches SplashActivity with the link given as -Dlink (or none), then prints each
 * screen the app reaches and the texts it shows, and what the server kept. Only the host's part
 * is done here: launching, the network wiring and Picasso's provider.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        QualifyApplication app = (QualifyApplication) RuntimeEnvironment.getApplication();
        StudyServer server = new StudyServer("stubs/studies.json");
        DeviceNetwork.connect(app, server.client());
        Robolectric.setupContentProvider(PicassoProvider.class);

        String link = System.getProperty("link", "");
        Intent intent = new Intent(Intent.ACTION_VIEW, link.isEmpty() ? null : Uri.parse(link));
        intent.setClass(app, SplashActivity.class);
        for (int screens = 0; intent != null && screens < 10; screens++) {
            if (intent.getComponent() == null) {
                System.out.println("== leaves the app: " + intent.getAction() + " " + intent.getData());
                break;
            }
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("== " + screen.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            intent = null;
            for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        for (StudyServer.Kept kept : server.kept("/")) {
            System.out.println("== kept by the server: " + kept);
        }
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
