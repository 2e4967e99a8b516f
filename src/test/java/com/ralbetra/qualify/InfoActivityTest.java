package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.ralbetra.qualify.model.QualifyResponseModel;

import org.junit.Test;

public class InfoActivityTest extends AppTest {

    @Test
    public void nextWithoutAStudyGoesToTheIdForm() throws Exception {
        // Opened from a launch link, not with a study model, so next goes to the ID form with no
        // DataModel extra.
        InfoActivity intro = open(InfoActivity.class, launch("https://qualify.example/start?orgId=1003&participantId=p-7"));
        intro.findViewById(R.id.next_button).performClick();

        Intent next = awaitStarted();
        assertEquals(UserDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getSerializableExtra("DataModel"));
    }

    @Test
    public void nextWithTheStudyItWasGivenGoesToTheTerms() throws Exception {
        QualifyResponseModel study = study("reward:'5 points'");
        // The study is passed directly as DataModel; next forwards it to the terms, and the reward
        // check confirms the same study arrived.
        InfoActivity intro = open(InfoActivity.class, new Intent(app, InfoActivity.class).putExtra("DataModel", study));
        intro.findViewById(R.id.next_button).performClick();

        Intent next = awaitStarted();
        assertEquals(QualifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5 points", ((QualifyResponseModel) next.getSerializableExtra("DataModel")).getQualify().getReward());
    }
}
