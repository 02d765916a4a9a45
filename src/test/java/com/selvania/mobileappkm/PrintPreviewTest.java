/*
 * Drives the print preview screen for a three-page A4 PDF while the printer's agent, started in
 * setUp, answers queries. It checks the page counter, the settings dialogs of the pull-down panel,
 * the Details screen and the printer rows. Each dialog is opened by clicking its row and fetched
 * with Fixtures.dialog(). Once changed and confirmed, both the panel text and the stored
 * preference are checked. The steps run in one test and depend on each other, since values set in
 * the panel must reappear in the print settings screen that Details opens.
 */
package com.selvania.mobileappkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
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
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.PrinterStandIn;

/** The preview's pages and counter, the pull-down panel, Details and the printer row. */
@RunWith(RobolectricTestRunner.class)
public class PrintPreviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context cx = Host.context();
    private File dir;
    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        // The agent runs for the whole test. The folder from sdcardFolder holds the document and
        // is removed again in tearDown.
        printer = Fixtures.printingPrinter(tmp.newFolder("jobs"));
        printer.startAgent();
        dir = Fixtures.sdcardFolder();
    }

    @After
    public void tearDown() {
        printer.stop();
        Fixtures.remove(dir);
    }

    /**
     * Views of a dialog are looked up through its window's decor view.
     */
    private static String text(Dialog d, int id) {
        return Fixtures.text(d.getWindow().getDecorView(), id);
    }

    /**
     * Clicking the pull-down row must show the panel; if it does not, every later step fails at
     * this assertion.
     */
    private static Dialog openPanel(Activity_Print_Preview preview) {
        preview.findViewById(R.id.print_preview_pulldown_Ly).performClick();
        Dialog panel = Fixtures.dialog();
        assertTrue(panel.isShowing());
        return panel;
    }

    @Test
    public void previewPagesPanelSettingsDetailsAndPrinterRow() throws Exception {
        Fixtures.pdf(new File(dir, "q1.pdf"), 3, PDRectangle.A4, null, null, true);
        Activity_Print_Preview preview = Fixtures.previewOfDocument("q1.pdf");

        ViewPager pager = preview.findViewById(R.id.PrintPreview_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", Fixtures.text(preview.findViewById(android.R.id.content), R.id.print_preview_Page_tv));
        // Index 2 is the third page; idling for 100 ms lets the counter update to 3/3.
        pager.setCurrentItem(2);
        Host.idleFor(100);
        assertEquals("3/3", Fixtures.text(preview.findViewById(android.R.id.content), R.id.print_preview_Page_tv));
        assertEquals(Host.PRINTER_NAME, Fixtures.text(preview.findViewById(android.R.id.content), R.id.print_preview_Model_tv));

        Dialog panel = openPanel(preview);
        assertEquals(Host.PRINTER_NAME, text(panel, R.id.pulldown_Model_tv));
        // Defaults from an empty preference store: 1 copy, tracking off, 1-sided, no page range.
        assertEquals("1", text(panel, R.id.pulldown_copies_value_tv));
        assertEquals("OFF", text(panel, R.id.pulldown_authentication_value_tv));
        assertEquals("1-sided", text(panel, R.id.pulldown_printtype_value_tv));
        assertEquals("OFF", text(panel, R.id.pulldown_pagerange_value_tv));

        panel.findViewById(R.id.pulldown_copies_Ly).performClick();
        Dialog copies = Fixtures.dialog();
        ((NumberPicker) copies.findViewById(R.id.dialog_copise_numPicker)).setValue(3);
        copies.findViewById(R.id.ok_button).performClick();
        assertEquals("3", text(panel, R.id.pulldown_copies_value_tv));
        assertEquals(3, Model_GlobalVariable.Read_Int_spEditor(cx, "KM Copies", 0));

        panel.findViewById(R.id.pulldown_authentication_Ly).performClick();
        Dialog auth = Fixtures.dialog();
        View department = auth.findViewById(R.id.dialog_authentication_department_name_EditText);
        assertEquals(View.GONE, department.getVisibility());
        auth.findViewById(R.id.dialog_authentication_toggle_button).performClick();
        // The department field stays hidden until the toggle turns tracking on.
        assertEquals(View.VISIBLE, department.getVisibility());
        ((EditText) department).setText("123");
        auth.findViewById(R.id.ok_button).performClick();
        assertEquals("ON", text(panel, R.id.pulldown_authentication_value_tv));
        assertTrue(Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Account Track Option", false));
        assertEquals("123", Model_GlobalVariable.Read_String_spEditor(cx, "KM Account Track Value", null));

        panel.findViewById(R.id.pulldown_printtype_Ly).performClick();
        Dialog type = Fixtures.dialog();
        ((RadioGroup) type.findViewById(R.id.dialog_print_type_radiogroup)).check(R.id.dialog_print_type_radio_2);
        // No OK click is made here: checking the second radio button alone closes the dialog and
        // stores print type 1, which shows as 2-sided.
        assertFalse(type.isShowing());
        assertEquals("2-sided", text(panel, R.id.pulldown_printtype_value_tv));
        assertEquals(1, Model_GlobalVariable.Read_Int_spEditor(cx, "KM Print Type Value", 0));

        panel.findViewById(R.id.pulldown_pagerange_Ly).performClick();
        Dialog range = Fixtures.dialog();
        ((EditText) range.findViewById(R.id.dialog_pagerange_from_page_edittext)).setText("2");
        ((EditText) range.findViewById(R.id.dialog_pagerange_to_page_edittext)).setText("9");
        // End page 9 lies past the document's 3 pages, so it is cut to 3 in both the panel text
        // and the stored end value.
        range.findViewById(R.id.ok_button).performClick();
        assertEquals("2 - 3", text(panel, R.id.pulldown_pagerange_value_tv));
        assertTrue(Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Page Range Option", false));
        assertEquals("3", Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range End Value", null));

        // Details opens the print settings, which show what the panel set.
        panel.findViewById(R.id.pulldown_details_Ly).performClick();
        // Details closes the panel before it opens the settings screen, which reads the same
        // stored keys.
        assertFalse(panel.isShowing());
        Activity_PrintSettings settings = Fixtures.open(Activity_PrintSettings.class, preview);
        View screen = settings.findViewById(android.R.id.content);
        assertEquals("3", Fixtures.text(screen, R.id.printsettings_copies_value));
        assertTrue(((ToggleButton) settings.findViewById(R.id.printsettings_account_track_toggle_button)).isChecked());
        assertEquals("123", Fixtures.text(screen, R.id.printsettings_department_name_EditText));
        assertEquals("2-sided", Fixtures.text(screen, R.id.printsettings_printtype_value_Tv));
        assertEquals("2", Fixtures.text(screen, R.id.printsettings_from_page_edittext));
        assertEquals("3", Fixtures.text(screen, R.id.printsettings_to_page_edittext));

        // The printer row, in the panel and on the screen, opens Select printer.
        openPanel(preview).findViewById(R.id.pulldown_Printer_Ly).performClick();
        // Both printer rows, the one in the panel and the one on the preview screen itself, must
        // open Select printer.
        Fixtures.open(Activity_SelectPrinter.class, preview);
        preview.findViewById(R.id.print_preview_Printer_Ly).performClick();
        Fixtures.open(Activity_SelectPrinter.class, preview);
    }
}
