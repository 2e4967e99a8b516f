/*
 * Form screen for the organisation and participant ids. onCreate fills both fields from the
 * preference store and, when both hold text, presses Next itself. onNextClicked validates the
 * fields, saves the ids and posts the stored payload. The reply picks the next screen or shows the
 * server's text as an error. The progress bar's visibility doubles as the in-flight flag that
 * blocks a second submit.
 */
package com.ralbetra.qualify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.model.QualifyResponseModel;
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

public class UserDetailsActivity extends AppCompatActivity {

    private TextInputLayout partLayout;
    private TextInputEditText partEditText;
    private TextInputLayout orgLayout;
    private TextInputEditText orgEditText;
    /**
     * Visible only while a request is outstanding; onNextClicked refuses to submit while it shows,
     * and both callbacks hide it.
     */
    private ProgressBar progressBar;

    private QualifyResponseModel qualifyResponse;

    @Inject
    PreferenceStore sessionStore;
    @Inject
    HttpClient httpClient;

    private void submitQualifyRequest() {

        String requestBody = AppHelper.toJsonPayload(sessionStore);

        postJson("https://service.example/PROD/qualify/sign", requestBody, new Callback() {

            private void showError(String errorMessage) {
                AppHelper.showMessageToast(UserDetailsActivity.this, errorMessage);
            }

            private void hideProgress() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so a rejected request can show the
                // server's text in the error toast; string() consumes the body, so it is read only
                // once.
                String respStr = response.body().string();

                if (response.isSuccessful()) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setLenient();
                    Gson gson = gsonBuilder.create();
                    qualifyResponse = gson.fromJson(respStr, QualifyResponseModel.class);

                    Intent intent;
                    // A null parse result goes to SecondFailActivity; otherwise skipPermissions
                    // picks the tracking-permission screen or QualifyActivity, which receives the
                    // model as DataModel.
                    if (qualifyResponse != null) {
                        // check skip permissions
                        if (qualifyResponse.getQualify().getDisplay().isSkipPermissions()) {
                            intent = new Intent(getApplicationContext(), QualifyAppsTrackingPermissionActivity.class);
                        } else {
                            intent = new Intent(getApplicationContext(), QualifyActivity.class);
                        }
                        intent.putExtra("DataModel", qualifyResponse);
                    } else {
                        intent = new Intent(getApplicationContext(), SecondFailActivity.class);
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // startActivity is called straight from the OkHttp worker thread, while view
                    // changes go through runOnUiThread.
                    startActivity(intent);
                } else {
                    runOnUiThread(() -> showError(respStr));
                }

                // Views may be touched only on the main thread; hiding the bar also re-enables
                // submitting.
                runOnUiThread(() -> hideProgress());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                // A network failure shows no message; it only hides the bar so the user can tap
                // Next again.
                runOnUiThread(() -> hideProgress());
            }
        });
    }

    private void onNextClicked(View v) {
        // Blocks a second request while one is in flight.
        if (progressBar.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, getString(R.string.data_uploading), Toast.LENGTH_SHORT).show();
            return;
        }

        // Trace: an empty org gives false; org set but part empty turns true, then false; only
        // both set stays true. Both layouts get their error state updated on every call.
        boolean validationSuccessful = false;

        if (!orgEditText.getText().toString().isEmpty()) {
            orgLayout.setError(null);
            validationSuccessful = true;
        } else {
            orgLayout.setError(getString(R.string.error_message));
        }

        if (!partEditText.getText().toString().isEmpty()) {
            partLayout.setError(null);
        } else {
            partLayout.setError(getString(R.string.error_message));
            validationSuccessful = false;
        }

        if (validationSuccessful) {
            // The ids are saved before the payload is built from the store, and the next onCreate
            // prefills the form from them.
            sessionStore.putString("orgId", orgEditText.getText().toString());
            sessionStore.putString("partId", partEditText.getText().toString());

            if (AppHelper.isNetworkAvailable(this)) {
                progressBar.setVisibility(View.VISIBLE);
                submitQualifyRequest();
            } else {
                // Without a network nothing is sent and the bar stays hidden, but the ids remain
                // saved.
                AppHelper.showNetworkDialog(this);
            }

        }
    }

    private Call postJson(String url, String json, Callback responseCallback) {
        // Same request shape as SplashActivity.postJson: an asynchronous POST whose callback runs
        // on an OkHttp background thread.
        RequestBody requestBody = RequestBody.create(SplashActivity.JSON_MEDIA_TYPE, json);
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

        setContentView(R.layout.activity_user_details);

        ((QualifyApplication) getApplicationContext())
                .getAppComponent()
                .inject(this);

        orgLayout = findViewById(R.id.org_layout);
        orgEditText = findViewById(R.id.org_edit_text);
        orgEditText.setText(sessionStore.getString("orgId"));
        partLayout = findViewById(R.id.part_layout);
        partEditText = findViewById(R.id.part_edit_text);
        partEditText.setText(sessionStore.getString("partId"));
        progressBar = findViewById(R.id.progressbar);

        Button nextScreenButton = findViewById(R.id.next_button);

        nextScreenButton.setOnClickListener(view -> onNextClicked(view));

        // When both ids are already stored, the form submits itself at once, with the same
        // validation and network check as a tap.
        if (orgEditText.getText().length() > 0 && partEditText.getText().length() > 0) {
            nextScreenButton.performClick();
        }
    }
}
