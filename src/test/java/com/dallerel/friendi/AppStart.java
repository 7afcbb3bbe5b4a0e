package com.dallerel.friendi;

import android.app.Activity;
import android.content.Intent;

import com.dallerel.friendi.languageselector.LanguageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.OperatorBackend;

/**
 * Starts the app under Robolectric from its launcher activity, through FriendiApp as the manifest
 * declares it, against the operator backend stand-in on 127.0.0.1; prints the texts the screen
 * shows and writes target/start.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        OperatorBackend backend = Screens.startBackend();
        System.out.println("[start] operator backend stand-in on " + backend.baseUrl());
        Intent launch = Screens.context().getPackageManager().getLaunchIntentForPackage(Screens.context().getPackageName());
        Activity activity = Robolectric.buildActivity(LanguageSelectorActivity.class, launch).setup().visible().get();
        Screens.waitUntil("the first screen", () -> activity.findViewById(R.id.languageEnglishButton) != null
                || Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("[start] routed to " + next.getComponent().getClassName());
        }
        System.out.println("[start] screen texts: " + Screens.texts(activity.getWindow().getDecorView()));
        Screens.screenshot(activity, "target/start.png");
        System.out.println("[start] screenshot: target/start.png");
        backend.stop();
    }
}
