package com.dallerel.friendi.home.friendi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.friendi.Screens;
import com.dallerel.friendi.network.NetworkManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the subscriber screens' tests share: a logged-in user, dialogs, popup menus and started screens. */
public final class Subscriber {

    private Subscriber() {}

    /** Waits for a shown app dialog (not the loading one) whose texts hold text, and gives it. */
    public static AlertDialog dialogWith(String text) {
        Screens.waitUntil("a dialog with " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && String.join("|", texts(d)).contains(text);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static List<String> texts(Dialog dialog) {
        return Screens.texts(dialog.getWindow().getDecorView());
    }

    /** Taps the item titled title in the popup menu the last tap opened. */
    public static void choose(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = listIn(popup.getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.contentEquals(((MenuItem) adapter.getItem(i)).getTitle())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        fail("no menu item " + title);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for the retry button a failed load shows in this LoadingLayout; then, the network back
     * (a stand-in anew on the stopped one's port, where the number logs in again), taps it.
     */
    public static OperatorBackend retryBackOnline(View loadingLayout, String number) {
        OperatorBackend[] backend = new OperatorBackend[1];
        Screens.retryWhenBack(loadingLayout, () -> {
            backend[0] = OperatorBackend.start(Uri.parse(NetworkManager.API_URL).getPort());
            Screens.logIn(number);
        });
        return backend[0];
    }

    /** Waits until the activity has started a screen of that class, passing over others, and gives its intent. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        Screens.waitUntil(screen.getSimpleName() + " to start", () -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
