/*
 * Creates AlertDialog builders themed with the AppCompat light theme by wrapping the given
 * context, so every dialog built here gets the same styling.
 */
package com.dallerel.friendi.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.dallerel.friendi.R;

public class DialogManager {


    public static AlertDialog.Builder newBuilder(Context context) {
        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light));
    }
}
