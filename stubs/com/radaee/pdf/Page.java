// Stand-in for the PDF library's Page class: renders and edits one page through PDFBox.
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Page
{
    private Document doc;
    private PDPage page;

    Page(Document doc, PDPage page)
    {
        this.doc = doc;
        this.page = page;
    }

    /** The page rotation in degrees: 0, 90, 180 or 270. */
    public int GetRotate()
    {
        if (page == null)
        {
            return 0;
        }
        return page.getRotation();
    }

    /** Gets the renderer ready and, when a bitmap is given, blanks it to white paper. */
    public boolean RenderPrepare(Bitmap bitmap)
    {
        if (page == null || doc.renderer() == null)
        {
            return false;
        }
        if (bitmap != null && bitmap.isMutable())
        {
            bitmap.eraseColor(0xFFFFFFFF);
        }
        return true;
    }

    /**
     * Draws the page, as shown (rotation applied), onto the bitmap. The matrix maps page points,
     * measured from the bottom left corner, to bitmap pixels. Pixels outside the page are left alone.
     */
    public boolean RenderToBmp(Bitmap bitmap, Matrix mat)
    {
        if (page == null || bitmap == null || mat == null || doc.renderer() == null)
        {
            return false;
        }
        int index = doc.pdf().getPages().indexOf(page);
        if (index < 0)
        {
            return false;
        }
        PDRectangle box = page.getCropBox();
        float pw = box.getWidth();
        float ph = box.getHeight();
        if (page.getRotation() == 90 || page.getRotation() == 270)
        {
            pw = box.getHeight();
            ph = box.getWidth();
        }
        float sx = mat.getScaleX();
        float sy = mat.getScaleY();
        float w = Math.abs(sx) * pw;
        float h = Math.abs(sy) * ph;
        // Where the page lands on the bitmap.
        float left = mat.getX0() + Math.min(0f, sx * pw);
        float top = mat.getY0() + Math.min(0f, sy * ph);
        // The part of that which lies on the bitmap.
        int x1 = Math.max((int) Math.floor(left), 0);
        int y1 = Math.max((int) Math.floor(top), 0);
        int x2 = Math.min((int) Math.ceil(left + w), bitmap.getWidth());
        int y2 = Math.min((int) Math.ceil(top + h), bitmap.getHeight());
        if (x2 <= x1 || y2 <= y1)
        {
            return true;
        }
        int iw = x2 - x1;
        int ih = y2 - y1;

        BufferedImage img = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try
        {
            g.setBackground(java.awt.Color.WHITE);
            g.clearRect(0, 0, iw, ih);
            g.translate(left - x1, top - y1);
            if (sx < 0)
            {
                g.translate(w, 0);
                g.scale(-1, 1);
            }
            if (sy > 0)
            {
                g.translate(0, h);
                g.scale(1, -1);
            }
            // The renderer puts the top left of the shown page at the origin.
            doc.renderer().renderPageToGraphics(index, g, Math.abs(sx), Math.abs(sy));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            g.dispose();
        }
        int[] pixels = img.getRGB(0, 0, iw, ih, null, 0, iw);
        bitmap.setPixels(pixels, 0, iw, x1, y1, iw, ih);
        return true;
    }

    /**
     * Draws each visible annotation's appearance into the page content and takes the
     * annotation off the page. Annotations without an appearance are kept.
     */
    public boolean FlatAnnots()
    {
        if (page == null)
        {
            return false;
        }
        try
        {
            List<PDAnnotation> kept = new ArrayList<PDAnnotation>();
            PDPageContentStream cs = null;
            try
            {
                for (PDAnnotation annot : page.getAnnotations())
                {
                    PDAppearanceStream ap = annot.getNormalAppearanceStream();
                    PDRectangle rect = annot.getRectangle();
                    if (ap == null || ap.getBBox() == null || rect == null || annot.isHidden() || annot.isNoView())
                    {
                        kept.add(annot);
                        continue;
                    }
                    // Fit the appearance box, after its own matrix, into the annotation rectangle.
                    Rectangle2D shown = ap.getBBox().transform(ap.getMatrix()).getBounds2D();
                    if (shown.getWidth() <= 0 || shown.getHeight() <= 0)
                    {
                        kept.add(annot);
                        continue;
                    }
                    if (cs == null)
                    {
                        cs = new PDPageContentStream(doc.pdf(), page, PDPageContentStream.AppendMode.APPEND, true, true);
                    }
                    org.apache.pdfbox.util.Matrix m = new org.apache.pdfbox.util.Matrix();
                    m.translate(rect.getLowerLeftX(), rect.getLowerLeftY());
                    m.scale((float) (rect.getWidth() / shown.getWidth()), (float) (rect.getHeight() / shown.getHeight()));
                    m.translate((float) -shown.getX(), (float) -shown.getY());
                    cs.saveGraphicsState();
                    cs.transform(m);
                    cs.drawForm(ap);
                    cs.restoreGraphicsState();
                }
            }
            finally
            {
                if (cs != null)
                {
                    cs.close();
                }
            }
            page.setAnnotations(kept);
            doc.markChanged(page.getCOSObject());
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public void Close()
    {
        page = null;
        doc = null;
    }
}
