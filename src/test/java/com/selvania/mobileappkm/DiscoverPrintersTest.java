/*
 * Tests automatic printer discovery and the list adapter behind it. The discovery tests start a
 * printer agent on every local address and open the add-auto screen, whose search begins at once.
 * They wait either for the single row found or for the not-found message, then check the row, the
 * add button, the saved history and the applied-device preferences. One test builds
 * Adapter_DiscoverRecyclerAdapter directly to check how checks and row looks follow items as they
 * move. setUp fails wherever a non-loopback interface broadcasts on any address other than
 * 10.77.0.255.
 */
package com.selvania.mobileappkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Adapter_DiscoverRecyclerAdapter;
import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.Model.Model_History;
import com.selvania.mobileappkm.SNMP.SnmpKM;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.PrinterStandIn;

/**
 * Discovery broadcasts on the subnet of a non-loopback interface, so this runs only inside the
 * network namespace that scripts/test.sh makes (10.77.0.1/24 on a veth pair); the normal test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPrintersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress a : ni.getInterfaceAddresses()) {
                if (!ni.isLoopback() && a.getBroadcast() != null) {
                    // Any other broadcast address means the search would go out on a real network,
                    // so the test stops here before anything is sent.
                    assertEquals("broadcast outside the test namespace", "/10.77.0.255", a.getBroadcast().toString());
                }
            }
        }
        Host.wifiConnected();
    }

    @After
    public void tearDown() {
        // A test that fails before printer() runs has no printer to stop.
        if (printer != null) printer.stop();
    }

    private void printer(String model) throws Exception {
        printer = new PrinterStandIn("0.0.0.0", "public", Host.PRINTER_NAME, model,
                SnmpKM.DEF_KM_PRINTERSTATUS_IDLE, tmp.newFolder());
        printer.startAgent();
    }

    /** Main > Printer > + > auto; the search starts as the screen opens. */
    private static Activity openAddAuto() {
        Activity list = Fixtures.selectPrinter();
        Toolbar toolbar = list.findViewById(R.id.tb_select_printer_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_add_auto, 0));
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Activity_SelectPrinter_AddAuto.class, next).setup().get();
        // The text is set as the screen opens, before the search has had time to finish.
        assertEquals("Searching for printers…", info(screen).getText().toString());
        return screen;
    }

    private static TextView info(Activity screen) {
        return screen.findViewById(R.id.tv_select_printer_addauto_connect_info);
    }

    private static View onlyRowFound(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_device_discover_list);
        // The info text is hidden once results arrive, so waiting for GONE waits for a search that
        // ended with rows.
        Host.runUntil(() -> info(screen).getVisibility() == View.GONE, 40000);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = Host.row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        return row;
    }

    private static void awaitNotFound(Activity screen) {
        Host.runUntil(() -> info(screen).getText().toString().equals("No printers found."), 40000);
        assertEquals(View.VISIBLE, info(screen).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rv_device_discover_list).getVisibility());
        // When nothing is found the add button stays hidden as well, so nothing can be added.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_select_printer_add_button).getVisibility());
    }

    @Test
    public void discoveredPrinterCheckedAndAddedBecomesTheAppliedOne() throws Exception {
        printer(Host.SUPPORTED_MODEL);
        Activity screen = openAddAuto();
        View row = onlyRowFound(screen);
        assertEquals(Host.PRINTER_NAME, ((TextView) row.findViewById(R.id.tv_sel_printer_name)).getText().toString());
        assertEquals("10.77.0.1", ((TextView) row.findViewById(R.id.tv_sel_printer_ip)).getText().toString());
        View add = screen.findViewById(R.id.ll_select_printer_add_button);
        // The add button stays hidden until a row is checked.
        assertEquals(View.GONE, add.getVisibility());

        row.performClick();
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());

        Model_History history = new Model_History(Host.context());
        history.db_open();
        // Reads the entries of type 1, among which the discovered printer must be the only one.
        List<Model_Device> saved = history.db_getByType(1);
        history.db_close();
        assertEquals(1, saved.size());
        assertEquals("10.77.0.1", saved.get(0).getIP());
        assertEquals("10.77.0.1", Model_GlobalVariable.Read_String_spEditor(screen, "APPLY_DEVICE_IP", null));
        assertEquals(Host.PRINTER_NAME, Model_GlobalVariable.Read_String_spEditor(screen, "APPLY_DEVICE_NAME", null));
    }

    @Test
    public void printerAlreadyInHistoryIsMarkedAndCannotBeChecked() throws Exception {
        Host.addToHistory("10.77.0.1", Host.PRINTER_NAME, "online");
        printer(Host.SUPPORTED_MODEL);
        Activity screen = openAddAuto();
        View row = onlyRowFound(screen);
        // The row carries the registered marker, and clicking it checks nothing, so the add button
        // stays hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_sel_printer_reg_status).getVisibility());
        row.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_select_printer_add_button).getVisibility());
    }

    @Test
    public void checksAndLooksFollowRowsThatAreAddedRemovedOrRebound() {
        Host.addToHistory("10.77.0.9", "Known", "online");
        List<Model_Device> found = new ArrayList<>();
        Model_Device fresh = new Model_Device();
        fresh.setIP("10.77.0.5");
        fresh.setDeviceName("New");
        found.add(fresh);
        // A plain Activity hosts the adapter, so this test needs neither a printer nor the
        // network.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Adapter_DiscoverRecyclerAdapter adapter = new Adapter_DiscoverRecyclerAdapter(screen, found);
        List<Integer> taps = new ArrayList<>();
        adapter.setOnItemInnerClickListener((position, checked) -> taps.add(position));
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        screen.setContentView(list);
        // Checks the new printer's row, which the listener records as position 0.
        Host.row(list, 0).performClick();

        // The known printer goes first; the row that showed the checked one now shows it.
        adapter.addItem(Host.history().get(0), 0);
        adapter.updateList();
        View known = Host.row(list, 0);
        // A printer already in history cannot be clicked, so performClick returns false and the
        // listener gets no tap.
        assertFalse(known.performClick());
        assertTrue(Host.shows(known.findViewById(R.id.iv_discover_checkbox), R.drawable.i_checkbox_off));
        assertEquals(screen.getResources().getColor(R.color.ListTextDisabled),
                ((TextView) known.findViewById(R.id.tv_sel_printer_name)).getCurrentTextColor());
        View checked = Host.row(list, 1);
        assertTrue(Host.shows(checked.findViewById(R.id.iv_discover_checkbox), R.drawable.i_checkbox_on));
        assertEquals(screen.getResources().getColor(R.color.ListTextChecked),
                ((TextView) checked.findViewById(R.id.tv_sel_printer_name)).getCurrentTextColor());
        // The check list follows the items: false for the known printer at 0 and true for the
        // checked one, now at 1.
        assertEquals(Arrays.asList(false, true), adapter.getCheckList());

        adapter.removeItem(0);
        // Removing position 0 drops its flag and leaves the checked item's true.
        assertEquals(Collections.singletonList(true), adapter.getCheckList());
        adapter.clear();
        assertTrue(adapter.getCheckList().isEmpty());
        // Only the first click reached the listener, at position 0.
        assertEquals(Collections.singletonList(0), taps);
    }

    @Test
    public void unsupportedModelOrNoPrinterShowsNotFound() throws Exception {
        // The test expects this model's answer to be dropped, so the not-found text shows.
        printer(SnmpKM.DEF_SUPPORT_DEVICE_KM_306);
        Activity screen = openAddAuto();
        awaitNotFound(screen);

        // With the agent stopped, a refresh must search again and again end with nothing found.
        printer.stop();
        Toolbar toolbar = screen.findViewById(R.id.tb_select_printer_addauto_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_refresh, 0));
        // Refresh resets the text to the searching message at once.
        assertEquals("Searching for printers…", info(screen).getText().toString());
        awaitNotFound(screen);
    }
}
