/*
 * Tests the per-printer settings screen, which opens for one history entry and saves its
 * Authentication and Print tabs when the user leaves by the toolbar or the back key. The helpers
 * put entries in history and read them back from the Model_History database, type into fields,
 * open choice dialogs and read shared preferences. Each test changes controls through the UI. It
 * then checks the stored Model_Device record and, where the screen reports back to the list, the
 * preferences of the applied device.
 */
package com.selvania.mobileappkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.Model.Model_History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private static int inHistory(String ip, String name) {
        Host.addToHistory(ip, name, "online");
        // Returns the database id of the first entry that history() lists after the insert.
        return Host.history().get(0).getDBID();
    }

    private static Model_Device stored(int id) {
        // The database is opened only for this one read and closed again, so each check sees
        // whatever the screen has written by then.
        Model_History history = new Model_History(Host.context());
        history.db_open();
        Model_Device dev = history.db_getEntryByID(id);
        history.db_close();
        return dev;
    }

    private static Activity open(int id) {
        Intent intent = new Intent(Host.context(), Activity_DeviceSettings.class).putExtra("BUNDLE_DEVICE_INDEX", id);
        return Robolectric.buildActivity(Activity_DeviceSettings.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean shown(Activity a, int id) {
        // isShown is true only if the view and all its parents are visible, so it catches a layout
        // that its toggle has hidden.
        return a.findViewById(id).isShown();
    }

    /** Opens a choice dialog from its row and picks a radio button (or the dialog's cancel button). */
    private static void choose(Activity a, int row, int button) {
        a.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // A choice must close its dialog. The cancel button is passed the same way, which lets a
        // test check that cancelling changes nothing.
        assertFalse(dialog.isShowing());
    }

    private static void leave(Activity a) {
        Toolbar toolbar = a.findViewById(R.id.tb_devicesettings_toolbar);
        // The navigation button is an ImageButton child of the toolbar, so clicking every such
        // child presses it without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(a.isFinishing());
    }

    private static String pref(String key) {
        return Model_GlobalVariable.Read_String_spEditor(Host.context(), key, null);
    }

    private static boolean flag(String key) {
        return Model_GlobalVariable.Read_Bool_spEditor(Host.context(), key, false);
    }

    @Test
    public void changesMadeInBothTabsAreSavedOnLeavingAndBecomeTheCurrentSetting() {
        inHistory("127.0.0.2", "Other");
        int id = inHistory("127.0.0.1", "First");
        Activity list = Fixtures.selectPrinter();
        // Tapping the info icon of row 1 applies that row's printer and starts the settings
        // screen.
        Host.row(list.findViewById(R.id.rv_device_history_list), 1).findViewById(R.id.iv_printer_info).performClick();
        assertEquals("127.0.0.1", pref("APPLY_DEVICE_IP"));
        Intent next = shadowOf(list).getNextStartedActivity();
        // The screen is started with id - 1, not id, and the record checked at the end is the one
        // stored under id - 1.
        assertEquals(id - 1, next.getIntExtra("BUNDLE_DEVICE_INDEX", -1));

        Activity screen = Robolectric.buildActivity(Activity_DeviceSettings.class, next).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tl_devicesettings_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Authentication", tabs.getTabAt(0).getText().toString());
        assertEquals("Print", tabs.getTabAt(1).getText().toString());

        // The department field stays hidden until account tracking is switched on.
        assertFalse(shown(screen, R.id.printsettings_department_name_Ly));
        screen.findViewById(R.id.printsettings_account_track_toggle_button).performClick();
        assertTrue(shown(screen, R.id.printsettings_department_name_Ly));
        type(screen, R.id.printsettings_department_name_EditText, "1234");
        // Switches to the Print tab; the value typed on the first tab must survive the tab change
        // in order to be saved.
        tabs.getTabAt(1).select();

        choose(screen, R.id.printsettings_printtype_Ly, R.id.dialog_print_type_radio_2);
        assertEquals("2-sided", ((TextView) screen.findViewById(R.id.printsettings_printtype_value_Tv)).getText().toString());
        screen.findViewById(R.id.printsettings_page_range_toggle_button).performClick();
        assertTrue(shown(screen, R.id.printsettings_page_range_Ly));
        type(screen, R.id.printsettings_from_page_edittext, "2");
        type(screen, R.id.printsettings_to_page_edittext, "5");
        choose(screen, R.id.printsettings_output_method_Ly, R.id.dialog_output_method_radio_2);
        assertEquals("Secure print", ((TextView) screen.findViewById(R.id.printsettings_output_method_value)).getText().toString());
        // Choosing secure print makes the password field appear.
        assertTrue(shown(screen, R.id.printsettings_password_Ly));
        type(screen, R.id.printsettings_password_EditText, "4321");
        screen.findViewById(R.id.printsettings_sort_toggle_button).performClick();
        leave(screen);

        // Passes the settings screen's result back to the list screen, which then writes the
        // applied device and its options to the preferences checked below.
        shadowOf(list).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Other", pref("APPLY_DEVICE_NAME"));
        assertEquals("127.0.0.2", pref("APPLY_DEVICE_IP"));
        assertTrue(flag("KM Account Track Option"));
        assertEquals("1234", pref("KM Account Track Value"));
        // The second print type radio is stored as 1.
        assertEquals(1, Model_GlobalVariable.Read_Int_spEditor(Host.context(), "KM Print Type Value", 0));
        assertTrue(flag("KM Page Range Option"));
        assertEquals("2", pref("KM Page Range Start Value"));
        assertEquals("5", pref("KM Page Range End Value"));
        assertTrue(flag("KM Secure Print Option"));
        assertEquals("4321", pref("KM Secure Print Value"));
        // Reading with a default of true means the assertion proves that false was actually stored
        // after the sort toggle was switched off.
        assertFalse(Model_GlobalVariable.Read_Bool_spEditor(Host.context(), "KM Sort Option", true));
        Model_Device saved = stored(id - 1);
        assertTrue(saved.getDepCodeEnable() && saved.getDuplexPrintEnable() && saved.getPageRangeEnable() && saved.getSecurePrintEnable());
        assertFalse(saved.getCollateEnable());
        assertEquals("4321", saved.getSecurePrintCode());
    }

    @Test
    public void pageRangeIsClampedWhenSavedAlsoByTheBackKey() {
        int id = inHistory("127.0.0.1", "First");
        // Each case is {typed from, typed to, saved start, saved end}. Empty fields give 1 and
        // 9999, values outside 1..9999 are pulled into that range and an end of 0 becomes 9999. A
        // start above the end is lowered to the end, so typing 50 and 20 saves 20-20.
        String[][] cases = {
                {"", "", "1", "9999"},
                {"0", "12345", "1", "9999"},
                {"50", "20", "20", "20"},
                {"7", "0", "7", "9999"},
                {"123456", "20000", "9999", "9999"},
                {"3", "8", "3", "8"},
        };
        for (String[] c : cases) {
            Activity screen = open(id);
            type(screen, R.id.printsettings_from_page_edittext, c[0]);
            type(screen, R.id.printsettings_to_page_edittext, c[1]);
            // onKeyDown must report the back key as handled and save the settings just as leaving
            // by the toolbar does.
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra("DEVICESETTINGS_ID", -1));
            Model_Device saved = stored(id);
            // The typed pair serves as the failure message, so a failing case names its own input.
            assertEquals(c[0] + "-" + c[1], c[2] + "-" + c[3], saved.getPageRangeStart() + "-" + saved.getPageRangeEnd());
        }
    }

    @Test
    public void editsAfterTheScreenIsRecreatedAreSavedAndAScreenWithoutEntryLeavesByBack() {
        int id = inHistory("127.0.0.1", "First");
        Intent intent = new Intent(Host.context(), Activity_DeviceSettings.class).putExtra("BUNDLE_DEVICE_INDEX", id);
        // recreate destroys and rebuilds the activity, so the field edited next belongs to
        // restored fragments, which the pager adapter puts back in its list.
        Activity screen = Robolectric.buildActivity(Activity_DeviceSettings.class, intent).setup().recreate().get();
        type(screen, R.id.printsettings_password_EditText, "2468");
        leave(screen);
        assertEquals("2468", stored(id).getSecurePrintCode());

        // -1 matches no entry; the back key must still finish the screen and return -1 as the id.
        screen = open(-1);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());
        assertEquals(-1, shadowOf(screen).getResultIntent().getIntExtra("DEVICESETTINGS_ID", 0));
    }

    @Test
    public void restoreSetsTheDefaultsAndCancelledChoicesChangeNothing() {
        int id = inHistory("127.0.0.1", "First");
        Activity screen = open(id);
        screen.findViewById(R.id.printsettings_account_track_toggle_button).performClick();
        choose(screen, R.id.printsettings_printtype_Ly, R.id.dialog_print_type_radio_2);
        choose(screen, R.id.printsettings_output_method_Ly, R.id.dialog_output_method_radio_2);
        type(screen, R.id.printsettings_password_EditText, "9");
        screen.findViewById(R.id.printsettings_page_range_toggle_button).performClick();
        screen.findViewById(R.id.printsettings_sort_toggle_button).performClick();
        leave(screen);

        screen = open(id);
        // Reopening shows the department field, so the toggle saved on leaving is loaded again.
        assertTrue(shown(screen, R.id.printsettings_department_name_Ly));
        choose(screen, R.id.printsettings_output_method_Ly, R.id.cancel_button);
        choose(screen, R.id.printsettings_printtype_Ly, R.id.cancel_button);
        assertEquals("2-sided", ((TextView) screen.findViewById(R.id.printsettings_printtype_value_Tv)).getText().toString());
        // Cancelling both dialogs leaves the print type and the password as they were saved.
        assertEquals("9", ((EditText) screen.findViewById(R.id.printsettings_password_EditText)).getText().toString());
        choose(screen, R.id.printsettings_restore_button_Ly, R.id.cancel_button);
        // Cancelling restore leaves the stored record untouched.
        assertTrue(stored(id).getSecurePrintEnable());

        // Confirming restore writes the defaults at once, without leaving the screen, and resets
        // the views: collate on, code empty, 1-sided and the from page 1.
        choose(screen, R.id.printsettings_restore_button_Ly, R.id.ok_button);
        Model_Device saved = stored(id);
        assertFalse(saved.getDepCodeEnable() || saved.getDuplexPrintEnable() || saved.getPageRangeEnable() || saved.getSecurePrintEnable());
        assertTrue(saved.getCollateEnable());
        assertEquals("", saved.getSecurePrintCode());
        assertFalse(shown(screen, R.id.printsettings_department_name_Ly));
        assertFalse(shown(screen, R.id.printsettings_password_Ly));
        assertFalse(shown(screen, R.id.printsettings_page_range_Ly));
        assertTrue(((ToggleButton) screen.findViewById(R.id.printsettings_sort_toggle_button)).isChecked());
        assertEquals("1-sided", ((TextView) screen.findViewById(R.id.printsettings_printtype_value_Tv)).getText().toString());
        assertEquals("1", ((EditText) screen.findViewById(R.id.printsettings_from_page_edittext)).getText().toString());
    }
}
