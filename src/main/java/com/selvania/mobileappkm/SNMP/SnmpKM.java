/*
 * Holds the SNMP object identifiers queried during printer discovery, as int arrays for the OID
 * constructor, plus the device identifier strings and printer status numbers that Snmp_Main
 * compares replies against.
 */
package com.selvania.mobileappkm.SNMP;

public class SnmpKM {

    public static int[] DEF_OID_KM_DESCRIPTOR = new int[]{1, 3, 6, 1, 2, 1, 1, 1, 0};
    public static int[] DEF_OID_KM_OID = new int[]{1, 3, 6, 1, 2, 1, 1, 2, 0};
    public static int[] DEF_OID_KM_PRINTERSTATUS = new int[]{1, 3, 6, 1, 2, 1, 25, 3, 5, 1, 1, 1};

    /**
     * Compared with equals against the text of a device-identifier reply, so a match needs the
     * exact dotted string.
     */
    public static String DEF_SUPPORT_DEVICE_KM_225I = "1.3.6.1.4.1.18334.1.1.1.2.1.205.1.1";
    public static String DEF_SUPPORT_DEVICE_KM_205I = "1.3.6.1.4.1.18334.1.1.1.2.1.206.1.1";
    public static String DEF_SUPPORT_DEVICE_GW_22BW5I = "1.3.6.1.4.1.18334.1.2.1.2.1.205.1.1";
    public static String DEF_SUPPORT_DEVICE_GW_20BW5I = "1.3.6.1.4.1.18334.1.2.1.2.1.206.1.1";
    public static String DEF_SUPPORT_DEVICE_KM_306    = "1.3.6.1.4.1.18334.1.1.1.2.1.137.1.1";

    /**
     * Only the error value is tested in Snmp_Main; any other reply counts as no error.
     */
    public static int DEF_KM_PRINTERSTATUS_ERROR    = 1;
    public static int DEF_KM_PRINTERSTATUS_IDLE     = 3;
    public static int DEF_KM_PRINTERSTATUS_PRINTING = 4;
    public static int DEF_KM_PRINTERSTATUS_WARMUP   = 5;
}
