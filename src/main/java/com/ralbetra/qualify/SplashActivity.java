/*
 * Launch screen that plays a logo animation and then picks the next screen from referral data and
 * a server reply. Each start resets five stored flags and opens a Branch session. The Branch
 * callback copies the referral fields into the preference store, or keeps the stored ids when
 * Branch reports an error. With both ids present it posts the stored payload and parses the reply;
 * otherwise it skips the request. Either way, a main-thread Handler later calls
 * navigateToNextScreen, which reads the fields the callbacks set and finishes this activity.
 */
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
import com.ralbetra.qualify.util.AppHelper;
import com.ralbetra.qualify.views.KenBurnsView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

import javax.inject.Inject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private String partId;
    private String orgId;
    /**
     * Created in the constructor, so it is bound to the main thread that builds the activity;
     * anything posted to it runs there, even when posted from an OkHttp callback.
     */
    private Handler handler;
    /**
     * Set only from a successful reply on an OkHttp worker thread, and read later on the main
     * thread; true sends the user to InfoActivity.
     */
    private boolean showIntroScreen;
    /**
     * Null until a successful reply is parsed; navigateToNextScreen routes null to InfoActivity
     * and otherwise passes the model on as the DataModel extra.
     */
    private QualifyResponseModel qualifyResponse;

    @Inject
    PreferenceStore sessionStore;
    @Inject
    HttpClient httpClient;
    @Inject
    AnalyticsTracker analytics;

    public SplashActivity() {
        handler = new Handler();
    }

    private void requestQualify() {

        // The payload is built from the preference store after handleBranchResult has written the
        // referral fields into it.
        String requestBody = AppHelper.toJsonPayload(sessionStore);

        postJson("https://service.example/PROD/qualify/sign", requestBody, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String respStr = response.body().string();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Lenient parsing accepts JSON that strict Gson parsing would reject.
                    gsonBuilder.setLenient();
                    Gson gson = gsonBuilder.create();
                    qualifyResponse = gson.fromJson(respStr, QualifyResponseModel.class);

                    showIntroScreen = qualifyResponse.getQualify().getDisplay().isIntroScreen();
                } else {
                    // A rejected request clears the stored QualifyData entry; the response is
                    // closed here because its body was never read.
                    sessionStore.remove("QualifyData");
                    response.close();
                }

                // Both outcomes navigate after 1000 ms; posting through the Handler moves
                // navigation onto the main thread.
                scheduleNavigation(1000);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                // A network failure leaves the parsed fields untouched but still navigates after
                // the same 1000 ms.
                scheduleNavigation(1000);
            }
        });
    }

    private void navigateToNextScreen() {
        Intent intent;
        // Worked case: with the intro screen off and skipPermissions true, the user goes to
        // QualifyAppsTrackingPermissionActivity, and with skipPermissions false to
        // QualifyActivity; an intro screen or no parsed reply leads to InfoActivity.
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

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void handleBranchResult(JSONObject referringParams, BranchError branchError) {
        // Stored ids are the fallback. When Branch reports an error they are kept; when it
        // succeeds, each field is taken from the link or, if absent, removed.
        orgId = sessionStore.getString("orgId");
        partId = sessionStore.getString("partId");

        if (branchError == null) {
            Log.d("SplashActivity", referringParams.toString());

            try {
                // getString throws when the key is missing, so an absent orgId clears both the
                // stored copy and this field.
                orgId = referringParams.getString("orgId");
                sessionStore.putString("orgId", orgId);
            } catch (Exception ex) {
                sessionStore.remove("orgId");
                orgId = null;
            }

            try {
                partId = referringParams.getString("participantId");
                sessionStore.putString("partId", partId);
            } catch (Exception ex) {
                sessionStore.remove("partId");
                partId = null;
            }

            try {
                // The remaining four fields are mirrored the same way: present values are saved
                // and absent ones deleted, so nothing survives from an earlier link.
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

            Branch branch = Branch.getInstance();
            branch.disableTracking(true);
        } else {
            Log.d("BRANCH", branchError.getMessage());
        }

        // Worked case: a link carrying orgId but no participantId leaves partId null, so no
        // request is sent and navigation runs after 2000 ms, reaching InfoActivity unless a reply
        // was parsed earlier.
        if (TextUtils.isEmpty(partId) || TextUtils.isEmpty(orgId)) {
            scheduleNavigation(2000);
        } else {
            requestQualify();

        }

        // Logged on every Branch callback; the request is only enqueued, so this does not wait for
        // its reply.
        AppHelper.logEvent(sessionStore, analytics, "app_started");
    }

    /**
     * Navigation is delayed, letting the logo animation play before leaving; a later schedule
     * replaces a pending one.
     */
    private void scheduleNavigation(long ms) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::navigateToNextScreen, ms);
    }

    /**
     * Enqueues the POST and returns at once; the callback fires later on an OkHttp background
     * thread, not on the caller's thread.
     */
    private Call postJson(String url, String json, Callback responseCallback) {
        RequestBody requestBody = RequestBody.create(json, JSON_MEDIA_TYPE);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(requestBody);

        Request request = builder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(responseCallback);

        return call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ((QualifyApplication) getApplicationContext())
                .getAppComponent()
                .inject(this);

        KenBurnsView kenBurns = findViewById(R.id.ken_burns_images);
        ImageView logo = findViewById(R.id.logo);

        kenBurns.setImageResource(R.mipmap.splash_background);
        kenBurns.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The logo shrinks from five times its size while fading in; all three animators last 1200
        // ms and start together after a 500 ms delay, so the effect ends about 1700 ms after
        // onCreate.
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

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent() calls, including the one in onStart, see the new
        // link's data.
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start resets these five stored flags before the Branch session, so no value from
        // an earlier run carries over.
        sessionStore.putBoolean("os", false);
        sessionStore.putBoolean("model", false);
        sessionStore.putBoolean("carrier", false);
        sessionStore.putBoolean("dId", false);
        sessionStore.putBoolean("apps", false);

        Branch.getInstance().initSession((referringParams, error) -> handleBranchResult(referringParams, error), this.getIntent().getData(), this);
    }

    /**
     * A pending navigation is dropped when the splash is left; onStart schedules it again.
     */
    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

}
