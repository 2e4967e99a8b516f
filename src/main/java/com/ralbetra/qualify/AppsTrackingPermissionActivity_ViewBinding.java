/*
 * Looks up each of the five views of AppsTrackingPermissionActivity in the source view by id and
 * assigns it to the matching field. A view that is missing or of the wrong type fails with the
 * quoted field name. unbind does nothing, so the fields keep their view references after
 * unbinding.
 */
package com.ralbetra.qualify;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppsTrackingPermissionActivity_ViewBinding implements Unbinder {
    public AppsTrackingPermissionActivity_ViewBinding(AppsTrackingPermissionActivity target, View source) {
        target.permissionStepsMessageTextView = Utils.findRequiredViewAsType(source, R.id.permissionStepsMessageTextView, "field 'permissionStepsMessageTextView'", TextView.class);
        target.permissionDataMessageTextView = Utils.findRequiredViewAsType(source, R.id.permissionDataMessageTextView, "field 'permissionDataMessageTextView'", TextView.class);
        target.btnEnable = Utils.findRequiredViewAsType(source, R.id.btnEnable, "field 'btnEnable'", Button.class);
        target.messageImageView = Utils.findRequiredViewAsType(source, R.id.messageImageView, "field 'messageImageView'", ImageView.class);
        target.clientImage = Utils.findRequiredViewAsType(source, R.id.client_image, "field 'clientImage'", ImageView.class);
    }

    @Override
    public void unbind() { }
}
