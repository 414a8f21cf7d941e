/*
 * Result contract that keeps the request code from the launch request and stamps it onto the
 * parsed result.
 */
package com.solrerel.voice.base;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public class VfActivityResultContract extends ActivityResultContract<VfActivityRequest, VfActivityResult> {
    public int requestCode;

    @Override
    public Intent createIntent(Context context, VfActivityRequest cArg) {
        // The field holds only the latest request's code, which parseResult attaches to the next
        // result it parses.
        requestCode = cArg.getRequestCode();
        return cArg.getIntent();
    }

    @Override
    public VfActivityResult parseResult(int resultCode, Intent intent) {
        return new VfActivityResult(requestCode, resultCode, intent);
    }
}
