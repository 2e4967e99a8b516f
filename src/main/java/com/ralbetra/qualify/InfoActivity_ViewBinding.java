package com.ralbetra.qualify;

import android.view.View;

import androidx.appcompat.widget.f_2;

import butterknife.Unbinder;
import butterknife.b.a;

/**
 * The next_button view must exist in activity_info and be of type f_2.
 */
public class InfoActivity_ViewBinding implements Unbinder {
    public InfoActivity_ViewBinding(InfoActivity target, View source) {
        target.nextButton = a.c(source, R.id.next_button, "field 'nextButton'", f_2.class);
    }
}
