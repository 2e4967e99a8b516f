/*
 * Assigns each @BindView field of SnapshotActivity from the view tree when ButterKnife.bind is
 * called on the activity, after setContentView has put activity_snapshot in place.
 */
package com.ralbetra.qualify;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SnapshotActivity_ViewBinding implements Unbinder {
    /**
     * Every lookup is required: a missing id or a view of another class throws with the quoted
     * field name in the message. Renaming a field or an id therefore means changing both the
     * activity and this constructor. The order of assignments does not matter, because nothing
     * here reads the fields.
     */
    public SnapshotActivity_ViewBinding(SnapshotActivity activity, View view) {
        // Cast targets must match the declared field types; for example termsScrollView is a
        // NestedScrollView while pageScrollView is a plain ScrollView.
        activity.positiveTermsContainer = Utils.findRequiredViewAsType(view, R.id.positive_terms_container, "field 'positiveTermsContainer'", LinearLayout.class);
        activity.negativeTermsContainer = Utils.findRequiredViewAsType(view, R.id.negative_terms_container, "field 'negativeTermsContainer'", LinearLayout.class);
        activity.termsWebview = Utils.findRequiredViewAsType(view, R.id.tou_webview, "field 'termsWebview'", WebView.class);
        activity.termsTitle = Utils.findRequiredViewAsType(view, R.id.termsTitle, "field 'termsTitle'", TextView.class);
        activity.termsScrollView = Utils.findRequiredViewAsType(view, R.id.termsScrollView, "field 'termsScrollView'", NestedScrollView.class);
        activity.clientImage = Utils.findRequiredViewAsType(view, R.id.client_image, "field 'clientImage'", ImageView.class);
        activity.nextInactiveButton = Utils.findRequiredViewAsType(view, R.id.next_inactive_button, "field 'nextInactiveButton'", Button.class);
        activity.nextButton = Utils.findRequiredViewAsType(view, R.id.next_button, "field 'nextButton'", Button.class);
        activity.dataSharedLayout = Utils.findRequiredViewAsType(view, R.id.data_shared_layout, "field 'dataSharedLayout'", LinearLayout.class);
        activity.rewardAmount = Utils.findRequiredViewAsType(view, R.id.rewardAmount, "field 'rewardAmount'", TextView.class);
        activity.subtitleTextView = Utils.findRequiredViewAsType(view, R.id.subtitleText, "field 'subtitleTextView'", TextView.class);
        activity.pageScrollView = Utils.findRequiredViewAsType(view, R.id.pageScrollView, "field 'pageScrollView'", ScrollView.class);
        activity.useOfDataTextView = Utils.findRequiredViewAsType(view, R.id.useOfData, "field 'useOfDataTextView'", TextView.class);
        activity.table = Utils.findRequiredViewAsType(view, R.id.table, "field 'table'", TableLayout.class);
        activity.dataSharedTextView = Utils.findRequiredViewAsType(view, R.id.data_shared_text_view, "field 'dataSharedTextView'", TextView.class);
        activity.rewardTableRow = Utils.findRequiredViewAsType(view, R.id.reward_table_row, "field 'rewardTableRow'", TableRow.class);
    }

    /**
     * Does nothing, so the activity's fields keep pointing at their views after unbinding.
     */
    @Override
    public void unbind() { }
}
