/*
 * Checks PrintFile's print output and helpers under Robolectric. Most tests pick a JPEG or PDF
 * with pick and change settings through Model_GlobalVariable. They then call make, which builds
 * the print file and parses it into a Fixtures.Job; its header lines, end sequence, page records
 * and page images are compared. Settings written in one step stay in the preferences for the next
 * make call in the same test, so later steps build on earlier ones. The other tests call PDF
 * rotation, scanned-PDF conversion, black-and-white conversion and the splash-screen generator
 * directly and inspect the files or bitmaps they produce.
 */
package com.selvania.mobileappkm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.SplashScreen.SplashScreenGenerator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The rules of the print file and the helpers no screen calls. */
@RunWith(RobolectricTestRunner.class)
public class PrintFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context cx = Host.context();

    /** Picks the file as a screen does, with the resolution setting given (0: 200, 1: 300, 2: 400 dpi). */
    private void pick(File f, int resolution) {
        Model_GlobalVariable.Write_Int_spEditor(cx, "Print Resolution", resolution);
        PrintFile.toPrintFile(Robolectric.buildActivity(Activity.class).setup().get(), f, false);
    }

    private Fixtures.Job make() throws Exception {
        // TIS_Make_Print_File reports success as a boolean, and the path of the file it wrote is
        // read back from the OutputFile preference.
        assertTrue(PrintFile.TIS_Make_Print_File(cx));
        return new Fixtures.Job(Files.readAllBytes(new File(Model_GlobalVariable.Read_String_spEditor(cx, "OutputFile", null)).toPath()));
    }

    /**
     * Each page record is compared with {width, height, dpi, page index from 0, page count}; one
     * A4 page at 300 dpi must be {2480, 3504, 300, 0, 1}. The page count is checked first, so a
     * missing page fails on the count.
     */
    private static void assertPages(Fixtures.Job job, int dpi, int[]... sizes) {
        assertEquals(sizes.length, job.pages.size());
        for (int i = 0; i < sizes.length; i++) {
            int[] p = job.pages.get(i);
            assertArrayEquals("page " + (i + 1), new int[]{sizes[i][0], sizes[i][1], dpi, i, sizes.length}, p);
        }
    }

    @Test
    public void pjlHeaderCarriesEachSettingAndTheJobEnds() throws Exception {
        pick(Fixtures.jpeg(tmp.newFile("a.jpg"), 60, 80, Color.BLUE), 0);
        Model_GlobalVariable.Write_Int_spEditor(cx, "KM Copies", 2);
        // This first build has one-sided printing, no sorting, no tracking and no hold, so the
        // header carries the OFF forms and COPIES=2.
        Fixtures.Job plain = make();
        assertEquals("\u001b%-12345X@PJL JOB", plain.header.get(0));
        assertEquals("@PJL ENTER LANGUAGE=\"TIFF\"", plain.header.get(plain.header.size() - 1));
        assertTrue(plain.header.containsAll(Arrays.asList("@PJL SET DUPLEX=OFF", "@PJL SET COPIES=2",
                "@PJL SET SECTION=OFF", "@PJL SET HOLD=OFF")));
        assertEquals("\u001b%-12345X\r\n", plain.end);

        // These settings are added on top of the copy count of 2 from the first build. With
        // sorting on, the count moves from COPIES to QTY, as the last assertion checks. Print type
        // 1 turns duplex on, and the tracking and secure values are sent in quotes.
        Model_GlobalVariable.Write_Int_spEditor(cx, "KM Print Type Value", 1);
        Model_GlobalVariable.Write_Bool_spEditor(cx, "KM Sort Option", true);
        Model_GlobalVariable.Write_Bool_spEditor(cx, "KM Account Track Option", true);
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Account Track Value", "012");
        Model_GlobalVariable.Write_Bool_spEditor(cx, "KM Secure Print Option", true);
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Secure Print Value", "1234");
        List<String> all = make().header;
        assertTrue(all.containsAll(Arrays.asList("@PJL SET DUPLEX=ON", "@PJL SET QTY=2", "@PJL SET SECTION=ON",
                "@PJL SET SECTIONKEY=\"012\"", "@PJL SET HOLD=ON", "@PJL SET HOLDTYPE=PRIVATE", "@PJL SET HOLDKEY=\"1234\"")));
        assertFalse(all.contains("@PJL SET COPIES=2"));
    }

    @Test
    public void photoFillsTheDefaultPaperUprightInGrayAtTheResolution() throws Exception {
        // A4 portrait at 300 dpi; the photo is scaled to the paper's width from the top left, in gray.
        pick(Fixtures.jpeg(tmp.newFile("portrait.jpg"), 300, 400, 0xFFC02020), 1);
        Fixtures.Job job = make();
        assertPages(job, 300, new int[]{2480, 3504});
        Bitmap page = job.images.get(0);
        // The sample at a quarter of the width and height lies on the photo's coloured part. A low
        // red value close to green shows the colour was turned to gray.
        int inked = page.getPixel(page.getWidth() / 4, page.getHeight() / 4);
        assertTrue(Color.red(inked) < 160 && Math.abs(Color.red(inked) - Color.green(inked)) < 8);
        // ORing 0x03030303 sets the low two bits of each channel, so any channel from 252 to 255
        // reads as 255 and small JPEG errors still compare equal to white. The point right of
        // centre must be white, just as the black-and-white test expects only the fixture's left
        // half to hold colour.
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() * 3 / 4, page.getHeight() / 4) | 0x03030303);
        // Scaled to 2480 px wide, the 300 by 400 photo is 400 * 2480 / 300 ≈ 3307 px high, shorter
        // than 3504. A row 4 px above the bottom therefore lies below the photo.
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() / 4, page.getHeight() - 4) | 0x03030303);

        // Letter as the default paper size, at 400 dpi.
        Model_GlobalVariable.Write_Int_spEditor(cx, "KM Default Paper Size Value", 1);
        pick(Fixtures.jpeg(tmp.newFile("letter.jpg"), 300, 400, Color.BLUE), 2);
        assertPages(make(), 400, new int[]{3400, 4408});

        // A landscape photo goes on landscape A4 and is turned upright, at 200 dpi.
        Model_GlobalVariable.Write_Int_spEditor(cx, "KM Default Paper Size Value", 0);
        pick(Fixtures.jpeg(tmp.newFile("landscape.jpg"), 400, 300, Color.BLUE), 0);
        // Although the photo is 400 by 300, the page is reported portrait, at 1648 by 2336 for A4
        // at 200 dpi.
        assertPages(make(), 200, new int[]{1648, 2336});
    }

    @Test
    public void pdfPagesKeepTheirPaperSizeAndFollowThePageRange() throws Exception {
        File pdf = tmp.newFile("mixed.pdf");
        // Pages are indexed from 0 below, so the second, third and fourth pages become Letter, A5
        // and landscape A4.
        Fixtures.pdf(pdf, 4, PDRectangle.A4, null, null, true);
        try (PDDocument doc = PDDocument.load(pdf)) {
            doc.getPage(1).setMediaBox(PDRectangle.LETTER);
            doc.getPage(2).setMediaBox(PDRectangle.A5);
            // Swapping the A4 width and height makes a landscape page; it must come out with the
            // portrait A4 size, as the fourth expected page shows.
            doc.getPage(3).setMediaBox(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
            doc.save(pdf);
        }
        // Expected page sizes in pixels at 200 dpi, used by the steps below.
        int[] a4 = {1648, 2336};
        int[] letter = {1696, 2200};
        int[] a5 = {1160, 1648};

        pick(pdf, 0);
        // Picking a PDF stores its page count under Preview Total Page.
        assertEquals(4, Model_GlobalVariable.Read_Int_spEditor(cx, "Preview Total Page", 0));
        assertPages(make(), 200, a4, letter, a5, a4);

        // The range counts from 1, so 2 to 3 keeps only the Letter and A5 pages, which are
        // renumbered 0 and 1 of 2.
        Model_GlobalVariable.Write_Bool_spEditor(cx, "KM Page Range Option", true);
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Page Range Start Value", "2");
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Page Range End Value", "3");
        assertPages(make(), 200, letter, a5);

        // Without the bypass the pages outside the range are taken out of the PDF itself.
        Model_GlobalVariable.Write_Int_spEditor(cx, "Bypass PDF", 0);
        // The range option is still on from the step above. A range of 1 to 1 must leave one page
        // in the saved file, which is reopened to check.
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Page Range Start Value", "1");
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Page Range End Value", "1");
        assertTrue(PrintFile.TIS_Make_Print_File(cx));
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
        }
    }

    @Test
    public void encryptedPdfIsMadeWithThePasswordTheUserGave() throws Exception {
        // The PDF opens with user password 1234, and picking it shows a dialog. Entering that
        // password there lets make read both A5 pages.
        pick(Fixtures.pdf(tmp.newFile("s.pdf"), 2, PDRectangle.A5, "1234", "owner", true), 0);
        Dialog ask = Fixtures.dialog();
        ((EditText) ask.findViewById(R.id.dialog_input_password_value)).setText("1234");
        ask.findViewById(R.id.ok_button).performClick();
        int[] a5 = {1160, 1648};
        assertPages(make(), 200, a5, a5);
    }

    @Test
    public void rotateTurnsOnePageOfTheSavedPdf() throws Exception {
        File pdf = Fixtures.pdf(tmp.newFile("r.pdf"), 2, PDRectangle.A4, null, null, true);
        // Page numbers count from 1 and rotations add up: 90 then 180 leave page 2 at 270, while
        // page 1 stays at 0.
        assertTrue(PrintFile.TIS_PDF_Rotate(cx, pdf.getPath(), 2, 90));
        assertTrue(PrintFile.TIS_PDF_Rotate(cx, pdf.getPath(), 2, 180));
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(0, doc.getPage(0).getRotation());
            assertEquals(270, doc.getPage(1).getRotation());
        }
        File locked = Fixtures.pdf(tmp.newFile("l.pdf"), 1, PDRectangle.A4, "pw", "owner", true);
        // A password-protected PDF is refused with false.
        assertFalse(PrintFile.TIS_PDF_Rotate(cx, locked.getPath(), 1, 90));
    }

    @Test
    public void scannedPdfBecomesOneJpegPerPage() throws Exception {
        File pdf = Fixtures.pdf(tmp.newFile("scan.pdf"), 2, PDRectangle.A4, null, null, true);
        String out = tmp.newFolder("out").getPath() + "/";
        // Returns the number of pages written, one file per page named pdf_page<n>.TMP with n
        // counted from 1. A locked PDF yields 0.
        assertEquals(2, PrintFile.processScanPdfFile(cx, pdf, out, 0, 0));
        for (int page = 1; page <= 2; page++) {
            Bitmap bmp = BitmapFactory.decodeFile(out + "pdf_page" + page + ".TMP");
            // 595 by 842 is A4 in PDF points, so the image has one pixel per point.
            assertEquals(595, bmp.getWidth());
            assertEquals(842, bmp.getHeight());
            // The box drawn 50 pt from the bottom left lands 50 px from the bottom of the image.
            assertTrue(Color.red(bmp.getPixel(60 + 10 * page, 842 - 100)) < 40);
            // The point (400, 100), well away from the box, must stay white within the 0x03
            // tolerance.
            assertEquals(Color.WHITE, bmp.getPixel(400, 100) | 0x03030303);
        }
        File locked = Fixtures.pdf(tmp.newFile("l.pdf"), 1, PDRectangle.A4, "pw", "owner", true);
        assertEquals(0, PrintFile.processScanPdfFile(cx, locked, out, 0, 0));
    }

    @Test
    public void blackAndWhiteLeavesOnlyBlackAndWhite() throws Exception {
        File f = Fixtures.jpeg(tmp.newFile("bw.jpg"), 64, 48, 0xFF803020);
        // The conversion rewrites the file at the path it is given, so the same path is decoded
        // afterwards.
        PrintFile.ConvertToBW(f.getPath());
        Bitmap bmp = BitmapFactory.decodeFile(f.getPath());
        assertEquals(64, bmp.getWidth());
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                // The left half (x < 32) must come out black and the right half white, with every
                // channel within 8 of its target.
                int expected = x < 32 ? 0 : 255;
                int px = bmp.getPixel(x, y);
                for (int c : new int[]{Color.red(px), Color.green(px), Color.blue(px)}) {
                    assertTrue(x + "," + y + ": " + Integer.toHexString(px), Math.abs(c - expected) < 8);
                }
            }
        }
    }

    @Test
    public void splashScreenHasTheAskedSizeWithTheIconInItsCentre() {
        // The 8 by 8 background is far smaller than any splash asked for, so blue at (1, 1) shows
        // that it covers the whole image.
        Bitmap back = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        back.eraseColor(Color.BLUE);
        // The icon is twice as wide as it is high, so half its drawn height is a quarter of its
        // drawn width, as halfH uses below.
        Bitmap icon = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        SplashScreenGenerator generator = new SplashScreenGenerator(cx, back, icon);
        float density = cx.getResources().getDisplayMetrics().density;

        // 200 dp when the screen is large enough, else 45 % of its shorter side.
        int[][] sizes = {{1600, 2000}, {400, 600}};
        for (int[] size : sizes) {
            Bitmap splash = generator.getSplashScreen(size[0], size[1]);
            assertEquals(size[0], splash.getWidth());
            assertEquals(size[1], splash.getHeight());
            // For 400 by 600, 0.45 * 400 = 180, so the icon is 180 px wide whenever 200 dp is more
            // than that, giving halfW 90 and halfH 45.
            float iconWidth = Math.min(200 * density, size[0] * 0.45f);
            int cx0 = size[0] / 2, cy0 = size[1] / 2;
            int halfW = (int) (iconWidth / 2), halfH = (int) (iconWidth / 4);
            assertEquals(Color.RED, splash.getPixel(cx0, cy0));
            // A point 2 px inside the icon's lower-left corner must be red, and points 3 px
            // outside its left and top edges must be blue. Together these fix both the icon's size
            // and its position.
            assertEquals(Color.RED, splash.getPixel(cx0 - halfW + 2, cy0 + halfH - 2));
            assertEquals(Color.BLUE, splash.getPixel(cx0 - halfW - 3, cy0));
            assertEquals(Color.BLUE, splash.getPixel(cx0, cy0 - halfH - 3));
            assertEquals(Color.BLUE, splash.getPixel(1, 1));
        }
        // A zero width must throw IllegalArgumentException; reaching the next line fails the test.
        try {
            generator.getSplashScreen(0, 100);
            throw new AssertionError("a zero size is refused");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
