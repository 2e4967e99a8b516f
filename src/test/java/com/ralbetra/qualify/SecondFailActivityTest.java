package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SecondFailActivityTest extends SnapshotPathTest {

    /**
     * Path on the test server where sent help requests are kept.
     */
    private static final String HELP = "/api.service.example/PROD/help";

    @Test
    public void theFormIsFilledFromSessionAndDeviceAndSendsTheHelpRequest() throws Exception {
        server.stop();
        Intent help = countDown("1001");
        serve("1001");
        SecondFailActivity form = this.<SecondFailActivity>open(help).get();

        assertEquals("1001", form.orgEditText.getText().toString());
        assertEquals("p-7", form.partEditText.getText().toString());
        assertEquals(Build.MODEL, form.modelEditText.getText().toString());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), form.osEditText.getText().toString());
        form.emailEditText.setText("ada@example.org");
        click(form.nextButton);

        // The toast marks the end of the send, so the request is read only after it appears.
        await(() -> ShadowToast.shownToastCount() > 0);
        // Compared as parsed JSON, so key order and spacing do not matter. PhoneOS is fixed at
        // "35" while the form shows SDK_INT, so this matches only when the test runs at SDK 35.
        assertEquals(JsonParser.parseString("{\"body\": {\"OrganizationId\": \"1001\", \"ParticipantId\": \"p-7\", "
                        + "\"UserEmail\": \"ada@example.org\", \"PhoneModel\": \"" + Build.MODEL + "\", \"PhoneOS\": \"35\"}}"),
                JsonParser.parseString(server.kept(HELP).get(0).body));
        assertEquals("Thank you, your request for help has been sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMissingOrMalformedFieldShowsItsOwnMessageAndNothingIsSent() throws Exception {
        SecondFailActivity form = this.<SecondFailActivity>open(new Intent(app, SecondFailActivity.class)).get();

        // An empty submit flags every required field at once; email has its own wording.
        click(form.nextButton);
        assertEquals("This field is required", form.orgLayout.getError());
        assertEquals("This field is required", form.partLayout.getError());
        assertEquals("Please enter your email", form.emailLayout.getError());

        form.orgEditText.setText("1001");
        form.partEditText.setText("p-7");
        form.emailEditText.setText("ada@");
        click(form.nextButton);
        // Fields that are now valid have their errors cleared on the next submit.
        assertNull(form.orgLayout.getError());
        assertNull(form.partLayout.getError());
        assertEquals("Please enter a valid email", form.emailLayout.getError());
        assertTrue(server.kept(HELP).isEmpty());
    }

    @Test
    public void withoutANetworkTheNetworkDialogShowsAndNothingIsSent() throws Exception {
        // IDs come from the store, so only email must be typed.
        store().putString("orgId", "1001");
        store().putString("partId", "p-7");
        SecondFailActivity form = this.<SecondFailActivity>open(new Intent(app, SecondFailActivity.class)).get();
        // The network is removed after opening; the check happens on submit, and the dialog
        // replaces the send.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.emailEditText.setText("ada@example.org");

        click(form.nextButton);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No connection", ((TextView) dialog.findViewById(R.id.defaultTitleTextView)).getText().toString());
        assertTrue(server.kept(HELP).isEmpty());
    }
}
