/*
 * Walks the print settings screen, opened from a preview of a three-page PDF, through each
 * setting. It checks the defaults, then changes each setting through its row, toggle, dialog or
 * text field. Each time it checks both the text shown and the value stored under its
 * Model_GlobalVariable key. Text fields are committed through type, which focuses the field and
 * then sends a touch elsewhere. Finally a second, freshly built settings activity must show every
 * stored value, so the values come from the preferences and not from the first screen.
 */
package com.selvania.mobileappkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.PrinterStandIn;

/** Print settings show each setting, change it and store it under its key. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context cx = Host.context();
    private File dir;
    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        // The printer's agent answers for the whole test, and the document folder is removed in
        // tearDown.
        printer = Fixtures.printingPrinter(tmp.newFolder("jobs"));
        printer.startAgent();
        dir = Fixtures.sdcardFolder();
    }

    @After
    public void tearDown() {
        printer.stop();
        Fixtures.remove(dir);
    }

    /** Types into a field and touches the screen elsewhere, which commits what was typed. */
    private static void type(Activity_PrintSettings settings, int field, String value) {
        // Focus is asserted and also set on the shadow activity, so the later touch finds this
        // field as the current focus.
        EditText edit = settings.findViewById(field);
        assertTrue(edit.requestFocus());
        shadowOf(settings).setCurrentFocus(edit);
        edit.setText(value);
        // An ACTION_DOWN at (1, 1) with event times of 0 is the touch outside the field that makes
        // the screen store the typed text.
        settings.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static String text(Activity_PrintSettings settings, int id) {
        return Fixtures.text(settings.findViewById(android.R.id.content), id);
    }

    private static boolean on(Activity_PrintSettings settings, int toggle) {
        return ((ToggleButton) settings.findViewById(toggle)).isChecked();
    }

    private static int shown(Activity_PrintSettings settings, int row) {
        return settings.findViewById(row).getVisibility();
    }

    @Test
    public void eachSettingIsShownChangedAndStored() throws Exception {
        Fixtures.pdf(new File(dir, "q1.pdf"), 3, PDRectangle.A4, null, null, true);
        Activity_Print_Preview preview = Fixtures.previewOfDocument("q1.pdf");
        preview.findViewById(R.id.print_preview_pulldown_Ly).performClick();
        // The settings screen is reached as a user would reach it: preview, then the pull-down
        // panel, then Details.
        Fixtures.dialog().findViewById(R.id.pulldown_details_Ly).performClick();
        Activity_PrintSettings settings = Fixtures.open(Activity_PrintSettings.class, preview);

        // The applied printer's defaults.
        assertEquals("1", text(settings, R.id.printsettings_copies_value));
        // Tracking starts off, so the department row is hidden. The page range and password rows
        // are likewise hidden until their options are turned on.
        assertFalse(on(settings, R.id.printsettings_account_track_toggle_button));
        assertEquals(View.GONE, shown(settings, R.id.printsettings_department_name_Ly));
        assertEquals("1-sided", text(settings, R.id.printsettings_printtype_value_Tv));
        assertFalse(on(settings, R.id.printsettings_page_range_toggle_button));
        assertEquals(View.GONE, shown(settings, R.id.printsettings_page_range_Ly));
        assertEquals("Print", text(settings, R.id.printsettings_output_method_value));
        assertEquals(View.GONE, shown(settings, R.id.printsettings_password_Ly));
        assertTrue(on(settings, R.id.printsettings_sort_toggle_button));

        settings.findViewById(R.id.printsettings_copies_Ly).performClick();
        Dialog copies = Fixtures.dialog();
        ((NumberPicker) copies.findViewById(R.id.dialog_copise_numPicker)).setValue(5);
        copies.findViewById(R.id.ok_button).performClick();
        assertEquals("5", text(settings, R.id.printsettings_copies_value));
        assertEquals(5, Model_GlobalVariable.Read_Int_spEditor(cx, "KM Copies", 0));

        // One toggle click both shows the department row and stores the tracking option, before
        // any name is typed.
        settings.findViewById(R.id.printsettings_account_track_toggle_button).performClick();
        assertEquals(View.VISIBLE, shown(settings, R.id.printsettings_department_name_Ly));
        assertTrue(Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Account Track Option", false));
        type(settings, R.id.printsettings_department_name_EditText, "321");
        assertEquals("321", Model_GlobalVariable.Read_String_spEditor(cx, "KM Account Track Value", null));

        settings.findViewById(R.id.printsettings_printtype_Ly).performClick();
        ((RadioGroup) Fixtures.dialog().findViewById(R.id.dialog_print_type_radiogroup)).check(R.id.dialog_print_type_radio_2);
        assertEquals("2-sided", text(settings, R.id.printsettings_printtype_value_Tv));
        assertEquals(1, Model_GlobalVariable.Read_Int_spEditor(cx, "KM Print Type Value", 0));

        settings.findViewById(R.id.printsettings_page_range_toggle_button).performClick();
        assertEquals(View.VISIBLE, shown(settings, R.id.printsettings_page_range_Ly));
        assertTrue(Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Page Range Option", false));
        ((EditText) settings.findViewById(R.id.printsettings_from_page_edittext)).setText("2");
        // The from field is set without a touch of its own; the single touch after typing the to
        // field must store both. End 5 lies past the 3 pages, so 3 is stored and shown.
        type(settings, R.id.printsettings_to_page_edittext, "5");
        assertEquals("2", Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range Start Value", null));
        assertEquals("3", Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range End Value", null));
        assertEquals("3", text(settings, R.id.printsettings_to_page_edittext));

        settings.findViewById(R.id.printsettings_output_method_Ly).performClick();
        ((RadioGroup) Fixtures.dialog().findViewById(R.id.dialog_output_method_radiogroup)).check(R.id.dialog_output_method_radio_2);
        // The second output method is Secure print; choosing it shows the password row and stores
        // the secure print option.
        assertEquals("Secure print", text(settings, R.id.printsettings_output_method_value));
        assertEquals(View.VISIBLE, shown(settings, R.id.printsettings_password_Ly));
        assertTrue(Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Secure Print Option", false));
        type(settings, R.id.printsettings_password_EditText, "5678");
        assertEquals("5678", Model_GlobalVariable.Read_String_spEditor(cx, "KM Secure Print Value", null));

        // Sorting starts on, so one click turns it off. The read defaults to true, so a missing
        // key would also fail this check.
        settings.findViewById(R.id.printsettings_sort_toggle_button).performClick();
        assertFalse(Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Sort Option", true));

        // Opened again, the screen shows what was stored.
        Activity_PrintSettings again = Robolectric.buildActivity(Activity_PrintSettings.class).setup().get();
        // The new activity keeps no state from the first, so each value shown here has been read
        // back from the preferences.
        assertEquals("5", text(again, R.id.printsettings_copies_value));
        assertTrue(on(again, R.id.printsettings_account_track_toggle_button));
        assertEquals("321", text(again, R.id.printsettings_department_name_EditText));
        assertEquals("2-sided", text(again, R.id.printsettings_printtype_value_Tv));
        assertEquals("2", text(again, R.id.printsettings_from_page_edittext));
        assertEquals("3", text(again, R.id.printsettings_to_page_edittext));
        assertEquals("Secure print", text(again, R.id.printsettings_output_method_value));
        assertEquals("5678", text(again, R.id.printsettings_password_EditText));
        assertFalse(on(again, R.id.printsettings_sort_toggle_button));

        // The printer row on this screen also opens Select printer.
        again.findViewById(R.id.print_settings_Printer_Ly).performClick();
        Fixtures.open(Activity_SelectPrinter.class, again);
    }
}
