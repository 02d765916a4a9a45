/*
 * Mutable holder for one device. It stores identity (name, IP, DB id), the reported status,
 * printing and scanning capability flags, and per-device print settings such as department code,
 * input tray, duplex, page range, secure print and collate. Each field has a plain getter and
 * setter with no checks, and setDeviceSettingDefault resets the print settings while leaving
 * identity, status and capability flags alone. The adapters compare getStatus with "online" and
 * getErrStatus with the error constants here, and the device-list adapter stores getDBID in a
 * row's check slot when it is checked.
 */
package com.selvania.mobileappkm.Model;

public class Model_Device {
    private String device_name;
    private String device_ip;
    /**
     * The adapters compare this with the exact string "online"; any other value is shown as
     * offline, and a null value would fail there.
     */
    private String device_status;
    /**
     * Compared against DEF_PRINT_ERROR_ERROROCCUR; any other value, including
     * DEF_PRINT_ERROR_NO_ERR, is treated as no error.
     */
    private int device_error_status;
    /**
     * Written into the device-list adapter's check slots when a row is checked, where 0 means
     * unchecked, so a device with id 0 cannot show as checked.
     */
    private int db_id;
    private boolean device_isScanner;

    private boolean pdf_print;
    private boolean duplex_print;
    private boolean color_print;

    private boolean duplex_scan;
    private boolean jpg_scan;
    private boolean pdf_scan;
    private boolean color_scan;
    private boolean gray_scan;
    private boolean bw_scan;

    //Dep Code
    private boolean DepCode_Enable;
    private String DepCode;

    //Input Tray
    public final static int DEF_PRINT_INPUTTRAY_AUTO = 0;
    private int InputTray;

    //Duplex Print
    private boolean isDuplexPrintEnable;

    //Page Range
    public final static int DEF_PRINT_PAGERANGE_DEFAULT_FROM = 1;
    public final static int DEF_PRINT_PAGERANGE_DEFAULT_TO = 1;
    public final static int DEF_PRINT_PAGERANGE_DEFAULT_TOTAL = 9999;
    private boolean isPageRangeEnable;
    /**
     * No code here keeps the start at or below the end; setDeviceSettingDefault sets both to 1.
     */
    private int PageRange_Start;
    private int PageRange_End;

    //Secure Print
    private boolean isSecurePrintEnable;
    private String SecurePrintCode;

    //Collate
    private boolean isCollateEnable;

    //Error status
    public final static int DEF_PRINT_ERROR_NO_ERR = 0;
    public final static int DEF_PRINT_ERROR_ERROROCCUR = 1;



    public int getDBID() {
        return db_id;
    }

    public void setDBID(int val) {
        this.db_id = val;
    }

    public String getDeviceName() {
        return device_name;
    }

    public void setDeviceName(String name) {
        this.device_name = name;
    }

    public String getIP() {
        return device_ip;
    }

    public void setIP(String ip) {
        this.device_ip = ip;
    }

    public String getStatus() {
        return device_status;
    }

    public void setStatus(String status) {
        this.device_status = status;
    }

    public int getErrStatus() {
        return device_error_status;
    }

    public void setErrStatus(int status) {
        this.device_error_status = status;
    }

    public boolean getTypeIsScanner() {
        return device_isScanner;
    }

    public void setTypeIsScanner(boolean isScanner) {
        this.device_isScanner = isScanner;
    }

    public boolean getPDFPrint() {
        return pdf_print;
    }

    public void setPDFPrint(boolean pdf_print) {
        this.pdf_print = pdf_print;
    }

    public boolean getDuplexPrint() {
        return duplex_print;
    }

    public void setDuplexPrint(boolean duplex_print) {
        this.duplex_print = duplex_print;
    }

    public boolean getColorPrint() {
        return color_print;
    }

    public void setColorPrint(boolean color_print) {
        this.color_print = color_print;
    }

    public boolean getDuplexScan() {
        return duplex_scan;
    }

    public void setDuplexScan(boolean duplex) {
        this.duplex_scan = duplex;
    }

    public boolean getJPGScan() {
        return jpg_scan;
    }

    public void setJPGScan(boolean jpg) {
        this.jpg_scan = jpg;
    }

    public boolean getPDFScan() {
        return pdf_scan;
    }

    public void setPDFScan(boolean pdf) {
        this.pdf_scan = pdf;
    }

    public boolean getColorScan() {
        return color_scan;
    }

    public void setColorScan(boolean color_scan) {
        this.color_scan = color_scan;
    }

    public boolean getGrayScan() {
        return gray_scan;
    }

    public void setGrayScan(boolean gray_scan) {
        this.gray_scan = gray_scan;
    }

    public boolean getBWScan() {
        return bw_scan;
    }

    public void setBWScan(boolean bw_scan) {
        this.bw_scan = bw_scan;
    }

    public boolean getDepCodeEnable()
    {return DepCode_Enable;};
    public void setDepCodeEnable(boolean val)
    {this.DepCode_Enable = val;}
    public void setDepCodeString(String val)
    {this.DepCode = val;}
    public String getDepCodeString()
    {return DepCode;};

    public int getInputTray() {
        return InputTray;
    }

    public void setInputTray(int val) {
        this.InputTray = val;
    }

    public boolean getDuplexPrintEnable() {
        return isDuplexPrintEnable;
    }

    public void setDuplexPrintEnable(boolean val) {
        this.isDuplexPrintEnable = val;
    }

    public boolean getPageRangeEnable() {
        return isPageRangeEnable;
    }

    public void setPageRangeEnable(boolean val) {
        this.isPageRangeEnable = val;
    }

    public int getPageRangeStart() {
        return PageRange_Start;
    }

    public void setPageRangeStart(int val) {
        this.PageRange_Start = val;
    }

    public int getPageRangeEnd() {
        return PageRange_End;
    }

    public void setPageRangeEnd(int val) {
        this.PageRange_End = val;
    }

    public boolean getSecurePrintEnable() {
        return isSecurePrintEnable;
    }

    public void setSecurePrintEnable(boolean val) {
        this.isSecurePrintEnable = val;
    }

    public void setSecurePrintCode(String val) {
        this.SecurePrintCode = val;
    }

    public String getSecurePrintCode() {
        return SecurePrintCode;
    }

    public boolean getCollateEnable() {
        return isCollateEnable;
    }

    public void setCollateEnable(boolean val) {
        this.isCollateEnable = val;
    }

    /**
     * Resets only the print settings: department code off and empty, tray auto, duplex, page range
     * and secure print off, range 1 to 1, and collate on. Until this runs, Java defaults apply:
     * booleans are false (collate included), ints are 0 and both code strings are null.
     */
    public void setDeviceSettingDefault() {
        setDepCodeEnable(false);
        setDepCodeString("");
        setInputTray(DEF_PRINT_INPUTTRAY_AUTO);
        setDuplexPrintEnable(false);
        setPageRangeEnable(false);
        setPageRangeStart(DEF_PRINT_PAGERANGE_DEFAULT_FROM);
        setPageRangeEnd(DEF_PRINT_PAGERANGE_DEFAULT_TO);
        setSecurePrintEnable(false);
        setSecurePrintCode("");
        setCollateEnable(true);
    }

}
