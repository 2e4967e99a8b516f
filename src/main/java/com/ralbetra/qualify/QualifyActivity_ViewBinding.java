/*
 * Fills each view field of QualifyActivity by looking up its layout id in the given root view,
 * matching the ids declared by the @BindView annotations. Every lookup is required, so a layout
 * that lacks one of these ids, or holds a view of another type under it, fails during binding,
 * with the quoted field name in the error.
 */
package com.ralbetra.qualify;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QualifyActivity_ViewBinding implements Unbinder
{
    /**
     * All thirteen fields are assigned here. Each lookup is independent, so their order does not
     * matter.
     */
    public QualifyActivity_ViewBinding(QualifyActivity target, View source)
    {
        target.rewardTextView = Utils.findRequiredViewAsType(source, R.id.rewardTextView, "field 'rewardTextView'", TextView.class);
        target.clientImage = Utils.findRequiredViewAsType(source, R.id.client_image, "field 'clientImage'", ImageView.class);
        target.termsWebview = Utils.findRequiredViewAsType(source, R.id.tou_webview, "field 'termsWebview'", WebView.class);
        target.termsTitle = Utils.findRequiredViewAsType(source, R.id.termsTitle, "field 'termsTitle'", TextView.class);
        target.termsScrollView = Utils.findRequiredViewAsType(source, R.id.termsScrollView, "field 'termsScrollView'", NestedScrollView.class);
        target.nextInactiveButton = Utils.findRequiredViewAsType(source, R.id.next_inactive_button, "field 'nextInactiveButton'", Button.class);
        target.nextButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextButton'", Button.class);
        target.touCheckBox = Utils.findRequiredViewAsType(source, R.id.tou_check_box, "field 'touCheckBox'", CheckBox.class);
        target.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.subtitleText, "field 'subtitleTextView'", TextView.class);
        target.pageScrollView = Utils.findRequiredViewAsType(source, R.id.pageScrollView, "field 'pageScrollView'", ScrollView.class);
        target.useOfDataTextView = Utils.findRequiredViewAsType(source, R.id.useOfData, "field 'useOfDataTextView'", TextView.class);
        target.table = Utils.findRequiredViewAsType(source, R.id.table, "field 'table'", TableLayout.class);
        target.rewardTableRow = Utils.findRequiredViewAsType(source, R.id.reward_table_row, "field 'rewardTableRow'", TableRow.class);
    }

    /**
     * Releases nothing and leaves every bound field set.
     */
    @Override
    public void unbind()
    {

    }
}
