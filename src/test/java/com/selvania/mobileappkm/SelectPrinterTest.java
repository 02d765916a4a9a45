/*
 * Exercises the printer list screen. It covers the newest-first history rows, picking a printer,
 * and the refresh menu that queries every listed printer. It also covers long-press delete mode,
 * the adapter's per-row check state and the SNMP community setting. Each printer() call builds a
 * PrinterStandIn for an address, community, name and status, starts its agent and records it in
 * printers, so tearDown stops all of them. History entries are added through Host.addToHistory,
 * and results are read back from RecyclerView rows, from history(), and from the APPLY_DEVICE_*
 * preferences.
 */
package com.selvania.mobileappkm;

import static com.selvania.mobileappkm.Host.text;
import static com.selvania.mobileappkm.Host.dialogWith;
import static com.selvania.mobileappkm.Host.click;
import static com.selvania.mobileappkm.Host.history;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Adapter_DeviceRecyclerAdapter;
import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.SNMP.SnmpKM;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class SelectPrinterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every started printer is kept here, so tearDown stops them all even when a test fails
     * partway.
     */
    private final List<PrinterStandIn> printers = new ArrayList<>();

    @Before
    public void setUp() {
        Host.wifiConnected();
    }

    @After
    public void tearDown() {
        for (PrinterStandIn p : printers) p.stop();
    }

    private PrinterStandIn printer(String ip, String community, String name) throws Exception {
        // Without a status argument the printer reports the idle status.
        return printer(ip, community, name, SnmpKM.DEF_KM_PRINTERSTATUS_IDLE);
    }

    private PrinterStandIn printer(String ip, String community, String name, int status) throws Exception {
        PrinterStandIn p = new PrinterStandIn(ip, community, name, Host.SUPPORTED_MODEL, status, tmp.newFolder());
        p.startAgent();
        printers.add(p);
        return p;
    }

    private static void menu(Activity a, int item) {
        Toolbar toolbar = a.findViewById(R.id.tb_select_printer_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
        Host.idleFor(10);
    }

    private static View row(Activity a, int position) {
        // Idling first lets pending list updates bind before the row at that position is fetched.
        Host.idleFor(10);
        return Host.row(a.findViewById(R.id.rv_device_history_list), position);
    }

    private static String status(View row) {
        TextView status = row.findViewById(R.id.tv_sel_printer_status);
        // The status text is hidden for a printer that is online, so a hidden view counts as
        // "online"; a visible one shows values such as "Offline" or "Error".
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "online";
    }

    @Test
    public void pickPrinterFromNewestFirstListAndRefreshAll() throws Exception {
        printer("127.0.0.1", "public", "First");
        printer("127.0.0.2", "public", "Second");
        // First is added before Second, and the list puts the newest first, so Second is row 0.
        Host.addToHistory("127.0.0.1", "First", "offline");
        Host.addToHistory("127.0.0.2", "Second", "offline");
        Activity_SelectPrinter screen = Fixtures.selectPrinter();

        View newest = row(screen, 0);
        assertEquals("Second", ((TextView) newest.findViewById(R.id.tv_sel_printer_name)).getText().toString());
        assertEquals("First", ((TextView) row(screen, 1).findViewById(R.id.tv_sel_printer_name)).getText().toString());

        row(screen, 1).performClick();
        // Tapping a row applies that printer with its stored offline status, without querying it
        // first.
        assertEquals("127.0.0.1", Model_GlobalVariable.Read_String_spEditor(screen, "APPLY_DEVICE_IP", null));
        assertEquals("First", Model_GlobalVariable.Read_String_spEditor(screen, "APPLY_DEVICE_NAME", null));
        assertEquals("offline", Model_GlobalVariable.Read_String_spEditor(screen, "APPLY_DEVICE_STATUS", null));
        // The row is fetched again after the click, because the tap rebinds the list.
        View picked = row(screen, 1);
        assertEquals(screen.getResources().getColor(R.color.ListSelectBackground),
                ((ColorDrawable) picked.getBackground()).getColor());
        assertEquals(View.VISIBLE, picked.findViewById(R.id.tv_sel_printer_sel_status).getVisibility());
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.tv_sel_printer_sel_status).getVisibility());

        // Before the refresh the row shows the seeded status; afterwards both rows and every
        // history entry read online.
        assertEquals("Offline", status(row(screen, 0)));
        menu(screen, R.id.menu_refresh);
        click(dialogWith("All printers have been updated.", 20000), R.id.ok_button);
        assertEquals("online", status(row(screen, 0)));
        assertEquals("online", status(row(screen, 1)));
        for (Model_Device dev : history()) assertEquals("online", dev.getStatus());
    }

    @Test
    public void refreshNamesPrintersThatDoNotAnswerAndMarksPrintersInError() throws Exception {
        printer("127.0.0.1", "public", "First", SnmpKM.DEF_KM_PRINTERSTATUS_ERROR);
        Host.addToHistory("127.0.0.1", "First", "offline");
        Host.addToHistory("127.0.0.2", "Gone", "offline");
        Activity_SelectPrinter screen = Fixtures.selectPrinter();

        menu(screen, R.id.menu_refresh);
        // The dialog lists each printer that did not answer after a space and on a line of its
        // own; First did answer, so it is not listed.
        String shown = text(dialogWith("could not be updated:", 30000).getWindow().getDecorView());
        assertTrue(shown, shown.contains(" Gone\n"));
        assertFalse(shown, shown.contains("First"));
        // Gone was added last, so it is row 0 and stays Offline, while First in row 1 shows Error
        // and its history entry holds error status 1.
        assertEquals("Offline", status(row(screen, 0)));
        assertEquals("Error", status(row(screen, 1)));
        assertEquals(1, history().get(1).getErrStatus());
    }

    @Test
    public void refreshCancelledDuringTheLastQueryEndsInCancelDoneDialog() throws Exception {
        Host.addToHistory("127.0.0.2", "Gone", "offline");
        Activity_SelectPrinter screen = Fixtures.selectPrinter();

        menu(screen, R.id.menu_refresh);
        Thread.sleep(1500);
        click(dialogWith("Processing. Please wait", 1000), R.id.cancel_button);
        // Declining the confirmation returns to the progress dialog and the refresh goes on; the
        // second time, OK confirms the cancel.
        click(dialogWith("Update in progress. Do you want to cancel?", 1000), R.id.cancel_button);
        click(dialogWith("Processing. Please wait", 1000), R.id.cancel_button);
        click(dialogWith("Update in progress. Do you want to cancel?", 1000), R.id.ok_button);
        click(dialogWith("Update cancelled.", 5000), R.id.ok_button);
        // A cancelled refresh leaves the stored status as it was.
        assertEquals("offline", history().get(0).getStatus());
    }

    @Test
    public void longPressEntersDeleteModeAndDeleteRemovesCheckedRows() {
        // Rows come out as Third, Second, First, Fourth, so row 3 is Fourth.
        Host.addToHistory("127.0.0.4", "Fourth", "offline");
        Host.addToHistory("127.0.0.1", "First", "offline");
        Host.addToHistory("127.0.0.2", "Second", "offline");
        Host.addToHistory("127.0.0.3", "Third", "offline");
        Activity_SelectPrinter screen = Fixtures.selectPrinter();

        // In delete mode a tap on a row is not handled, so performClick returns false.
        assertTrue(row(screen, 3).performLongClick());
        assertFalse(row(screen, 3).performClick());
        Toolbar toolbar = screen.findViewById(R.id.tb_select_printer_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertFalse(screen.isFinishing());
        assertTrue(row(screen, 3).performClick());
        assertEquals("127.0.0.4", Model_GlobalVariable.Read_String_spEditor(screen, "APPLY_DEVICE_IP", null));

        assertTrue(row(screen, 1).performLongClick());
        assertFalse(row(screen, 1).performClick());
        row(screen, 0).findViewById(R.id.iv_printer_info).performClick();
        // Row 3 is tapped three times (checked, unchecked, checked), so both Third in row 0 and
        // Fourth end up checked.
        for (int i = 0; i < 3; i++) row(screen, 3).findViewById(R.id.iv_printer_info).performClick();
        menu(screen, R.id.menu_del_printer);

        List<Model_Device> left = history();
        assertEquals(2, left.size());
        assertEquals("Second", left.get(0).getDeviceName());
        assertEquals("First", left.get(1).getDeviceName());
        assertEquals("Second", ((TextView) row(screen, 0).findViewById(R.id.tv_sel_printer_name)).getText().toString());
        assertEquals("127.0.0.2", Model_GlobalVariable.Read_String_spEditor(screen, "APPLY_DEVICE_IP", null));

        row(screen, 0).findViewById(R.id.iv_printer_info).performClick();
        row(screen, 1).findViewById(R.id.iv_printer_info).performClick();
        menu(screen, R.id.menu_del_printer);
        // Once the last entry is gone, history() returns null rather than an empty list, the empty
        // message replaces the list, and the applied IP is removed.
        assertNull(history());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_select_printer_addauto_empty_instrument).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rv_device_history_list).getVisibility());
        assertNull(Model_GlobalVariable.Read_String_spEditor(screen, "APPLY_DEVICE_IP", null));
    }

    @Test
    public void checkSlotsFollowRowsThatAreAddedRemovedOrRebound() {
        Host.addToHistory("127.0.0.1", "First", "offline");
        Host.addToHistory("127.0.0.2", "Second", "offline");
        Activity_SelectPrinter screen = Fixtures.selectPrinter();
        // Third is added to history after the screen opened and is put into the adapter by hand at
        // position 0.
        Host.addToHistory("127.0.0.3", "Third", "offline");
        Model_Device third = history().get(0);
        RecyclerView list = screen.findViewById(R.id.rv_device_history_list);
        Adapter_DeviceRecyclerAdapter adapter = (Adapter_DeviceRecyclerAdapter) list.getAdapter();
        adapter.addItem(third, 0);
        adapter.updateList();

        // Rows: Third, Second, First. First, the row past the slots made at the start, is checked.
        assertTrue(row(screen, 0).performLongClick());
        View box = row(screen, 2).findViewById(R.id.iv_printer_info);
        box.performClick();
        assertTrue(Host.shows(box, R.drawable.i_checkbox_on));
        // The check survives a rebind through updateList.
        adapter.updateList();
        assertTrue(Host.shows(row(screen, 2).findViewById(R.id.iv_printer_info), R.drawable.i_checkbox_on));

        // With Third gone First is row 1 and keeps its check; unchecked there, nothing is deleted.
        adapter.removeItem(0);
        adapter.updateList();
        box = row(screen, 1).findViewById(R.id.iv_printer_info);
        assertTrue(Host.shows(box, R.drawable.i_checkbox_on));
        box.performClick();
        menu(screen, R.id.menu_del_printer);
        // removeItem changed only the adapter, so history keeps all three entries, and with no row
        // checked delete removes none of them.
        assertEquals(3, history().size());
    }

    @Test
    public void communityDialogRefusesEmptyOrHashAndStoresValueThatQueriesUse() throws Exception {
        // This printer answers only to the community "secret", while the screen starts with
        // "public".
        printer("127.0.0.1", "secret", "First");
        Host.addToHistory("127.0.0.1", "First", "offline");
        Activity_SelectPrinter screen = Fixtures.selectPrinter();
        TextView shown = screen.findViewById(R.id.tv_select_printer_community_value);
        assertEquals("public", shown.getText().toString());

        for (String bad : new String[]{"", "sec#ret"}) {
            screen.findViewById(R.id.rl_select_printer_community).performClick();
            Dialog input = dialogWith("SNMP Community", 1000);
            ((EditText) input.findViewById(R.id.dialog_input_community_value)).setText(bad);
            click(input, R.id.ok_button);
            // A refused value closes the input dialog and shows an error; after OK, the input
            // dialog opens again with the old value.
            assertFalse(input.isShowing());
            click(dialogWith("must not be empty and must not contain #", 1000), R.id.ok_button);
            Dialog again = ShadowDialog.getLatestDialog();
            assertEquals("public", ((EditText) again.findViewById(R.id.dialog_input_community_value)).getText().toString());
            click(again, R.id.cancel_button);
        }
        // After both refusals the stored community still reads as public.
        assertEquals("public", Model_GlobalVariable.Read_String_spEditor(screen, "SNMP_COMMUNITY", "public"));

        screen.findViewById(R.id.rl_select_printer_community).performClick();
        Dialog input = dialogWith("SNMP Community", 1000);
        ((EditText) input.findViewById(R.id.dialog_input_community_value)).setText("secret");
        click(input, R.id.ok_button);
        assertEquals("secret", Model_GlobalVariable.Read_String_spEditor(screen, "SNMP_COMMUNITY", null));
        assertEquals("secret", shown.getText().toString());

        // The refresh brings the entry online, which shows that queries use the stored community.
        menu(screen, R.id.menu_refresh);
        dialogWith("All printers have been updated.", 20000);
        assertEquals("online", history().get(0).getStatus());
    }
}
