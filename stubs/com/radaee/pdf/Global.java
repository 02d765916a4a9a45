// Stand-in for the PDF library's Global class: prepares PDFBox for use in the app.
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public class Global
{
    private static boolean inited = false;

    /**
     * Sets up the rendering back end once per process: AWT is used without a display, and
     * PDFBox keeps its font cache in the app's cache folder.
     */
    public static synchronized boolean Init(Context cx)
    {
        if (inited)
        {
            return true;
        }
        if (System.getProperty("java.awt.headless") == null)
        {
            System.setProperty("java.awt.headless", "true");
        }
        if (System.getProperty("pdfbox.fontcache") == null && cx != null)
        {
            File dir = cx.getCacheDir();
            if (dir != null)
            {
                dir.mkdirs();
                System.setProperty("pdfbox.fontcache", dir.getAbsolutePath());
            }
        }
        inited = true;
        return true;
    }
}
