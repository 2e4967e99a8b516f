/*
 * Shows a failure screen whose only way forward is the next button. The button sets
 * DataSyncActivity's static useSecondFail flag, then reopens DataSyncActivity with the same
 * "DataModel" extra this screen received.
 */
package com.ralbetra.qualify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

public class FirstFailActivity extends AppCompatActivity {
    @BindView(R.id.next_button)
    AppCompatButton nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_fail);
        ButterKnife.bind(this);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    private void onNextClicked(View view) {
        // The static flag is set before the start, so it is already in place when the new
        // DataSyncActivity is created.
        DataSyncActivity.useSecondFail = true;
        Intent intent = new Intent(getApplicationContext(), DataSyncActivity.class);
        intent.putExtra("DataModel", getIntent().getSerializableExtra("DataModel"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * An empty body turns off the Back button on this screen.
     */
    @Override
    public void onBackPressed() {
    }

}
