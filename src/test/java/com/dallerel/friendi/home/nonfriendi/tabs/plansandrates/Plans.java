/*
 * Static helpers shared by the plans-and-rates tests: they read the balance straight from the API,
 * search the fragment tree and the view tree for a tab's fragment or a bundle card, press buttons
 * on the latest alert dialog, force the two tab flags by swapping the remote-config singleton, and
 * register a dialer for tel: intents. The waiting helpers poll through Screens.waitUntil, so
 * callers get a fragment, card or dialog text only once the UI has caught up. tabFlags changes
 * process-wide state, so a test that sets it must reset it with tabFlags(null, null) afterwards.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dallerel.friendi.Screens;
import com.dallerel.friendi.network.NetworkManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

/** What the plans-and-rates tests share: logging in, finding a tab's fragment, pressing dialog buttons. */
final class Plans {

    private Plans() {}

    /**
     * Blocks on the first emission of the balance call, so the value is what the server holds
     * rather than what the screen shows; tests compare both after a purchase.
     */
    static String balance() {
        return NetworkManager.instance.api.getBalance().toBlocking().first().getData().getRemainingBalance();
    }

    /** The first fragment of the class anywhere under the activity, once its view exists. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The one-element array lets the lambda keep the match, since a captured local must be
        // effectively final; the search reruns on each poll until a fragment with a view turns up.
        Fragment[] found = new Fragment[1];
        Screens.waitUntil(type.getSimpleName(), () -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    /**
     * Depth-first: a matching fragment counts only once its view exists, otherwise the search
     * descends into the child fragments of added fragments, skipping fragments that are not added.
     */
    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Waits for a shown dialog whose texts contain the text, then presses its button (BUTTON_POSITIVE...). */
    static String press(String text, int button) {
        // Reading the texts again right after the wait gives the caller what the dialog said
        // before the click below dismisses it.
        Screens.waitUntil("a dialog with " + text, () -> Screens.dialogTexts().toString().contains(text));
        String texts = Screens.dialogTexts().toString();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Waiting for the close keeps a following press from matching this same dialog, for
        // example two presses of "Success" in a row.
        Screens.waitUntil("the dialog to close", () -> !dialog.isShowing());
        return texts;
    }

    static String press(String text) {
        return press(text, DialogInterface.BUTTON_POSITIVE);
    }

    /** Remote config answering the two tab flags as given (null: restore the app's own). */
    static void tabFlags(Boolean allInOne, Boolean sms) throws Exception {
        // Reflection sets the private static instance field, so whoever reads the singleton sees
        // this subclass; passing null for allInOne puts null back into the field.
        Field field = FirebaseRemoteConfig.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, allInOne == null ? null : new FirebaseRemoteConfig() {
            @Override
            public boolean getBoolean(String key) {
                // Only the two tab keys come from the arguments, for example tabFlags(true, false)
                // answers tab_all_in_one true and tab_sms false, and every other key goes to the
                // normal lookup; sms is unboxed here, so it must be non-null whenever allInOne is.
                return key.equals("tab_all_in_one") ? allInOne : key.equals("tab_sms") ? sms : super.getBoolean(key);
            }
        });
    }

    /** A phone app that takes ACTION_DIAL tel: intents, as a device has. */
    static void dialerInstalled() throws Exception {
        // Adds a dialer activity with a default-category ACTION_DIAL filter for the tel scheme to
        // the shadow package manager, so dial intents resolve to an activity.
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        packages.addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        packages.addIntentFilterForActivity(dialer, filter);
    }

    static View card(View list, String title) {
        // Checks the list's texts first so the recursive walk runs only when the title is
        // somewhere under the list; null means not yet, which callers poll on.
        return Screens.texts(list).contains(title) ? find(list, title) : null;
    }

    /**
     * Returns the first PlansDataChildView, depth-first, whose texts contain the title as a whole
     * element, so a card matches only on its exact title text.
     */
    private static View find(View view, String title) {
        if (view instanceof com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.widget.PlansDataChildView
                && Screens.texts(view).contains(title)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
