/*
 * Drives the manual add-printer screen end to end under Robolectric: each test opens it from the
 * printer list menu, types an address, presses search and then checks the dialogs, the saved
 * history and the applied-device preferences. Before each test Wi-Fi is marked connected and an
 * idle PrinterStandIn is prepared in a fresh temporary folder. Its agent is started only by tests
 * that expect a printer to answer, and the last test leaves it stopped so the search finds
 * nothing.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddManualTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        Host.wifiConnected();
        // The printer's files go in a new folder for each test, so no state carries over from one
        // test to the next.
        printer = Host.idlePrinter(tmp.newFolder());
    }

    @After
    public void tearDown() {
        // Stops the printer even when a test fails, so the next test can start its own.
        printer.stop();
    }

    /** Main > Printer > + > manual. */
    private static Activity openAddManual() {
        Activity list = Fixtures.selectPrinter();
        Toolbar toolbar = list.findViewById(R.id.tb_select_printer_toolbar);
        // The menu item must be handled, and the intent it starts must target the manual screen,
        // before the screen is built from that same intent.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_add_manual, 0));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(Activity_SelectPrinter_AddManual.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_SelectPrinter_AddManual.class, next).setup().get();
    }

    private static void search(Activity screen, String address) {
        ((EditText) screen.findViewById(R.id.et_select_printer_addmanual_ip)).setText(address);
        // The button must be enabled once an address is typed; the first test checks that it
        // starts disabled while the field is empty.
        assertTrue(screen.findViewById(R.id.bt_search).isEnabled());
        screen.findViewById(R.id.bt_search).performClick();
    }

    private static void assertApplied(String name) {
        List<Model_Device> list = history();
        // Exactly one history entry is expected, so adding an address that is already known must
        // replace the old entry rather than add a second one.
        assertEquals(1, list.size());
        assertEquals(name, list.get(0).getDeviceName());
        assertEquals("127.0.0.1", list.get(0).getIP());
        assertEquals("127.0.0.1", Model_GlobalVariable.Read_String_spEditor(Host.context(), "APPLY_DEVICE_IP", null));
        assertEquals(name, Model_GlobalVariable.Read_String_spEditor(Host.context(), "APPLY_DEVICE_NAME", null));
        // The stored status is "online" because the printer answered the search.
        assertEquals("online", Model_GlobalVariable.Read_String_spEditor(Host.context(), "APPLY_DEVICE_STATUS", null));
    }

    @Test
    public void addPrinterByIpSavesItAndMakesItTheAppliedOne() throws Exception {
        printer.startAgent();
        Activity screen = openAddManual();
        assertFalse(screen.findViewById(R.id.bt_search).isEnabled());

        search(screen, "127.0.0.1");
        // The button is disabled again while the search runs, so a second search cannot start.
        assertFalse(screen.findViewById(R.id.bt_search).isEnabled());
        click(dialogWith("The printer has been added.", 20000), R.id.ok_button);

        assertTrue(screen.isFinishing());
        assertApplied(Host.PRINTER_NAME);
    }

    @Test
    public void hostNameIsResolvedAndFindsThePrinter() throws Exception {
        printer.startAgent();
        Activity screen = openAddManual();

        search(screen, "localhost");
        click(dialogWith("The printer has been added.", 20000), R.id.ok_button);
        assertApplied(Host.PRINTER_NAME);
    }

    @Test
    public void addressAlreadyInHistoryAsksFirst() throws Exception {
        Host.addToHistory("127.0.0.1", "Old name", "offline");
        printer.startAgent();

        Activity screen = openAddManual();
        search(screen, "127.0.0.1");
        // Cancelling the replace question still closes the screen, but the entry keeps its old
        // name.
        click(dialogWith("already been added", 20000), R.id.cancel_button);
        assertTrue(screen.isFinishing());
        assertEquals("Old name", history().get(0).getDeviceName());

        screen = openAddManual();
        search(screen, "127.0.0.1");
        click(dialogWith("already been added", 20000), R.id.ok_button);
        // After the replace is confirmed the result dialog follows at once, so this wait is given
        // 1000 instead of 20000.
        click(dialogWith("The printer has been added.", 1000), R.id.ok_button);
        assertApplied(Host.PRINTER_NAME);
    }

    @Test
    public void noPrinterShowsNotFoundTextAndAllowsAnotherTry() {
        Activity screen = openAddManual();
        search(screen, "127.0.0.1");
        TextView info = screen.findViewById(R.id.tv_select_printer_addprinter_manual_connect_info);
        assertEquals("Searching for printers…", info.getText().toString());

        // The agent was never started, so nothing answers and the text changes to the not-found
        // message. The button is then enabled for another try, and history() gives null because
        // nothing was stored.
        Host.runUntil(() -> info.getText().toString().equals("No printers found."), 30000);
        assertTrue(screen.findViewById(R.id.bt_search).isEnabled());
        assertFalse(screen.isFinishing());
        assertNull(history());
    }
}
