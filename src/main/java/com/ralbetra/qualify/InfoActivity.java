/*
 * Shows an information screen with a next button whose destination depends on the type of the
 * "DataModel" extra it was opened with. onCreate sets the layout, injects dependencies and binds
 * the views, then attaches the click handler.
 */
package com.ralbetra.qualify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.model.QualifyResponseModel;
import com.ralbetra.qualify.model.SnapshotResponseModel;

import javax.inject.Inject;

public class InfoActivity extends AppCompatActivity {

    @BindView(R.id.next_button)
    AppCompatButton nextButton;


    @Inject
    PreferenceStore preferences;

    private void onNextClicked(View view) {

        // The extra decides the path: opened from the snapshot consent, go back to it; with a qualify
        // response go to QualifyActivity, without one collect user details first.
        if (getIntent().getSerializableExtra("DataModel") instanceof SnapshotResponseModel) {
            // Nothing new is started, so finishing brings back whichever screen lies below.
            finish();
            return;
        }
        // A null extra casts without error and leads to UserDetailsActivity. An extra of any other
        // type than the two checked here throws ClassCastException.
        QualifyResponseModel qualifyResponse = (QualifyResponseModel) getIntent().getSerializableExtra("DataModel");
        Intent intent;
        if(qualifyResponse != null) {
            intent = new Intent(getApplicationContext(), QualifyActivity.class);
            intent.putExtra("DataModel", qualifyResponse);
        } else {
            intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
        }

        // CLEAR_TOP removes activities above an existing instance of the target. Unlike the
        // snapshot path, this screen is not finished here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ((QualifyApplication) getApplicationContext()).getAppComponent().inject(this);
        // Binding must come before setOnClickListener, because nextButton is null until
        // ButterKnife assigns it.
        ButterKnife.bind(this);

        nextButton.setOnClickListener(this::onNextClicked);

    }
}
