/*
 * Shows a short countdown while posting stored preference data to a snapshot endpoint, then picks
 * the next screen from the result. onCreate starts the request and a three-second CountDownTimer
 * together. The OkHttp callback runs off the main thread and stores the parsed snapshot in a
 * volatile field, which onFinish reads on the main thread. An unsuccessful HTTP status sends the
 * user to ResultActivity at once. A network failure leaves snapshot null, so the end of the timer
 * leads to SecondFailActivity. A reply that lands after onFinish has already run is stored but
 * does not change the screen.
 */
package com.ralbetra.qualify;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.model.SnapshotResponseModel;
import com.ralbetra.qualify.util.AppHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

import javax.inject.Inject;

public class CountDownActivity extends AppCompatActivity {
    @BindView(R.id.timerTextView)
    TextView timerTextView;
    @Inject
    PreferenceStore preferences;
    @Inject
    HttpClient httpClient;
    /**
     * Volatile because the network callback thread writes it and the timer's onFinish reads it on
     * the main thread.
     */
    private volatile SnapshotResponseModel snapshot;
    private CountDownTimer timer;

    private void fetchSnapshot() {
        String json = AppHelper.toJsonPayload(preferences);

        enqueueRequest("https://backend.example/PROD/snapshot/sign", json, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check, because an OkHttp body can only
                // be consumed once. It is then used either as JSON or as the result message.
                String body = response.body().string();

                if (response.isSuccessful()) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Lenient mode lets Gson accept JSON that strict parsing would reject.
                    gsonBuilder.setLenient();
                    Gson gson = gsonBuilder.create();
                    snapshot = gson.fromJson(body, SnapshotResponseModel.class);
                } else if (!isFinishing()) {
                    // A non-success response before the timer has run out goes straight to the
                    // result screen with the server body, leaving snapshot null.
                    Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
                    intent.putExtra("ResultMessage", body);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);

                    finish();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Only logged; snapshot stays null, so onFinish routes to SecondFailActivity.
                e.printStackTrace();
            }
        });
    }

    private Call enqueueRequest(String url, String json, Callback callback) {
        RequestBody requestBody = RequestBody.create(SplashActivity.JSON_MEDIA_TYPE, json);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(requestBody);

        Request request = builder.build();
        Call call = httpClient.newCall(request);
        // The call runs asynchronously, and the callback fires on an OkHttp thread.
        call.enqueue(callback);

        return call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);
        ButterKnife.bind(this);
        ((QualifyApplication) getApplicationContext()).getAppComponent().inject(this);

        fetchSnapshot();

        // Runs 3000 ms in total, with a tick about every 1000 ms.
        timer = new CountDownTimer(
                3000, 1000) { // adjust the milli seconds here

            private void showSecondsLeft(long millisUntilFinished) {
                // The cast binds before the division, and integer division truncates, so the +1
                // turns the remaining time into a 3, 2, 1 count. For example, 2998 ms gives 2 + 1
                // = 3, 1998 gives 2, and 998 gives 1.
                timerTextView.setText(String.valueOf((int) millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                // A refusal has already opened the result screen and finished this one.
                if (isFinishing()) return;
                Intent intent;
                if (snapshot != null) {
                    // When skipPermissions is true the user goes to the usage-access screen; when
                    // it is false they go to SnapshotActivity. Either way the snapshot goes along
                    // as "DataModel".
                    boolean isSkipPermission = snapshot.getSnapshot().getDisplay().isSkipPermissions();
                    if (isSkipPermission) {
                        intent = new Intent(getApplicationContext(), AppsTrackingPermissionActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), SnapshotActivity.class);
                    }

                    intent.putExtra("DataModel", snapshot);
                } else {
                    // No snapshot by the end of the countdown, either from a network failure or a
                    // slow reply.
                    intent = new Intent(getApplicationContext(), SecondFailActivity.class);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);

                finish();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Posts the label update to the UI thread.
                runOnUiThread(() -> showSecondsLeft(millisUntilFinished));
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from starting another screen after this one is destroyed.
        timer.cancel();
        super.onDestroy();
    }

}
