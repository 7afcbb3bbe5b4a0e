/*
 * Changes the credit transfer password. Two input fields are checked locally, then one API call
 * sends both values, and a LoadingDialog shows progress and the outcome. Each field's error clears
 * as soon as its text changes. savePassword links validation to the request, and the running
 * request is kept in changeSubscription so that onDestroy can drop it.
 */
package com.dallerel.friendi.home.friendi.transferpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CreditTransferPasswordActivity extends BaseActivity {

    private TextInputLayout oldPasswordInputLayout;
    private TextInputLayout newPasswordInputLayout;
    private Subscription changeSubscription;

    /**
     * Launches this screen from any Context with a plain explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CreditTransferPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_transfer_password);

        initToolbar();

        oldPasswordInputLayout = findView(R.id.oldPassword);
        // Any edit to the old password removes the error that savePassword set on it, so the
        // message never outlives the text it was about.
        RxTextView.textChanges(oldPasswordInputLayout.getEditText())
                .subscribe(cs -> oldPasswordInputLayout.setError(null));

        newPasswordInputLayout = findView(R.id.newPassword);
        RxTextView.textChanges(newPasswordInputLayout.getEditText())
                .subscribe(cs -> newPasswordInputLayout.setError(null));
    }

    @Override
    protected void onDestroy() {
        // A change still running ends with the screen, so its answer reaches no destroyed window.
        if (changeSubscription != null) {
            changeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initToolbar() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Checks the old password before the new one and returns at the first failure, so at most one
     * field shows an error per tap. A three-character value such as "abc" fails, and four
     * characters pass.
     */
    public void savePassword(View view) {

        if (oldPasswordInputLayout.getEditText().getText().length() < 4) {
            oldPasswordInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }

        if (newPasswordInputLayout.getEditText().getText().length() < 4) {
            newPasswordInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }

        performPasswordChange(
                oldPasswordInputLayout.getEditText().getText().toString(),
                newPasswordInputLayout.getEditText().getText().toString());
    }

    private void performPasswordChange(String oldPassword, String newPassword) {
        LoadingDialog loadingDialog = new LoadingDialog(this);

        // Starting from Observable.just(null) puts the loading call and the request in one chain.
        // The dialog opens on subscribe, the API reply is handled on the main thread, and errors
        // go to showConnectionError.
        changeSubscription = Observable.just(null)
                .doOnNext(v -> loadingDialog.showLoading())
                .switchMap(v -> NetworkManager.instance.api.changeTransferPassword(oldPassword, newPassword))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        loadingDialog.showMessage(R.string.general_success, R.string.credit_password_changed);

                        // Finishing the screen is tied to dismissing the success dialog, so the
                        // user sees the message before leaving. A failed change keeps the screen
                        // open for another try.
                        loadingDialog.getDialog().setOnDismissListener(dialog -> finish());
                    } else {
                        loadingDialog.showMessage(R.string.general_error, R.string.change_transfer_password_error);
                    }
                }, loadingDialog::showConnectionError);
    }
}
