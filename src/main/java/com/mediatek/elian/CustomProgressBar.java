/*
 * Wraps one themed ProgressDialog spinner for an activity and shows or hides it on request;
 * SmartCamConfBefore uses it to cover its Wi-Fi scan.
 */
package com.mediatek.elian;

import android.app.Activity;
import android.app.ProgressDialog;

import com.cylevex.vmcam.R;

public class CustomProgressBar {
    public ProgressDialog dialog;
    Activity activity;
    public CustomProgressBar(Activity activity) {
        this.activity = activity;

        try {
            dialog = new ProgressDialog(activity,R.style.MyThemeProgressDialog);
            // The back key can cancel the spinner, but a tap outside it cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // the spinner; its large size comes from MyThemeProgressDialog
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ProgressDialog getDialog() {
        return dialog;
    }

    /**
     * Both directions are idempotent: true shows only when hidden, false dismisses only when
     * showing. A null dialog, left by a failed constructor, makes this a no-op.
     */
    public void CustomProgressBarVisibility(boolean flag) {
        try {
            if (!(dialog == null)) {
                if (flag) {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }

                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
