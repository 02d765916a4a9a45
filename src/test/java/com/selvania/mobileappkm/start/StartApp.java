/*
 * Walks the app from the splash screen through each screen it starts by itself, saving a PNG of
 * each to target/screens/ named by its order and activity class. On the agreement page it clicks
 * Accept to go on, and the walk stops at the first screen that starts nothing.
 */
package com.selvania.mobileappkm.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selvania.mobileappkm.Host;
import com.selvania.mobileappkm.R;
import com.selvania.mobileappkm.SplashScreen.Activity_SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host from the launcher activity and writes a PNG of each screen it
 * reaches to target/screens/. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void snap(Activity activity, int n) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size. The quality argument of 100 does not matter
        // for lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity_SplashScreen.class).setup().get();
        snap(activity, 1);
        Host.idleFor(2000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Numbering starts at 2 because the splash was snapshot 1. Each target class is loaded by
        // the name in the started intent.
        for (int n = 2; next != null; n++) {
            @SuppressWarnings("unchecked")
            Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(screen, next).setup().get();
            Host.idleFor(500);
            snap(activity, n);
            // The user accepts the licence agreement on its page.
            View accept = activity.findViewById(R.id.License_Agreement_button_Ly);
            // findViewById returns null on screens without the Accept button.
            if (accept != null) accept.performClick();
            next = shadowOf(activity).getNextStartedActivity();
        }
    }
}
