package com.dallerel.friendi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.network.payfort.PayFortNetwork;

import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.OperatorBackend;

import static org.junit.Assert.fail;

/** What the tests share: the backend stand-in the app talks to, waiting for its answers, and reading screens. */
public final class Screens {

    private Screens() {}

    /** Starts a fresh stand-in on a free port and points the app's network at it, as NetworkManager describes. */
    public static OperatorBackend startBackend() {
        OperatorBackend backend = OperatorBackend.start(0);
        PayFortNetwork.BASE_URL = backend.baseUrl() + "payfort/";
        pointAt(backend.baseUrl());
        return backend;
    }

    /** Points the app's network at this address; under the stand-in's missing/ every call is answered 404. */
    public static void pointAt(String url) {
        NetworkManager.API_URL = url;
        NetworkManager.instance.buildNetwork(RuntimeEnvironment.getApplication());
    }

    /** Starts a stand-in, as startBackend does, on a copy of the seed whose business config asks for this minimum app version. */
    public static OperatorBackend startBackendRequiring(String minAppVersion) throws Exception {
        return startBackendOnSeed("\"min_app_version\": \"13.0.0\"", "\"min_app_version\": \"" + minAppVersion + "\"");
    }

    /** Starts a stand-in, as startBackend does, on a copy of the seed with this text replaced. */
    public static OperatorBackend startBackendOnSeed(String text, String replacement) throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        Files.write(seed, json.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.seed", seed.toString());
        try {
            return startBackend();
        } finally {
            System.clearProperty("backend.seed");
        }
    }

    /**
     * A new install: no language chosen, no one logged in. UserManager keeps in a static field the
     * preferences of the app it was first made with (an earlier test's), so it is made anew on this test's app.
     */
    public static void newInstall() throws Exception {
        Field manager = UserManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        UserManager.init(context());
        UserManager.get().saveLoginResponse(null);
    }

    /** Logs the number in through the app's own call and keeps the answer, as the picker and login screens do. */
    public static void logIn(String number) {
        UserManager.get().selectedLang("en");
        UserManager.get().saveLoginResponse(NetworkManager.instance.api.login(number, "").toBlocking().first());
    }

    /** Runs the main looper until the condition holds; network answers arrive on other threads meanwhile. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the latest dialog while it shows, else an empty list. */
    public static List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** Taps the shown view under root that reads the text (e.g. a retry button), as a user would. */
    public static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                view.performClick();
                return;
            }
        }
        fail("nothing shown reads " + text);
    }

    /** Waits for the retry button a failed load shows under root, brings the network back, then taps it. */
    public static void retryWhenBack(View root, Runnable back) {
        String retry = root.getContext().getString(com.dallerel.friendi.R.string.loading_layout_retry);
        waitUntil("the retry button", () -> texts(root).contains(retry));
        back.run();
        tap(root, retry);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
