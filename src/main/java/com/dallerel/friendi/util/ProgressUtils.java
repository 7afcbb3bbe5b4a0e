/*
 * Shows a MaterialDialogs progress dialog with a custom layout that back presses and outside
 * touches cannot close. The caller must keep the returned dialog and dismiss it.
 */
package com.dallerel.friendi.util;

import android.content.Context;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerel.friendi.R;

public class ProgressUtils {

    public static final MaterialDialog show(Context context, String title, String message) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .title(title)
                .customView(R.layout.view_progress_dialog_mtrl, false)
                .autoDismiss(false)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();
        // The size is in scaled pixels, the unit TextView uses by default.
        materialDialog.getTitleView().setTextSize(20);
        ((TextView) materialDialog.getCustomView().findViewById(R.id.label_message)).setText(message);
        materialDialog.show();
        return materialDialog;
    }
}
