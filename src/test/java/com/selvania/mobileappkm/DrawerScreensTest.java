/*
 * Opens screens from the main screen's drawer and checks them: the default paper size choice in
 * settings, the help page picked by locale, and the version and license notices on the about
 * screen. Each screen is reached by accepting the launch steps, clicking the drawer row and
 * building the activity from the intent that the click started.
 */
package com.selvania.mobileappkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.SplashScreen.LaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private static <T extends Activity> T openFromDrawer(int row, Class<T> screen) {
        MainActivity main = LaunchTest.acceptAndOpenMain();
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The click must start exactly the expected screen, or the test stops before building it.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void choosePaperSize(Activity settings, int radio) {
        settings.findViewById(R.id.Settings_Default_Paper_Size_Ly).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radio).performClick();
        // Picking a radio button must close the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void settingsChangesTheDefaultPaperSize() {
        Activity_Settings settings = openFromDrawer(R.id.draw_settings_Ly, Activity_Settings.class);
        TextView label = settings.findViewById(R.id.Settings_Default_Paper_Size_tv);
        assertEquals("A4", label.getText().toString());

        choosePaperSize(settings, R.id.dialog_default_paper_size_radio_2);
        assertEquals("Letter", label.getText().toString());
        // Letter is stored as 1 and A4 as 0, and the default of -1 makes a missing value fail.
        assertEquals(1, Model_GlobalVariable.Read_Int_spEditor(settings, "KM Default Paper Size Value", -1));
        // A new instance must read the stored value, not just show the label that was changed in
        // place.
        Activity again = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        assertEquals("Letter", ((TextView) again.findViewById(R.id.Settings_Default_Paper_Size_tv)).getText().toString());

        choosePaperSize(settings, R.id.dialog_default_paper_size_radio_1);
        assertEquals("A4", label.getText().toString());
        assertEquals(0, Model_GlobalVariable.Read_Int_spEditor(settings, "KM Default Paper Size Value", -1));
    }

    @Test
    public void helpLoadsThePageOfTheLocale() throws Exception {
        Activity_Help help = openFromDrawer(R.id.draw_help_Ly, Activity_Help.class);
        assertEquals("file:///android_asset/en.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());

        String[][] pages = {{"de", "de"}, {"fr", "fr"}, {"es", "es"}, {"it", "it"}, {"ko", "ko"},
                {"zh-rTW", "zh-TW"}, {"zh-rCN", "zh-CN"}, {"ja", "en"}};
        for (String[] page : pages) {
            // setQualifiers changes the configuration only for activities built after it, so a new
            // help screen is built each round.
            RuntimeEnvironment.setQualifiers(page[0]);
            help = Robolectric.buildActivity(Activity_Help.class).setup().get();
            String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + page[1] + ".html", url);
            try (InputStream asset = help.getAssets().open(page[1] + ".html")) {
                // The asset must exist and its first byte must be above zero, so an empty file
                // fails.
                assertTrue(asset.read() > 0);
            }
        }
    }

    @Test
    public void aboutShowsVersionAndLegalNotices() {
        Activity_About about = openFromDrawer(R.id.draw_info_Ly, Activity_About.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.Info_Ver)).getText().toString());
        int[] notices = {R.id.legal_info_3_tv, R.id.legal_info_4_tv, R.id.legal_info_5_tv, R.id.legal_info_6_tv, R.id.legal_info_7_tv};
        // notices and components pair by index, and each notice text must name its component and
        // contain "License".
        String[] components = {"Glide", "ZXing Android Embedded", "TouchImageView", "SNMP4J", "Khmer"};
        for (int i = 0; i < notices.length; i++) {
            String text = ((TextView) about.findViewById(notices[i])).getText().toString();
            assertTrue(text, text.contains(components[i]) && text.contains("License"));
        }
    }
}
