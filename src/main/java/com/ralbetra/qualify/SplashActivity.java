package com.ralbetra.qualify;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.model.QualifyResponseModel;
import com.ralbetra.qualify.util.AppUtils;
import com.ralbetra.qualify.views.KenBurnsView;

import j.f_2;
import j.z;

import java.io.IOException;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Splash screen: reads referral params, stores ids in the session, optionally requests qualify
 * data, then routes to the next screen.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Shared with UserDetailsActivity, which builds its request bodies with this media type.
     */
    public static final z JSON_MEDIA_TYPE = z.f("application/json; charset=utf-8");

    private String partId;
    private String orgId;
    private Handler handler;
    private boolean showIntroScreen;
    private QualifyResponseModel qualifyResponse;

    @Inject
    PreferenceStore sessionStore;
    @Inject
    HttpClient httpClient;
    @Inject
    AnalyticsTracker analytics;

    /**
     * The Handler is bound to the thread constructing the activity, so delayed navigation runs on
     * that thread.
     */
    public SplashActivity() {
        handler = new Handler();
    }

    /**
     * Posts the signed request body built from the session; every outcome schedules navigation
     * after 1000 ms so the splash never stalls.
     */
    private void requestQualify() {

        String requestBody = AppUtils.buildSignRequestJson(sessionStore);

        postJson("https://service.example/PROD/qualify/sign", requestBody, new j.g_2() {
            @Override
            public void a(f_2 call, j.e0 response) {
                // On a non-success status the stored QualifyData is removed, and qualifyResponse
                // stays null so navigation falls back to InfoActivity.
                if (response.j0()) {
                    String respStr = response.a().I();
                    e.b.c.g_2 eGsonBuilder = new e.b.c.g_2();
                    eGsonBuilder.c();
                    e.b.c.f_2 eGson = eGsonBuilder.b();
                    qualifyResponse = eGson.i(respStr, QualifyResponseModel.class);

                    showIntroScreen = qualifyResponse.getQualify().getDisplay().isIntroScreen();
                } else {
                    sessionStore.remove("QualifyData");
                }

                scheduleNavigation(1000);
            }

            @Override
            public void b(f_2 call, IOException e) {
                e.printStackTrace();

                scheduleNavigation(1000);
            }
        });
    }

    /**
     * Routes to InfoActivity when the intro screen is wanted or no qualify response arrived;
     * otherwise passes the response on as "DataModel".
     */
    private void navigateToNextScreen() {
        Intent intent;
        if (!showIntroScreen && qualifyResponse != null) {
            // check skip permissions
            if (qualifyResponse.getQualify().getDisplay().isSkipPermissions()) {
                intent = new Intent(getApplicationContext(), QualifyAppsTrackingPermissionActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), QualifyActivity.class);
            }
            intent.putExtra("DataModel", qualifyResponse);
        } else {
            intent = new Intent(getApplicationContext(), InfoActivity.class);
        }

        // Clearing the top and finishing keeps the splash out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Starts from stored ids, so a launch without referral params still keeps earlier ids.
     */
    private void handleBranchResult(JSONObject referringParams, g.a.a.f_2 branchError) {
        orgId = sessionStore.getString("orgId");
        partId = sessionStore.getString("partId");

        // Each key is copied separately; a key missing from the params removes its stored value
        // instead of keeping an old one.
        if (branchError == null) {
            Log.d("SplashActivity", referringParams.toString());

            try {
                orgId = referringParams.getString("orgId");
                sessionStore.putString("orgId", orgId);
            } catch (Exception ex) {
                sessionStore.remove("orgId");
            }

            try {
                partId = referringParams.getString("participantId");
                sessionStore.putString("partId", partId);
            } catch (Exception ex) {
                sessionStore.remove("partId");
            }

            try {
                String reta = referringParams.getString("reta");
                sessionStore.putString("reta", reta);
            } catch (Exception ex) {
                sessionStore.remove("reta");
            }

            try {
                String retb = referringParams.getString("retb");
                sessionStore.putString("retb", retb);
            } catch (Exception ex) {
                sessionStore.remove("retb");
            }

            try {
                String rew = referringParams.getString("rew");
                sessionStore.putString("rew", rew);
            } catch (Exception ex) {
                sessionStore.remove("rew");
            }

            try {
                String rewq = referringParams.getString("rewq");
                sessionStore.putString("rewq", rewq);
            } catch (Exception ex) {
                sessionStore.remove("rewq");
            }

            try {
                String state = referringParams.getString("state");
                sessionStore.putString("state", state);
            } catch (Exception ex) {
                sessionStore.remove("state");
            }

            g.a.a.c_2 branch = g.a.a.c_2.W();
            branch.F(true);
        } else {
            Log.d("BRANCH", branchError.a());
        }

        // Without both ids there is nothing to request, so navigation waits 2000 ms and goes to
        // InfoActivity.
        if (TextUtils.isEmpty(partId) || TextUtils.isEmpty(orgId)) {
            scheduleNavigation(2000);
        } else {
            requestQualify();

        }

        AppUtils.logEvent(sessionStore, analytics, "app_started");
    }

    /**
     * Navigation is delayed, letting the logo animation play before leaving.
     */
    private void scheduleNavigation(long ms) {
        handler.postDelayed(this::navigateToNextScreen, ms);
    }

    /**
     * Sends asynchronously; the callback runs off the main thread.
     */
    private f_2 postJson(String url, String json, j.g_2 responseCallback) {
        j.d0 requestBody = j.d0.c(json, JSON_MEDIA_TYPE);
        j.c0.a builder = new j.c0.a();
        builder.j(url);
        builder.h(requestBody);

        j.c0 request = builder.b();
        f_2 call = httpClient.newCall(request);
        call.J(responseCallback);

        return call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ((QualifyApplication) getApplicationContext())
                .getAppComponent()
                .injectSplashActivity(this);

        KenBurnsView kenBurns = findViewById(R.id.ken_burns_images);
        ImageView logo = findViewById(R.id.logo);

        kenBurns.setImageResource(R.mipmap.splash_background);
        kenBurns.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Logo shrinks from 5x to normal size and fades in over 1200 ms, starting after 500 ms.
        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(logo, "scaleX", 5f, 1f);
        scaleXAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleXAnimation.setDuration(1200);

        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(logo, "scaleY", 5f, 1f);
        scaleYAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleYAnimation.setDuration(1200);

        ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(logo, "alpha", 0f, 1f);
        fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeInAnimation.setDuration(1200);

        AnimatorSet set = new AnimatorSet();
        set.play(scaleXAnimation).with(scaleYAnimation).with(fadeInAnimation);
        set.setStartDelay(500);
        set.start();
    }

    /**
     * Stores the new intent so onStart reads data from the latest launch link.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // These flags are reset to false on every start, before referral handling runs.
        sessionStore.putBoolean("os", false);
        sessionStore.putBoolean("model", false);
        sessionStore.putBoolean("carrier", false);
        sessionStore.putBoolean("dId", false);
        sessionStore.putBoolean("apps", false);

        // The result arrives in handleBranchResult with the launch intent's data URI.
        g.a.a.c_2.W().k0((referringParams, error) -> handleBranchResult(referringParams, error), this.getIntent().getData(), this);
    }

}
