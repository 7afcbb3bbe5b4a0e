/*
 * Turns a two-button confirmation dialog into an Observable<Boolean>: it emits true for the
 * positive button and false for the negative one, then completes when the dialog closes.
 */
package com.dallerel.friendi.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import rx.Observable;
import rx.Subscriber;

public class RxDialog {

    public static Observable<Boolean> dialog(Context context, String title, String message, String cancel, String ok) {
        // The dialog is built and shown on subscription, so subscribe on the main thread. Each
        // subscriber gets its own dialog.
        return Observable.create((Subscriber<? super Boolean> subscriber) ->
        {
            AlertDialog.Builder builder = DialogManager.newBuilder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNegativeButton(cancel, (dialogInterface, which) -> subscriber.onNext(false));
            builder.setPositiveButton(ok, (dialogInterface, which) -> subscriber.onNext(true));
            builder.setOnDismissListener(dialogInterface -> subscriber.onCompleted());
            builder.show();
        });
    }

    /**
     * Resolves the four string resources and passes them to the String overload.
     */
    public static Observable<Boolean> dialog(Context context, int title, int message, int cancel, int ok) {
        return dialog(context, context.getString(title), context.getString(message), context.getString(cancel), context.getString(ok));
    }
}
