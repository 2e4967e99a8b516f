/*
 * Finds the timer label in the source view by id and assigns it to CountDownActivity's field,
 * failing with the field name if it is missing. unbind does nothing.
 */
package com.ralbetra.qualify;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CountDownActivity_ViewBinding implements Unbinder {
    public CountDownActivity_ViewBinding(CountDownActivity target, View source) {
        target.timerTextView = Utils.findRequiredViewAsType(source, R.id.timerTextView, "field 'timerTextView'", TextView.class);
    }

    @Override
    public void unbind() { }
}
