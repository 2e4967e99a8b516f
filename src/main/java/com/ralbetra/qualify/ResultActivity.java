package com.ralbetra.qualify;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

import javax.inject.Inject;

/**
 * Last screen: shows the "ResultMessage" it was started with, or the closing message when that
 * holds no text.
 */
public class ResultActivity extends AppCompatActivity {

    @Inject
    HttpClient httpClient;
    @Inject
    AnalyticsTracker analytics;
    @Inject
    PreferenceStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ((QualifyApplication) getApplicationContext()).getAppComponent().inject(this);

        // The extra may be missing. A null, empty or whitespace-only message leaves the layout's
        // own text in place.
        String message = getIntent().getStringExtra("ResultMessage");
        if (message != null && !TextUtils.isEmpty(message.trim())) {
            TextView messageTextView = findViewById(R.id.result_message);
            messageTextView.setText(message);
        }
    }
}
