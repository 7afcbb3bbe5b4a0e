/*
 * Shows the terms and conditions from a bundled HTML asset chosen by the saved app language, under
 * a toolbar with an up arrow. Any menu action closes the screen.
 */
package com.dallerel.friendi.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.ContentWebView;

public class TermsAndConditionsActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, TermsAndConditionsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        initToolbar();
        loadContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, just finishes the activity.
        finish();
        return true;
    }

    private void loadContent() {
        ContentWebView termAndConditionsWebView = findViewById(R.id.contentWebView);

        String termsUrl = "";
        // The language is compared case-insensitively. Only "ar", "bn" and "hi" have their own
        // files, so another code such as "fr" falls through to English.
        if ("ar".equalsIgnoreCase(LanguageSetting.getLanguage(this).getLanguage())) {
            termsUrl = "file:///android_asset/terms/ar/terms.html";
        } else if ("bn".equalsIgnoreCase(LanguageSetting.getLanguage(this).getLanguage())) {
            termsUrl = "file:///android_asset/terms/bn/terms.html";
        } else if ("hi".equalsIgnoreCase(LanguageSetting.getLanguage(this).getLanguage())) {
            termsUrl = "file:///android_asset/terms/hi/terms.html";
        } else {
            termsUrl = "file:///android_asset/terms/en/terms.html";
        }

        termAndConditionsWebView.loadUrl(termsUrl);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just set the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.scr_11_1_label_terms);
    }

}
