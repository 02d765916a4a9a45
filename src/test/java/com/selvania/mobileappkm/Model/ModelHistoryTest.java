/*
 * Checks the device history database and the preference keys that hold the applied print setting.
 * setUp opens a Model_History on the application context; device() builds an online device with
 * default settings, a scanner or a printer by flag. Reads go through db_getByType, where type 1
 * gives printers and 2 scanners, newest first.
 */
package com.selvania.mobileappkm.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvania.mobileappkm.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelHistoryTest {

    private Context cx;
    private Model_History history;

    @Before
    public void setUp() {
        cx = Host.context();
        history = new Model_History(cx);
        history.db_open();
    }

    private static Model_Device device(String ip, String name, boolean scanner) {
        Model_Device dev = new Model_Device();
        dev.setIP(ip);
        dev.setDeviceName(name);
        dev.setStatus("online");
        // The scanner flag decides which type list the device lands in.
        dev.setTypeIsScanner(scanner);
        dev.setDeviceSettingDefault();
        return dev;
    }

    @Test
    public void addKeepsNewestFirstReplacesSameIpAndTypeAndKeepsKindsApart() {
        assertNull(history.db_getByType(1));
        history.db_add(device("10.0.0.1", "A", false));
        history.db_add(device("10.0.0.2", "B", false));
        history.db_add(device("10.0.0.1", "Scanner", true));
        history.db_add(device("10.0.0.1", "A2", false));

        List<Model_Device> printers = history.db_getByType(1);
        assertEquals(2, printers.size());
        assertEquals("A2", printers.get(0).getDeviceName());
        assertEquals("B", printers.get(1).getDeviceName());
        List<Model_Device> scanners = history.db_getByType(2);
        assertEquals(1, scanners.size());
        assertEquals("Scanner", scanners.get(0).getDeviceName());
    }

    @Test
    public void listHoldsAtMost25NewestPrinters() {
        // Thirty adds against a cap of DEF_DB_TABLE_SIZE: the list keeps P30 at the top and P6 at
        // index 24.
        for (int i = 1; i <= 30; i++) {
            history.db_add(device("10.0.1." + i, "P" + i, false));
        }
        List<Model_Device> printers = history.db_getByType(1);
        assertEquals(Model_History.DEF_DB_TABLE_SIZE, printers.size());
        assertEquals("P30", printers.get(0).getDeviceName());
        assertEquals("P6", printers.get(24).getDeviceName());
    }

    @Test
    public void updateByIdAndByIpKeepsPlace() {
        history.db_add(device("10.0.0.1", "A", false));
        history.db_add(device("10.0.0.2", "B", false));

        // Index 1 is A, the older entry, read back from the database with its id.
        Model_Device a = history.db_getByType(1).get(1);
        a.setStatus("offline");
        a.setDepCodeEnable(true);
        a.setDepCodeString("123");
        history.db_UpdateEntry(a);

        // A fresh object with B's address that was not read from the database, the by-IP case.
        Model_Device b = device("10.0.0.2", "B", false);
        b.setPageRangeEnd(7);
        history.db_UpdateEntry(b);

        // Neither update changes the order: B stays first, A second.
        List<Model_Device> printers = history.db_getByType(1);
        assertEquals("B", printers.get(0).getDeviceName());
        assertEquals(7, printers.get(0).getPageRangeEnd());
        assertEquals("offline", printers.get(1).getStatus());
        assertEquals("123", history.db_getEntryByID(a.getDBID()).getDepCodeString());
    }

    @Test
    public void currentPrintSettingFollowsHistoryEntryAndClears() {
        Model_Device dev = device("10.0.0.9", "Office", false);
        dev.setDuplexPrintEnable(true);
        dev.setSecurePrintEnable(true);
        dev.setSecurePrintCode("4321");
        dev.setPageRangeEnable(true);
        dev.setPageRangeStart(2);
        dev.setPageRangeEnd(3);
        history.db_add(dev);

        Model_GlobalVariable.getDefaultPrintSetting(cx, "10.0.0.9");
        assertEquals("Office", Model_GlobalVariable.Read_String_spEditor(cx, "APPLY_DEVICE_NAME", null));
        assertEquals(1, Model_GlobalVariable.Read_Int_spEditor(cx, "KM Print Type Value", -1));
        assertEquals("4321", Model_GlobalVariable.Read_String_spEditor(cx, "KM Secure Print Value", null));
        assertEquals("3", Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range End Value", null));
        assertTrue(Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Sort Option", false));

        // An address with no entry clears the applied IP, marks the status offline and turns
        // secure print off.
        Model_GlobalVariable.getDefaultPrintSetting(cx, "10.0.0.77");
        assertNull(Model_GlobalVariable.Read_String_spEditor(cx, "APPLY_DEVICE_IP", null));
        assertEquals("offline", Model_GlobalVariable.Read_String_spEditor(cx, "APPLY_DEVICE_STATUS", null));
        assertFalse(Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Secure Print Option", true));

        dev.setDepCodeEnable(true);
        dev.setDepCodeString("555");
        // SetCurrentPrintSetting writes the device straight in, its department code going to the
        // account track keys.
        Model_GlobalVariable.SetCurrentPrintSetting(cx, dev);
        assertEquals("10.0.0.9", Model_GlobalVariable.Read_String_spEditor(cx, "APPLY_DEVICE_IP", null));
        assertTrue(Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Account Track Option", false));
        assertEquals("555", Model_GlobalVariable.Read_String_spEditor(cx, "KM Account Track Value", null));
    }
}
