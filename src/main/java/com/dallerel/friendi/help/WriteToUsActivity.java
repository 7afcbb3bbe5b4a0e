/*
 * Collects a support message with a category, contact email, subject and body, and sends it when
 * the toolbar's send action is tapped. onCreate makes each TextInputLayout clear its error as soon
 * as its text changes. It also fills the category spinner with an adapter that hides the array's
 * last entry, so that entry can stand for "nothing chosen". sendMessage checks the fields in a
 * fixed order and stops at the first failure, so each tap sets at most one new error. On success
 * the form is reset through clearAll and a message dialog is shown; a failure goes to the loading
 * dialog's connection error.
 */
package com.dallerel.friendi.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.android.schedulers.AndroidSchedulers;

public class WriteToUsActivity extends BaseActivity {

    //region Views

    private EditText subjectEditText;
    private TextInputLayout subjectInputLayout;
    private EditText bodyEditText;
    private TextInputLayout bodyInputLayout;
    private EditText emailEditText;
    private TextInputLayout emailInputLayout;
    private Spinner categorySpinner;

    //endregion Views

    //region Methods

    public static void start(Context context) {
        Intent intent = new Intent(context, WriteToUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_write_to_us);
        initToolbar();

        categorySpinner = findViewById(R.id.categorySpinner);
        // Must run after the spinner field is assigned, since setAdapter uses it.
        setAdapter();

        subjectInputLayout = findView(R.id.subjectInputTextLayout);
        subjectEditText = subjectInputLayout.getEditText();
        observeInputLayout(subjectInputLayout);

        bodyInputLayout = findView(R.id.bodyInputTextLayout);
        bodyEditText = bodyInputLayout.getEditText();
        observeInputLayout(bodyInputLayout);

        emailInputLayout = findView(R.id.emailInputTextLayout);
        emailEditText = emailInputLayout.getEditText();
        observeInputLayout(emailInputLayout);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.scr_9_3_header);
    }

    private void setAdapter() {
        CategoryAdapter adapter = new CategoryAdapter(this);
        categorySpinner.setAdapter(adapter);
        // Selecting index getCount() picks the hidden last entry, the placeholder: with five
        // strings in the array the adapter reports four items, so selection 4 is the placeholder.
        categorySpinner.setSelection(adapter.getCount());
    }

    private void clearAll() {
        // A fresh adapter also puts the spinner back on the placeholder.
        setAdapter();
        subjectInputLayout.getEditText().requestFocus();
        // Clearing the text fires the text-change observers from observeInputLayout, which also
        // remove any error left on the layout.
        clearInputLayout(subjectInputLayout);
        clearInputLayout(bodyInputLayout);
        clearInputLayout(emailInputLayout);
    }

    private void clearInputLayout(TextInputLayout inputLayout) {
        inputLayout.getEditText().setText(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            sendMessage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_help_write_to_us, menu);
        return true;
    }

    private void sendMessage() {

        int categoryPosition = categorySpinner.getSelectedItemPosition();
        // A position equal to the adapter count means the placeholder is still selected.
        if (categoryPosition == categorySpinner.getCount()) {
            Toast.makeText(this, R.string.select_category, Toast.LENGTH_SHORT).show();
            return;
        }

        String email = emailEditText.getText().toString();
        // The checks run as category, email, subject, then body, and each returns early, so a bad
        // email hides any problem with the subject or body until the next tap.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInputLayout.setError(getString(R.string.scr_9_3_1_hint_invalid_email));
            return;
        }

        String subject = subjectEditText.getText().toString();
        if (TextUtils.isEmpty(subject.trim())) {
            subjectInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }

        String body = bodyEditText.getText().toString();
        if (TextUtils.isEmpty(body.trim())) {
            bodyInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(this);
        // The request starts only once showLoading emits; categoryPosition + 1 makes the category
        // 1-based, so the first visible entry is sent as 1.
        loadingDialog.showLoading()
            .switchMap(__ -> NetworkManager.instance.api.writeToUs(categoryPosition + 1, subject, body, email))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(__ -> {
                clearAll();
                loadingDialog.showMessage(R.string.general_success, R.string.scr_9_3_1_message_dialog);
            }, loadingDialog::showConnectionError);
    }

    private void observeInputLayout(TextInputLayout inputLayout) {
        // Subscribed once per layout from onCreate; any edit clears that layout's error, so an
        // error stays only until the user types.
        RxTextView.textChanges(inputLayout.getEditText())
            .subscribe(__ -> inputLayout.setError(null));
    }

    //endregion Methods

    private class CategoryAdapter extends ArrayAdapter<String> {

        CategoryAdapter(Context context) {
            // The platform dropdown row layout is used for the rows, with the text bound to
            // android.R.id.text1.
            super(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1,
                context.getResources().getStringArray(R.array.scr_9_3_subject));
        }

        // The last entry of the array is the placeholder shown when nothing is selected
        @Override
        public int getCount() {
            int count = super.getCount();
            // The guard keeps an empty array at zero rather than -1.
            return count > 0 ? count - 1 : count;
        }
    }

}
