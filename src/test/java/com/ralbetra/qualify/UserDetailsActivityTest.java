package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ralbetra.qualify.model.QualifyResponseModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserDetailsActivityTest extends AppTest {

    private UserDetailsActivity idForm() {
        return open(UserDetailsActivity.class, new Intent(app, UserDetailsActivity.class));
    }

    private void submit(UserDetailsActivity form, String orgId, String partId) {
        ((TextView) form.findViewById(R.id.org_edit_text)).setText(orgId);
        ((TextView) form.findViewById(R.id.part_edit_text)).setText(partId);
        form.findViewById(R.id.next_button).performClick();
    }

    @Test
    public void filledIdsAreStoredAndTheStudyOpensItsTerms() throws Exception {
        submit(idForm(), "1001", "p-7");

        assertEquals("1001", store().getString("orgId"));
        assertEquals("p-7", store().getString("partId"));
        Intent next = awaitStarted();
        assertEquals(QualifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Mobile habits study", ((QualifyResponseModel) next.getSerializableExtra("DataModel")).getMessage());
    }

    @Test
    public void anEmptyFieldShowsItsErrorAndSendsNothing() throws Exception {
        // Each case is the field left empty, then the field that must show no error.
        int[][] cases = {{R.id.org_layout, R.id.part_layout}, {R.id.part_layout, R.id.org_layout}};
        for (int[] c : cases) {
            UserDetailsActivity form = idForm();
            // Only the field named first is emptied; the other gets a valid value.
            submit(form, c[0] == R.id.org_layout ? "" : "1001", c[0] == R.id.part_layout ? "" : "p-7");

            assertEquals("This field is required", ((TextInputLayout) form.findViewById(c[0])).getError().toString());
            assertNull(((TextInputLayout) form.findViewById(c[1])).getError());
            assertEquals("", store().getString("orgId"));
            assertEquals(View.GONE, form.findViewById(R.id.progressbar).getVisibility());
        }
    }

    @Test
    public void aRefusedSignRequestShowsItsMessage() throws Exception {
        submit(idForm(), "9999", "p-7");

        // The refusal comes back off the test thread, so the toast is polled.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No study is open for organisation 9999.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANetworkTheNetworkDialogShows() throws Exception {
        // Null active network info is how the device is made to look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        UserDetailsActivity form = idForm();
        submit(form, "1001", "p-7");

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, form.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void idsFromTheSessionSubmitByThemselves() throws Exception {
        // The ids are stored before the form opens; no click is made.
        store().putString("orgId", "1001");
        store().putString("partId", "p-7");
        idForm();

        assertEquals(QualifyActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
