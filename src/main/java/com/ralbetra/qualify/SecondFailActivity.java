/*
 * Collects an organization ID, participant ID, email, phone model and OS from a form and posts
 * them as JSON to a help endpoint. onCreate binds the views, injects the preference store and HTTP
 * client, fills the two IDs from preferences and the device fields from Build, then wires the Next
 * button. A click on Next validates the form into the five fields. Only when every required field
 * passes and the network is up does sendHelpRequest build the body and enqueue an asynchronous
 * POST. The reply arrives on an OkHttp worker thread and moves to the UI thread only to show a
 * toast.
 */
package com.ralbetra.qualify;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.util.AppHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

import javax.inject.Inject;

import org.json.JSONObject;

public class SecondFailActivity extends AppCompatActivity {

    /**
     * Content type sent with the POST built by postJson.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
    private static final String TAG = "SecondFailActivity";

    @BindView(R.id.next_button)
    AppCompatButton nextButton;

    @BindView(R.id.org_edit_text)
    TextInputEditText orgEditText;

    @BindView(R.id.part_edit_text)
    TextInputEditText partEditText;

    @BindView(R.id.email_edit_text)
    TextInputEditText emailEditText;

    @BindView(R.id.model_edit_text)
    TextInputEditText modelEditText;

    @BindView(R.id.os_edit_text)
    TextInputEditText osEditText;

    @BindView(R.id.org_layout)
    TextInputLayout orgLayout;

    @BindView(R.id.part_layout)
    TextInputLayout partLayout;

    @BindView(R.id.email_layout)
    TextInputLayout emailLayout;

    @Inject
    PreferenceStore preferences;

    @Inject
    HttpClient httpClient;

    /**
     * Filled by onNextClick from the form. A required field that fails keeps its previous value,
     * but then no request is sent, so buildRequestBody only reads values from a click where every
     * required field passed.
     */
    private String organizationId;
    private String participantId;
    private String userEmail;
    /**
     * Optional values: set to null when their field is empty.
     */
    private String phoneModel;
    private String phoneOs;

    /**
     * Requires a non-empty value whose whole text matches the platform email pattern; matches()
     * rejects input where only part of the text is an address.
     */
    private boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void onNextClick(View view) {
        // Every field is checked even after one fails, so all error messages appear at once, and a
        // field that now passes clears its old error.
        boolean isAllValid = true;

        if (TextUtils.isEmpty(orgEditText.getText())) {
            orgLayout.setError(getString(R.string.error_message));
            isAllValid = false;
        } else {
            organizationId = orgEditText.getText().toString();
            orgLayout.setError(null);
        }

        if (TextUtils.isEmpty(partEditText.getText())) {
            partLayout.setError(getString(R.string.error_message));
            isAllValid = false;
        } else {
            participantId = partEditText.getText().toString();
            partLayout.setError(null);
        }

        // Empty and malformed emails get different messages: email_error_message when empty,
        // valid_email_message when the pattern check fails.
        if (TextUtils.isEmpty(emailEditText.getText())) {
            isAllValid = false;
            emailLayout.setError(getString(R.string.email_error_message));
        } else {
            if (isValidEmail(emailEditText.getText())) {
                userEmail = emailEditText.getText().toString();
                emailLayout.setError(null);
            } else {
                isAllValid = false;
                emailLayout.setError(getString(R.string.valid_email_message));
            }
        }

        if (!TextUtils.isEmpty(modelEditText.getText().toString())) phoneModel = modelEditText.getText().toString();
        else phoneModel = null;

        if (!TextUtils.isEmpty(osEditText.getText().toString())) phoneOs = osEditText.getText().toString();
        else phoneOs = null;

        if (isAllValid) {
            // Without a connection nothing is queued; the dialog is shown instead and the user
            // must press Next again.
            if (AppHelper.isNetworkAvailable(this)) {
                sendHelpRequest();
            } else {
                AppHelper.showNetworkDialog(this);
            }
        }
    }

    /**
     * Enqueue runs the call off the main thread, so the callback methods run on an OkHttp worker
     * thread rather than the UI thread.
     */
    private Call postJson(String url, String json, Callback callback) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        Request request = requestBuilder.build();

        Call call = httpClient.newCall(request);
        call.enqueue(callback);

        return call;
    }

    /**
     * Wraps the five fields in an outer object under "body", e.g.
     * {"body":{"OrganizationId":"A1","ParticipantId":"P7",...}}. On a fresh object each accumulate
     * with a new key stores a non-null value directly rather than building an array. Returns null
     * if building the JSON throws.
     */
    private String buildRequestBody() {
        try {
            final JSONObject body = new JSONObject();
            body.accumulate("OrganizationId", organizationId);
            body.accumulate("ParticipantId", participantId);
            body.accumulate("UserEmail", userEmail);
            body.accumulate("PhoneModel", phoneModel);
            body.accumulate("PhoneOS", phoneOs);

            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("body", body);

            Log.d(TAG, "Body: " + jsonObject);

            return jsonObject.toString();

        } catch (Exception ignored) {}

        return null;
    }

    private void sendHelpRequest() {
        final String url = "https://api.service.example/PROD/help";
        final String json = buildRequestBody();

        postJson(url, json, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx reply logs the body and shows the confirmation toast; any other code
                // ends silently once the response is closed.
                if (response.isSuccessful()) {
                    Log.d(TAG, "Success response " + response.body().string());
                    // Views may only be touched on the UI thread, hence runOnUiThread;
                    // this::showRequestReply refers to the callback's own helper below.
                    runOnUiThread(this::showRequestReply);
                }
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are only logged; the user sees no message.
                Log.d(TAG, "onFailure response ");
                e.printStackTrace();
            }
            private void showRequestReply() {
                AppHelper.showMessageToast(SecondFailActivity.this, getString(R.string.request_reply));
            }

        });
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before ButterKnife.bind, which finds views in the content view,
        // and injection must come before the preference reads below.
        setContentView(R.layout.activity_second_fail);
        ButterKnife.bind(this);

        ((QualifyApplication) getApplicationContext()).getAppComponent().inject(this);

        orgEditText.setText(preferences.getString("orgId"));

        partEditText.setText(preferences.getString("partId"));

        modelEditText.setText(Build.MODEL);

        // Shows the numeric API level, e.g. 30, not the release name.
        osEditText.setText(String.valueOf(Build.VERSION.SDK_INT));

        nextButton.setOnClickListener(this::onNextClick);
    }
}
