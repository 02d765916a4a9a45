package org.snmp4j.version;

public class VersionInfo {

    public static final int MAJOR = 2;
    public static final int MINOR = 7;
    public static final int UPDATE = 0;
    public static final String PATCH = "";
    /**
     * This is a compile-time constant "2.7.0" and leaves out PATCH. Callers inline its value.
     */
    public static final String VERSION = MAJOR + "." + MINOR + "." + UPDATE;

    private VersionInfo() {
        // prevent instantiation
    }

    /**
     * Gets the product version.
     *
     * @return a version string in format {@code major.minor.update}.
     */
    public static String getVersion() {
        return VERSION;
    }
}
