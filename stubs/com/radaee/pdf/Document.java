// Stand-in for the PDF library's Document class: hands on to PDFBox.
package com.radaee.pdf;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class Document
{
    private PDDocument doc;
    private PDFRenderer renderer;
    private String path;
    private String password;
    // Objects changed since the file was opened, written out by Save for encrypted files.
    private final Set<COSDictionary> changed = new HashSet<COSDictionary>();

    /**
     * Opens a PDF file.
     * Returns 0 when opened, -1 when the password is missing or wrong, -2 when the file's
     * encryption is not supported, -3 when the file is damaged, not a PDF or has no pages, and
     * -10 when the file does not exist or cannot be read.
     */
    public int Open(String path, String password)
    {
        Close();
        if (path == null)
        {
            return -10;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead())
        {
            return -10;
        }
        String pw = (password == null) ? "" : password;
        try
        {
            doc = PDDocument.load(file, pw);
        }
        catch (InvalidPasswordException e)
        {
            return -1;
        }
        catch (FileNotFoundException e)
        {
            return -10;
        }
        catch (IOException e)
        {
            return fromEncryption(e) ? -2 : -3;
        }
        catch (RuntimeException e)
        {
            return -3;
        }
        if (doc.getNumberOfPages() == 0)
        {
            // PDFBox repairs a cut-off file into one without pages: treat it as damaged.
            Close();
            return -3;
        }
        this.path = path;
        this.password = pw;
        return 0;
    }

    /**
     * The permission bits of the opened file (PDF /P layout: bit 3, value 4, allows printing).
     * A file that is not encrypted, or was opened with its owner password, allows everything.
     */
    public int GetPermission()
    {
        if (doc == null)
        {
            return 0;
        }
        int bits = doc.getCurrentAccessPermission().getPermissionBytes();
        // The PDF format wants bits 7, 8 and 13 to 32 set and bits 1 and 2 clear.
        return (bits | 0xFFFFF0C0) & ~3;
    }

    public int GetPageCount()
    {
        if (doc == null)
        {
            return 0;
        }
        return doc.getNumberOfPages();
    }

    /** Width of the page as shown, in PDF points (the crop box, turned by the page rotation). */
    public float GetPageWidth(int pageno)
    {
        PDPage page = page(pageno);
        if (page == null)
        {
            return 0;
        }
        PDRectangle box = page.getCropBox();
        return isTurned(page) ? box.getHeight() : box.getWidth();
    }

    /** Height of the page as shown, in PDF points (the crop box, turned by the page rotation). */
    public float GetPageHeight(int pageno)
    {
        PDPage page = page(pageno);
        if (page == null)
        {
            return 0;
        }
        PDRectangle box = page.getCropBox();
        return isTurned(page) ? box.getWidth() : box.getHeight();
    }

    public Page GetPage(int pageno)
    {
        PDPage page = page(pageno);
        if (page == null)
        {
            return null;
        }
        return new Page(this, page);
    }

    public boolean RemovePage(int pageno)
    {
        PDPage page = page(pageno);
        if (page == null)
        {
            return false;
        }
        COSDictionary parent = page.getCOSObject().getCOSDictionary(COSName.PARENT);
        doc.getPages().remove(pageno);
        if (parent != null)
        {
            markChanged(parent);
        }
        return true;
    }

    /** Sets the page rotation in degrees; any multiple of 90, negative ones included. */
    public boolean SetPageRotate(int pageno, int degree)
    {
        PDPage page = page(pageno);
        if (page == null || degree % 90 != 0)
        {
            return false;
        }
        page.setRotation((degree % 360 + 360) % 360);
        markChanged(page.getCOSObject());
        return true;
    }

    /**
     * Writes the document back to the file it was opened from and opens it again.
     * An encrypted file keeps its encryption: the changes are appended as an update.
     */
    public boolean Save()
    {
        if (doc == null || path == null)
        {
            return false;
        }
        File target = new File(path).getAbsoluteFile();
        File tmp = null;
        try
        {
            tmp = File.createTempFile("save", ".pdf", target.getParentFile());
            if (doc.isEncrypted())
            {
                doc.saveIncremental(new FileOutputStream(tmp), changed);
            }
            else
            {
                doc.save(tmp);
            }
        }
        catch (IOException e)
        {
            if (tmp != null)
            {
                tmp.delete();
            }
            return false;
        }
        catch (RuntimeException e)
        {
            if (tmp != null)
            {
                tmp.delete();
            }
            return false;
        }
        String keepPath = path;
        String keepPassword = password;
        Close();
        boolean moved = tmp.renameTo(target);
        if (!moved)
        {
            tmp.delete();
        }
        return Open(keepPath, keepPassword) == 0 && moved;
    }

    public void Close()
    {
        if (doc != null)
        {
            try
            {
                doc.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        doc = null;
        renderer = null;
        path = null;
        password = null;
        changed.clear();
    }

    PDDocument pdf()
    {
        return doc;
    }

    PDFRenderer renderer()
    {
        if (renderer == null && doc != null)
        {
            renderer = new PDFRenderer(doc);
        }
        return renderer;
    }

    /** Marks a page or page tree node, and the nodes above it, for writing by Save. */
    void markChanged(COSDictionary dict)
    {
        for (COSDictionary d = dict; d != null && !changed.contains(d); d = d.getCOSDictionary(COSName.PARENT))
        {
            d.setNeedToBeUpdated(true);
            COSBase kids = d.getDictionaryObject(COSName.KIDS);
            if (kids instanceof COSArray)
            {
                ((COSArray) kids).setNeedToBeUpdated(true);
            }
            changed.add(d);
        }
    }

    private PDPage page(int pageno)
    {
        if (doc == null || pageno < 0 || pageno >= doc.getNumberOfPages())
        {
            return null;
        }
        return doc.getPage(pageno);
    }

    private static boolean isTurned(PDPage page)
    {
        int rotate = page.getRotation();
        return rotate == 90 || rotate == 270;
    }

    // True when the failure came from setting up the file's decryption.
    private static boolean fromEncryption(Throwable e)
    {
        for (Throwable t = e; t != null; t = t.getCause())
        {
            for (StackTraceElement s : t.getStackTrace())
            {
                if (s.getClassName().startsWith("org.apache.pdfbox.pdmodel.encryption."))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
