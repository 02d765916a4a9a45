/*
 * Drives the launcher splash screen through the licence agreement to MainActivity and checks what
 * each step opens. Acceptance is stored in the KM License Agreement Value preference. launch()
 * leads to the agreement while that preference is unset and straight to MainActivity once it is
 * set, which the first test checks by launching twice. Other tests use launch() and
 * acceptAndOpenMain() as their way into the main screen.
 */
package com.selvania.mobileappkm.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.webkit.WebView;

import com.selvania.mobileappkm.Activity_About;
import com.selvania.mobileappkm.Activity_Help;
import com.selvania.mobileappkm.Activity_Images;
import com.selvania.mobileappkm.Activity_License_Agreement;
import com.selvania.mobileappkm.Activity_SelectPrinter;
import com.selvania.mobileappkm.Activity_Settings;
import com.selvania.mobileappkm.Activity_StoredDocuments;
import com.selvania.mobileappkm.Host;
import com.selvania.mobileappkm.MainActivity;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the launcher activity and returns the screen it leads to after the splash delay. */
    static Intent launch() {
        Activity splash = Robolectric.buildActivity(Activity_SplashScreen.class).setup().get();
        // Two seconds of idle time carry the splash past its delay. The splash must then have
        // finished itself, and the returned intent is the one it started.
        Host.idleFor(2000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Opens the main screen as a user does on first launch: splash, then Accept. */
    public static MainActivity acceptAndOpenMain() {
        Intent next = launch();
        Activity eula = Robolectric.buildActivity(Activity_License_Agreement.class, next).setup().get();
        // The click stores the agreement flag, as the first test checks, and starts MainActivity.
        // The assert confirms the target before it is built.
        eula.findViewById(R.id.License_Agreement_button_Ly).performClick();
        Intent main = shadowOf(eula).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void firstLaunchShowsAgreementThenMainAndNextLaunchGoesStraightToMain() {
        Intent next = launch();
        assertEquals(Activity_License_Agreement.class.getName(), next.getComponent().getClassName());
        Activity eula = Robolectric.buildActivity(Activity_License_Agreement.class, next).setup().get();
        WebView page = eula.findViewById(R.id.eula_info_webview);
        // With the default locale the English asset page is loaded, whereas the zh-rTW test
        // expects the zh-tw page.
        assertEquals("file:///android_asset/eula.en.directive.html", shadowOf(page).getLastLoadedUrl());
        // Showing the page alone does not set the flag; only the click below does.
        assertFalse(Model_GlobalVariable.Read_Bool_spEditor(eula, "KM License Agreement Value", false));

        eula.findViewById(R.id.License_Agreement_button_Ly).performClick();
        assertTrue(Model_GlobalVariable.Read_Bool_spEditor(eula, "KM License Agreement Value", false));
        Intent main = shadowOf(eula).getNextStartedActivity();
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        DrawerLayout drawer = mainActivity.findViewById(R.id.main_drawer_layout);
        Toolbar toolbar = mainActivity.findViewById(R.id.tb_main_toolbar);
        // Every ImageButton on the toolbar is clicked, and these include the navigation button
        // that opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The canvas takes the drawer's laid-out size. Drawing the whole window into it for 20
        // frames of 50 ms gives the drawer's opening a full second before its visibility is
        // checked.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                drawer.getWidth(), drawer.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            Host.idleFor(50);
            mainActivity.getWindow().getDecorView().draw(screen);
        }
        assertTrue(drawer.isDrawerVisible(Gravity.START));

        // The flag set by Accept persists, so a second launch skips the agreement.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void agreementPageFollowsTheLocale() {
        Activity eula = Robolectric.buildActivity(Activity_License_Agreement.class, launch()).setup().get();
        WebView page = eula.findViewById(R.id.eula_info_webview);
        assertEquals("file:///android_asset/eula.zh-tw.directive.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void everyScreenOfMainAndDrawerOpens() {
        // Storage permissions are granted before the main screen opens, and each opened screen is
        // then expected not to finish itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = acceptAndOpenMain();
        // rows and screens are parallel arrays, so a click on rows[i] must start screens[i]. The
        // printer row and the drawer's select-and-add row both lead to Activity_SelectPrinter.
        int[] rows = {R.id.Main_Image_Ly, R.id.Main_Stored_Document_Ly, R.id.Main_Printer_Ly,
                R.id.draw_select_and_add_printer_Ly, R.id.draw_settings_Ly, R.id.draw_help_Ly, R.id.draw_info_Ly};
        Class<?>[] screens = {Activity_Images.class, Activity_StoredDocuments.class, Activity_SelectPrinter.class,
                Activity_SelectPrinter.class, Activity_Settings.class, Activity_Help.class, Activity_About.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // started by its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], next).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
