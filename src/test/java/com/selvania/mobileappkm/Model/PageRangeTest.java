/*
 * Checks how Model_GlobalVariable keeps a page range within the "Preview Total Page" preference,
 * both from two text fields and from stored values, and how get_IP pulls an address out of peer
 * text.
 */
package com.selvania.mobileappkm.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.EditText;

import com.selvania.mobileappkm.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageRangeTest {

    private final Context cx = Host.context();

    private String setRange(String start, String end) {
        EditText s = new EditText(cx);
        EditText e = new EditText(cx);
        s.setText(start);
        e.setText(end);
        // ToSetPageRange may rewrite the fields; the stored preferences must match their final
        // text, which is returned as start-dash-end.
        Model_GlobalVariable.ToSetPageRange(cx, s, e);
        assertEquals(s.getText().toString(), Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range Start Value", null));
        assertEquals(e.getText().toString(), Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range End Value", null));
        return s.getText() + "-" + e.getText();
    }

    @Test
    public void rangeIsClampedToTotalPages() {
        Model_GlobalVariable.Write_Int_spEditor(cx, "Preview Total Page", 5);
        // With 5 pages, a start above the end drops to the end (7 and 3 give 3-3). A start of 0 or
        // empty becomes 1, an end of 0 or empty becomes 5, and values past 5 become 5.
        assertEquals("3-3", setRange("7", "3"));
        assertEquals("1-5", setRange("0", ""));
        assertEquals("2-5", setRange("2", "9"));
        assertEquals("1-5", setRange("", "0"));
        assertEquals("5-5", setRange("12", "123"));
    }

    @Test
    public void verifyClampsStoredRangeToTotalPages() {
        Model_GlobalVariable.Write_Int_spEditor(cx, "Preview Total Page", 4);
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Page Range Start Value", "6");
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Page Range End Value", "9");
        // A stored 6-9 over 4 pages becomes 4-4; a range already inside, 2-3, stays.
        Model_GlobalVariable.Verify_Page_Range(cx);
        assertEquals("4", Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range End Value", null));
        assertEquals("4", Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range Start Value", null));

        Model_GlobalVariable.Write_String_spEditor(cx, "KM Page Range Start Value", "2");
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Page Range End Value", "3");
        Model_GlobalVariable.Verify_Page_Range(cx);
        assertEquals("2", Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range Start Value", null));
        assertEquals("3", Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range End Value", null));
    }

    @Test
    public void getIpTakesTheAddressOutOfPeerText() {
        // An IPv4 address is taken from before a slash or out of a URL; a host name gives empty
        // text and null gives null.
        assertEquals("192.168.1.20", Model_GlobalVariable.get_IP("192.168.1.20/161"));
        assertEquals("10.0.0.5", Model_GlobalVariable.get_IP("http://10.0.0.5:80/wsd"));
        assertEquals("", Model_GlobalVariable.get_IP("printer.local"));
        assertNull(Model_GlobalVariable.get_IP(null));
    }
}
