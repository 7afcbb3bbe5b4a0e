/*
 * Hosts the login flow in one content frame. It starts with a login form prefilled from an
 * optional phone extra, and it lets a wizard fragment in that frame handle the back button before
 * the default behaviour runs.
 */
package com.dallerel.friendi.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.login.friendi.wizard.LoginWizardFragment;

public class LoginActivity extends BaseActivity {

    public static void start(Context context, String phone) {
        Intent starter = new Intent(context, LoginActivity.class);
        // May be null, as when the language picker opens login; the login form then leaves the
        // field empty.
        starter.putExtra("phone", phone);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FriendiApp.isPromoChecked = false;
        String preFilledPhoneNumber = getIntent().getStringExtra("phone");
        setContentView(R.layout.activity_login);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentFrame, LoginFragment.newInstance(preFilledPhoneNumber))
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment instanceof LoginWizardFragment) {
            // A true result means the wizard moved back a step itself, so the default back
            // handling is skipped.
            if (((LoginWizardFragment) fragment).goBack())
                return;
        }
        super.onBackPressed();
    }
}
