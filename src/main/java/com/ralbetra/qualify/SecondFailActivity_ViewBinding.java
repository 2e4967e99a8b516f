/*
 * Assigns each @BindView field of SecondFailActivity from the inflated view tree when
 * ButterKnife.bind is called on the activity.
 */
package com.ralbetra.qualify;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SecondFailActivity_ViewBinding implements Unbinder {
    /**
     * Each lookup throws, naming the field, if its id is missing or the view has another class, so
     * the layout must hold all of these views with matching types.
     */
    public SecondFailActivity_ViewBinding(SecondFailActivity activity, View view) {
        activity.orgEditText = Utils.findRequiredViewAsType(view, R.id.org_edit_text, "field 'orgEditText'", TextInputEditText.class);
        activity.orgLayout = Utils.findRequiredViewAsType(view, R.id.org_layout, "field 'orgLayout'", TextInputLayout.class);
        activity.partEditText = Utils.findRequiredViewAsType(view, R.id.part_edit_text, "field 'partEditText'", TextInputEditText.class);
        activity.partLayout = Utils.findRequiredViewAsType(view, R.id.part_layout, "field 'partLayout'", TextInputLayout.class);
        activity.osEditText = Utils.findRequiredViewAsType(view, R.id.os_edit_text, "field 'osEditText'", TextInputEditText.class);
        activity.modelEditText = Utils.findRequiredViewAsType(view, R.id.model_edit_text, "field 'modelEditText'", TextInputEditText.class);
        activity.emailEditText = Utils.findRequiredViewAsType(view, R.id.email_edit_text, "field 'emailEditText'", TextInputEditText.class);
        activity.emailLayout = Utils.findRequiredViewAsType(view, R.id.email_layout, "field 'emailLayout'", TextInputLayout.class);
        activity.nextButton = Utils.findRequiredViewAsType(view, R.id.next_button, "field 'nextButton'", AppCompatButton.class);
    }

    /**
     * Clears nothing: the activity's view fields stay assigned after unbind.
     */
    @Override
    public void unbind() { }
}
