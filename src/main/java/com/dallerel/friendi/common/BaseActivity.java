package com.dallerel.friendi.common;

import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

/**
 * Base of the app's screens. LocalizationActivity keeps the app language (setLanguage,
 * getCurrentLanguage) and applies it to the screen. The Up arrow closes the screen, since the
 * screens that show it do not handle it themselves.
 */
public abstract class BaseActivity extends LocalizationActivity {

    public <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
