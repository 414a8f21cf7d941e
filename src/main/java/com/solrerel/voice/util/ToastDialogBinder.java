/*
 * Fills the call-phone toast's views when MDDialog binds its content, using the device, type,
 * title and message captured by showToast. It stores the views in PopDialogUtil's toast fields so
 * that later showToast calls can update the text.
 */
package com.solrerel.voice.util;

import android.view.View;

import com.solrerel.voice.entity.Device;
import com.solrerel.voice.view.MDDialog;
import com.solrerel.voice.wifiassistant.R;

import unnamed.DeviceCapabilities;

public class ToastDialogBinder implements MDDialog.ViewCallback {

    public final PopDialogUtil popDialogUtil;
    public final int toastType;
    public final Device device;
    public final String title;
    public final String message;

    public ToastDialogBinder(PopDialogUtil popDialogUtil, Device device, int toastType, String title, String message) {
        this.popDialogUtil = popDialogUtil;
        this.device = device;
        this.toastType = toastType;
        this.title = title;
        this.message = message;
    }

    @Override
    public void bindView(View view) {
        popDialogUtil.toastIcon = view.findViewById(R.id.circleImg);
        // device is non-null here, because showToast returns before building when dev is null.
        DeviceCapabilities.setDeviceThumbnail(popDialogUtil.toastIcon, device.getDevAddr());
        popDialogUtil.toastTitle = view.findViewById(R.id.tv_title);
        popDialogUtil.toastMessage = view.findViewById(R.id.title0);
        popDialogUtil.toastConfirmButton = view.findViewById(R.id.btn_yes);

        // The listener reads this binder's toastType and device, so a later text update does not
        // change what the confirm button sends.
        popDialogUtil.toastConfirmButton.setOnClickListener(new ToastConfirmListener(this));

        popDialogUtil.toastTitle.setText(title);
        popDialogUtil.toastMessage.setText(message);
    }
}
