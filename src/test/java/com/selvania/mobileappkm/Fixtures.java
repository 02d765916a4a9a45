package com.selvania.mobileappkm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.SplashScreen.LaunchTest;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PrinterStandIn;

/** Files, rows and a chosen printer as the device and the user would have them. */
public final class Fixtures {

    private Fixtures() {
    }

    /** A folder of this run's own under /sdcard/, the folder Stored documents scans. */
    public static File sdcardFolder() {
        File dir = new File("/sdcard/w5-" + Long.toHexString(System.nanoTime()));
        if (!dir.mkdirs()) throw new AssertionError("cannot make " + dir);
        return dir;
    }

    /** Removes the folder and, when nothing else is left there, /sdcard/ itself. */
    public static void remove(File f) {
        if (f == null) return;
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) remove(k);
        f.delete();
        new File("/sdcard").delete();
    }

    /** A JPEG photo: the left half in the given colour, the right half white. */
    public static File jpeg(File f, int w, int h, int color) throws IOException {
        f.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(color);
        new Canvas(bmp).drawRect(0, 0, w / 2f, h, p);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A PDF of blank pages each with a black box; user/owner passwords and print right as given. */
    public static File pdf(File f, int pages, PDRectangle size, String user, String owner, boolean canPrint) throws IOException {
        f.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(size);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.addRect(50 + 10 * i, 50, 100, 100);
                    cs.fill();
                }
            }
            if (user != null || owner != null) {
                AccessPermission ap = new AccessPermission();
                ap.setCanPrint(canPrint);
                StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, user == null ? "" : user, ap);
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            doc.save(f);
        }
        return f;
    }

    /** The printer on 127.0.0.1 in the history and applied, as Select printer leaves it. */
    public static Model_Device applyPrinter() {
        Model_Device dev = Host.addToHistory("127.0.0.1", Host.PRINTER_NAME, "online");
        Model_GlobalVariable.SetCurrentPrintSetting(Host.context(), dev);
        return dev;
    }

    /** What printing needs: storage granted, Wi-Fi up, an idle printer (not yet started) applied. */
    public static PrinterStandIn printingPrinter(File jobs) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.wifiConnected();
        PrinterStandIn printer = Host.idlePrinter(jobs);
        applyPrinter();
        return printer;
    }

    /** Main screen, Stored documents, a tap on the named PDF: the preview it opens. */
    public static Activity_Print_Preview previewOfDocument(String name) {
        MainActivity main = LaunchTest.acceptAndOpenMain();
        main.findViewById(R.id.Main_Stored_Document_Ly).performClick();
        Activity_StoredDocuments docs = Robolectric.buildActivity(Activity_StoredDocuments.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = docs.findViewById(R.id.fileslistview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ListViewCustomFileItem) list.getAdapter().getItem(i)).getaName())) {
                shadowOf(list).performItemClick(i);
            }
        }
        return open(Activity_Print_Preview.class, docs);
    }

    /** Main screen, Printer: the select-printer screen it opens. */
    public static Activity_SelectPrinter selectPrinter() {
        MainActivity main = LaunchTest.acceptAndOpenMain();
        main.findViewById(R.id.Main_Printer_Ly).performClick();
        return Robolectric.buildActivity(Activity_SelectPrinter.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Main screen, Images, a tap on the only photo: the preview it opens. */
    public static Activity_Print_Preview previewOfPhoto() {
        MainActivity main = LaunchTest.acceptAndOpenMain();
        main.findViewById(R.id.Main_Image_Ly).performClick();
        Activity_Images images = Robolectric.buildActivity(Activity_Images.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = images.findViewById(R.id.Image_GridView);
        Host.idleFor(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return open(Activity_Print_Preview.class, images);
    }

    /** Opens the screen that the activity started, after checking that it is the expected one. */
    public static <T extends Activity> T open(Class<T> screen, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        Host.idleFor(100);
        return activity;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What a print job holds: its PJL header lines, its TIFF pages and what follows them. */
    public static final class Job {
        public final List<String> header = new ArrayList<>();
        /** Per page: width, height, x resolution, page number, page count (as the TIFF says). */
        public final List<int[]> pages = new ArrayList<>();
        /** Per page, the JPEG decoded at a quarter of its size. */
        public final List<Bitmap> images = new ArrayList<>();
        public String end;

        public Job(byte[] data) {
            int tiff = 0;
            while (!(data[tiff] == 'I' && data[tiff + 1] == 'I' && data[tiff + 2] == 42 && data[tiff + 3] == 0)) tiff++;
            String head = new String(data, 0, tiff, StandardCharsets.ISO_8859_1);
            header.addAll(Arrays.asList(head.split("\r\n")));
            int last = 0;
            for (int ifd = u32(data, tiff + 4); ifd != 0; ifd = u32(data, tiff + ifd + 2 + 12 * u16(data, tiff + ifd))) {
                int[] page = new int[5];
                int offset = 0, length = 0;
                for (int i = 0, n = u16(data, tiff + ifd); i < n; i++) {
                    int e = tiff + ifd + 2 + 12 * i;
                    switch (u16(data, e)) {
                        case 0x111: offset = u32(data, e + 8); break;
                        case 0x117: length = u32(data, e + 8); break;
                        case 0x11A: page[2] = u32(data, tiff + u32(data, e + 8)); break;
                        case 0x129: page[3] = u16(data, e + 8); page[4] = u16(data, e + 10); break;
                        default: break;
                    }
                }
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, tiff + offset, length, o);
                page[0] = o.outWidth;
                page[1] = o.outHeight;
                pages.add(page);
                o = new BitmapFactory.Options();
                o.inSampleSize = 4;
                images.add(BitmapFactory.decodeByteArray(data, tiff + offset, length, o));
                last = Math.max(last, offset + length);
            }
            end = new String(data, tiff + last, data.length - tiff - last, StandardCharsets.ISO_8859_1);
        }

        private static int u16(byte[] b, int at) {
            return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
        }

        private static int u32(byte[] b, int at) {
            return u16(b, at) | u16(b, at + 2) << 16;
        }
    }

    /** A provider that only reads, as the sharing app's and the media store's providers do. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The media store's image table: one row per path, with the columns the app reads. */
    public static class MediaStoreRows extends ReadOnlyProvider {
        public static final List<String> paths = new ArrayList<>();
        public static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "mime_type"});
            for (int i = 0; i < paths.size(); i++) {
                c.addRow(new Object[]{i + 1, paths.get(i), "image/*"});
            }
            last = c;
            return c;
        }
    }
}
