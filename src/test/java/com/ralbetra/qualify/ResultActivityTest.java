package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResultActivityTest extends AppTest {

    private String shown(Intent intent) {
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        return ((TextView) result.findViewById(R.id.result_message)).getText().toString();
    }

    @Test
    public void showsTheResultMessageOrElseTheClosingMessage() {
        Intent withMessage = new Intent(app, ResultActivity.class).putExtra("ResultMessage", "No study is open for organisation 9.");
        assertEquals("No study is open for organisation 9.", shown(withMessage));

        String closing = app.getString(R.string.result_closing_message);
        // A whitespace-only message counts as missing, the same as no extra at all.
        assertEquals(closing, shown(new Intent(app, ResultActivity.class).putExtra("ResultMessage", " ")));
        assertEquals(closing, shown(new Intent(app, ResultActivity.class)));
    }
}
