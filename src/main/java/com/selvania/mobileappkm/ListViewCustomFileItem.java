/*
 * Holds one file entry for a list view: icon resource id, display name, time and size text, date,
 * path, byte length, type and index, with plain getters and setters that make no checks.
 */
package com.selvania.mobileappkm;

import java.sql.Date;

public class ListViewCustomFileItem{
    private int aIcon;
    private String aName;
    private String aTime;
    private String aSize;
    /**
     * java.sql.Date is a subclass of java.util.Date.
     */
    private Date aDate;
    private String aPath;
    private long aLength;
    private int aType;
    private int aIndex;

    /**
     * Leaves every field at its Java default (0 or null) until the setters fill it.
     */
    public ListViewCustomFileItem(){
    }

    /**
     * aLength is a boxed Long unboxed into the long field, so passing null throws
     * NullPointerException.
     */
    public ListViewCustomFileItem(int aIcon, String aName, String aTime, String aSize, Date aDate, String aPath, Long aLength, int aType, int aIndex) {
        this.aIcon = aIcon;
        this.aName = aName;
        this.aTime = aTime;
        this.aSize = aSize;
        this.aDate = aDate;
        this.aPath = aPath;
        this.aLength = aLength;
        this.aType = aType;
        this.aIndex = aIndex;
    }

    public int getaIcon() {
        return aIcon;
    }

    public String getaName() {
        return aName;
    }

    public String getaTime() {
        return aTime;
    }

    public String getaSize() {
        return aSize;
    }

    public Date getaDate() {
        return aDate;
    }

    public String getaPath() { return aPath; }

    public int getaType() { return aType; }

    public int getaIndex() { return aIndex;    }

    public long getaLength() { return aLength; }

    public void setaIcon(int aIcon) {
        this.aIcon = aIcon;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }

    public void setaTime(String aTime) {
        this.aTime = aTime;
    }

    public void setaSize(String aSize) {
        this.aSize = aSize;
    }

    public void setaDate(Date aDate) { this.aDate = aDate; }

    public void setaPath(String aPath) { this.aPath = aPath; }

    public void setaType(int aType) { this.aType = aType; }

    public void setaIndex(int aIndex) { this.aIndex = aIndex; }

    public void setaLength(long aLength) { this.aLength = aLength; }
}
