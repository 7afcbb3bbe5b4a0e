/*
 * Keeps one dialog at a time for a screen: a progress spinner, error alerts or simple message
 * alerts. Every show method first dismisses the current dialog and then stores the new one in the
 * dialog field, so dismiss clears whatever is showing. Error methods log the throwable to
 * Crashlytics and then turn it into text. HTTP errors are parsed into an ErrorResponse through
 * NetworkManager and mapped to a localized message; other failures show a generic error.
 */
package com.dallerel.friendi.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.ErrorResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.HttpException;

import rx.Observable;

public class LoadingDialog {

    /**
     * Context used for every string lookup and dialog; unless a constructor is told not to, it is
     * wrapped in the app theme.
     */
    private final Context context;
    /**
     * The dialog that is showing or was last shown. Each show call replaces it, and it is null
     * before the first one.
     */
    private Dialog dialog;

    public LoadingDialog(Context context) {
        this.context = new ContextThemeWrapper(context, R.style.FriendiTheme);
    }

    /**
     * Pass false when the context already carries the wanted theme, so it is used unchanged.
     */
    public LoadingDialog(Context context, boolean shouldWrapContext) {
        if (shouldWrapContext) {
            this.context = new ContextThemeWrapper(context, R.style.FriendiTheme);
        } else {
            this.context = context;
        }
    }

    /**
     * Dismisses only a dialog that is still showing; any exception thrown by dismiss is ignored.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows an indeterminate progress dialog that cannot be cancelled, then returns an Observable
     * of one null so a request can be chained after it. If the localized label lookup throws, the
     * error is logged and the literal "Loading" is shown instead.
     */
    public Observable<Void> showLoading() {
        dismiss();
        try {
            dialog = ProgressDialog.show(context, null, context.getString(R.string.general_label_loading), true, false);
        } catch (Exception e) {
            logError(e);
            dialog = ProgressDialog.show(context, null, "Loading", true, false);
        }
        return Observable.just(null);
    }

    /**
     * The title is always the general error string; errorId is the string resource used as the
     * message.
     */
    public void showError(Throwable throwable, int errorId) {
        logError(throwable);
        showMessage(R.string.general_error, errorId);
    }


    public void showError(Throwable throwable, String message) {
        logError(throwable);
        showMessage(context.getString(R.string.general_error), message);
    }

    public void showConnectionError(Throwable throwable) {
        logError(throwable);
        showMessage(R.string.general_error, R.string.general_error_unknown);
    }

    /**
     * Shows the throwable's toString under an "ERROR:" title, without localization.
     */
    public void showTestError(Throwable throwable) {
        logError(throwable);
        showMessage("ERROR:", throwable.toString(), "OK");
    }

    /**
     * Null throwables are skipped. Otherwise the stack trace is printed and the message is added
     * to the Crashlytics log.
     */
    private void logError(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
            FirebaseCrashlytics.getInstance().log(throwable.getMessage());
        }
    }

    public void showMessage(int title, int message) {
        showMessage(title, message, R.string.general_ok);
    }

    /**
     * A title or ok id of -1 or below skips the lookup and passes null on, so no title is set.
     * message must always be a valid resource id.
     */
    public void showMessage(int title, int message, int ok) {
        String titleStr = null, okStr = null;
        if (title > -1) {
            titleStr = context.getString(title);
        }
        if (ok > -1) {
            okStr = context.getString(ok);
        }
        showMessage(titleStr, context.getString(message), okStr);
    }

    /**
     * Returns text instead of showing it. HTTP failures map to the API error's localized message;
     * any other throwable gives the unknown-error string.
     */
    public String getErrorLocalised(Throwable throwable) {
        if (isApiError(throwable)) {
            ErrorResponse error = getApiError(throwable);
            return formatAPIErrorLocalized(error);
        } else {
            return context.getString(R.string.general_error_unknown);
        }
    }

    private Boolean isApiError(Throwable throwable) {
        return throwable instanceof HttpException;
    }

    private ErrorResponse getApiError(Throwable throwable) {
        return NetworkManager.instance.getError(((HttpException) throwable).response());
    }

    /**
     * Same HTTP check as getErrorLocalised, but the result is shown. Non-HTTP failures go to
     * showConnectionError.
     */
    public void showErrorLocalised(Throwable throwable) {
        if (throwable instanceof HttpException) {
            ErrorResponse error = NetworkManager.instance.getError(((HttpException) throwable).response());
            showAPIErrorLocalized(throwable, error);
        } else {
            showConnectionError(throwable);
        }
    }

    private void showAPIErrorLocalized(Throwable throwable, ErrorResponse error) {
        showError(throwable, formatAPIErrorLocalized(error));
    }

    /**
     * The message is looked up by the error's localization key. If the lookup returns an empty
     * string, the server text is used with its first "Error - " removed and the code appended. For
     * example, "Error - Invalid PIN" with code 12 becomes "Invalid PIN  12(Need Trans)".
     */
    private String formatAPIErrorLocalized(ErrorResponse error) {
        String message = ResourcesKt.localize(error.lokalizationKey(), context);
        if (message.isEmpty()) {
            try {
                message = error.getError().replaceFirst("Error - ", "");
                message = message + "" + "  " + error.getCode() + "(Need Trans)";
            } catch (Exception e) {
                // If the fallback throws, the error is logged and the generic error text is
                // returned instead.
                logError(e);
                message = context.getString(R.string.error_180);
            }
        }
        return message;
    }

    /**
     * Uses an already parsed errorResponse when one is given; with null, showErrorLocalised parses
     * the throwable itself.
     */
    public void showResponseError(Throwable throwable, ErrorResponse errorResponse) {
        if (errorResponse == null) {
            showErrorLocalised(throwable);
        } else {
            showAPIErrorLocalized(throwable, errorResponse);
        }
    }

    public void showMessage(String title, String message) {
        showMessage(title, message, context.getString(R.string.general_ok));
    }

    /**
     * The alert cannot be cancelled and has one positive button with no listener, which only
     * closes it. A null title leaves the title out.
     */
    public void showMessage(String title, String message, String ok) {
        dismiss();
        AlertDialog.Builder builder = DialogManager.newBuilder(context);
        builder.setCancelable(false);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ok, null);
        dialog = builder.show();
    }

    /**
     * The positive button has no listener and only closes the dialog; onClickListener runs only
     * for the cancel button.
     */
    public void showMessage(String title, String message, String ok, String cancel, DialogInterface.OnClickListener onClickListener) {
        dismiss();
        AlertDialog.Builder builder = DialogManager.newBuilder(context);
        builder.setCancelable(false);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ok, null);
        builder.setNegativeButton(cancel, onClickListener);
        dialog = builder.show();
    }

    /**
     * Returns the current dialog, which may be null.
     */
    public Dialog getDialog() {
        return dialog;
    }

}
