package com.ralbetra.qualify;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * The next_button view must exist in activity_first_fail and be of type AppCompatButton.
 */
public class FirstFailActivity_ViewBinding implements Unbinder {
    public FirstFailActivity_ViewBinding(FirstFailActivity target, View source) {
        target.nextButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextButton'", AppCompatButton.class);
    }

    @Override
    public void unbind() { }
}
