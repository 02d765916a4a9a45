package com.selvania.mobileappkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.SplashScreen.LaunchTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrinterStatusTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        Host.wifiConnected();
        printer = Host.idlePrinter(tmp.newFolder());
        // Seeding the entry as offline means every online value seen later was written after a
        // reply from the agent.
        Host.addToHistory("127.0.0.1", Host.PRINTER_NAME, "offline");
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    private static String historyStatus() {
        return Model_GlobalVariable.getPrinterInHistoryListByIP(Host.context(), "127.0.0.1").getStatus();
    }

    /**
     * The applied printer's status lives in the APPLY_DEVICE_STATUS preference, apart from the
     * history entry, and both are asserted to agree.
     */
    private static String appliedStatus() {
        return Model_GlobalVariable.Read_String_spEditor(Host.context(), "APPLY_DEVICE_STATUS", null);
    }

    private static boolean shows(Activity a, int view, int icon) {
        // getCreatedFromResId compares the resource a drawable was loaded from, not its pixels.
        return shadowOf(((ImageView) a.findViewById(view)).getDrawable()).getCreatedFromResId() == icon;
    }

    private static void awaitIcon(Activity a, int view, int icon, long ms) {
        Host.runUntil(() -> shows(a, view, icon), ms);
    }

    @Test
    public void mainScreenIconFollowsTheAppliedPrinter() throws Exception {
        printer.startAgent();
        MainActivity main = LaunchTest.acceptAndOpenMain();
        // Right after opening, the main icon matches the seeded offline record.
        assertTrue(shows(main, R.id.Main_Printer_ImageView, R.drawable.i_printer_offline));

        main.findViewById(R.id.Main_Printer_Ly).performClick();
        Activity list = Robolectric.buildActivity(Activity_SelectPrinter.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Toolbar toolbar = list.findViewById(R.id.tb_select_printer_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Tapping each ImageButton in the toolbar must finish the list screen.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(list.isFinishing());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The list is finished without running its activity transition, so main's pause and resume
        // are called directly before waiting for the online icon.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);

        awaitIcon(main, R.id.Main_Printer_ImageView, R.drawable.i_printer_online, 20000);
        assertEquals("online", appliedStatus());
        assertEquals("online", historyStatus());

        printer.stop();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        // Straight after resume the main icon already shows offline, unlike the preview below, and
        // it stays offline once the history entry turns offline.
        assertTrue(shows(main, R.id.Main_Printer_ImageView, R.drawable.i_printer_offline));
        Host.runUntil(() -> "offline".equals(historyStatus()), 30000);
        assertEquals("offline", appliedStatus());
        assertTrue(shows(main, R.id.Main_Printer_ImageView, R.drawable.i_printer_offline));
    }

    @Test
    public void previewAndPrintSettingsIconsFollowTheAppliedPrinter() throws Exception {
        // The history entry is made the current print setting directly, so both screens have a
        // printer to query without going through the list.
        Model_GlobalVariable.SetCurrentPrintSetting(Host.context(),
                Model_GlobalVariable.getPrinterInHistoryListByIP(Host.context(), "127.0.0.1"));
        printer.startAgent();
        ActivityController<Activity_Print_Preview> preview = Robolectric.buildActivity(Activity_Print_Preview.class).setup();
        ActivityController<Activity_PrintSettings> settings = Robolectric.buildActivity(Activity_PrintSettings.class).setup();

        awaitIcon(preview.get(), R.id.print_preview_Printer_ImageView, R.drawable.i_printer_online, 20000);
        awaitIcon(settings.get(), R.id.print_settings_Printer_ImageView, R.drawable.i_printer_online, 20000);
        assertEquals("online", appliedStatus());
        assertEquals("online", historyStatus());

        printer.stop();
        preview.pause().resume();
        settings.pause().resume();
        // Right after resume the preview still shows online; it turns offline only once a later
        // query fails, within 30 s.
        assertTrue(shows(preview.get(), R.id.print_preview_Printer_ImageView, R.drawable.i_printer_online));
        awaitIcon(preview.get(), R.id.print_preview_Printer_ImageView, R.drawable.i_printer_offline, 30000);
        awaitIcon(settings.get(), R.id.print_settings_Printer_ImageView, R.drawable.i_printer_offline, 30000);
        assertEquals("offline", appliedStatus());
        assertEquals("offline", historyStatus());
    }
}
