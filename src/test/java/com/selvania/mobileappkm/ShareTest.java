/*
 * Registers a test content provider under the authority share.test that serves files from static
 * maps, then hands JPEG and PDF URIs to MainActivity in ACTION_VIEW and ACTION_SEND intents. Each
 * launch must make MainActivity finish and start Activity_Print_Preview, copy the shared bytes
 * into the _tmp_intent folder, and record the copy's path in the OriginalPDF or pickedFile
 * preference. The second test calls Get_FILE_from_URI_for_rx_intent directly to pin how copies are
 * named and which URIs give null. A URI only works after share() has put its key in the maps, and
 * setUp empties them before each test.
 */
package com.selvania.mobileappkm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.SplashScreen.LaunchTest;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** A JPEG or a PDF that another app shares opens in the print preview. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context cx = Host.context();

    /** The sharing app's provider: content://share.test/NAME, with a display name or none. */
    public static class SharedFiles extends Fixtures.ReadOnlyProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test can reach
         * it only through these maps. Both are keyed by the URI's last path segment.
         */
        static final Map<String, File> files = new HashMap<>();
        static final Map<String, String> names = new HashMap<>();

        /**
         * Always returns a cursor with the single DISPLAY_NAME column. A key with no registered
         * name gives zero rows, which is how the test offers a share without a display name.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            String name = names.get(uri.getLastPathSegment());
            if (name != null) c.addRow(new Object[]{name});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File f = files.get(uri.getLastPathSegment());
            if (f == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * A null displayName leaves the key out of names, so query answers with an empty cursor.
     */
    private Uri share(String key, File f, String displayName) {
        SharedFiles.files.put(key, f);
        if (displayName != null) SharedFiles.names.put(key, displayName);
        return Uri.parse("content://share.test/" + key);
    }

    @Before
    public void setUp() {
        // The maps are static and outlive each test, so they are emptied before the provider is
        // registered again.
        SharedFiles.files.clear();
        SharedFiles.names.clear();
        Robolectric.setupContentProvider(SharedFiles.class, "share.test");
    }

    /** Launches the app with the intent and returns the preview it leads to, opened. */
    private Activity_Print_Preview openShared(Intent intent) {
        // MainActivity is expected to pass the share on and finish at once. The preview is then
        // built from the very intent it started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Print_Preview.class.getName(), next.getComponent().getClassName());
        Activity_Print_Preview preview = Robolectric.buildActivity(Activity_Print_Preview.class, next).setup().get();
        Host.idleFor(100);
        return preview;
    }

    /**
     * Asserts that the pager's first child is an ImageView holding a bitmap, that is, a page was
     * decoded and shown.
     */
    private static ImageView shownPage(Activity_Print_Preview preview) {
        ViewPager pager = preview.findViewById(R.id.PrintPreview_view_pager);
        View page = pager.getChildAt(0);
        assertTrue(page instanceof ImageView);
        assertTrue(((ImageView) page).getDrawable() instanceof BitmapDrawable);
        return (ImageView) page;
    }

    @Test
    public void sharedJpegAndPdfAreCopiedAndOpenThePreview() throws Exception {
        // Accepts the licence agreement first, as on a first launch, before any share is
        // delivered.
        LaunchTest.acceptAndOpenMain();
        File photo = Fixtures.jpeg(tmp.newFile("IMG_0001.jpg"), 300, 400, 0xFF2060C0);
        File doc = Fixtures.pdf(tmp.newFile("minutes.pdf"), 2, PDRectangle.A4, null, null, true);
        // The returned folder path is joined directly with a file name below, so it is expected to
        // end with a separator.
        String copies = Model_GlobalVariable.getFolderPath("_tmp_intent", cx);

        Intent[] shared = new Intent[4];
        shared[0] = new Intent(Intent.ACTION_VIEW).setDataAndType(share("p1", photo, "IMG_0001.jpg"), "image/jpeg");
        shared[1] = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, share("p2", photo, "IMG_0001.jpg"));
        shared[2] = new Intent(Intent.ACTION_VIEW).setDataAndType(share("d1", doc, "minutes.pdf"), "application/pdf");
        shared[3] = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, share("d2", doc, "minutes.pdf"));

        // Entries 0 and 1 share the JPEG by VIEW and SEND, and entries 2 and 3 share the two-page
        // PDF, hence isPdf is i >= 2.
        for (int i = 0; i < shared.length; i++) {
            boolean isPdf = i >= 2;
            File copy = new File(copies + (isPdf ? "minutes.pdf" : "IMG_0001.jpg"));
            // Deleting the earlier copy makes the byte comparison prove that this launch wrote the
            // file.
            copy.delete();
            Activity_Print_Preview preview = openShared(shared[i]);

            assertArrayEquals(Files.readAllBytes((isPdf ? doc : photo).toPath()), Files.readAllBytes(copy.toPath()));
            shownPage(preview);
            View counter = preview.findViewById(R.id.print_preview_Page_tv);
            // For the two-page PDF the counter reads 1/2 on the first page, while a single image
            // hides the counter.
            if (isPdf) {
                assertEquals(copy.getAbsolutePath(), Model_GlobalVariable.Read_String_spEditor(cx, "OriginalPDF", null));
                assertEquals(View.VISIBLE, counter.getVisibility());
                assertEquals("1/2", Fixtures.text(preview.getWindow().getDecorView(), R.id.print_preview_Page_tv));
            } else {
                assertEquals(copy.getAbsolutePath(), Model_GlobalVariable.Read_String_spEditor(cx, "pickedFile", null));
                assertEquals(View.GONE, counter.getVisibility());
            }
        }
    }

    @Test
    public void sharedFileNamesFallBackAndOtherSourcesAreRefused() throws Exception {
        Model_GlobalVariable g = Model_GlobalVariable.g();
        File doc = Fixtures.pdf(tmp.newFile("a.pdf"), 1, PDRectangle.A4, null, null, true);
        String copies = Model_GlobalVariable.getFolderPath("_tmp_intent", cx);

        // A provider without a display name, or with one lacking the extension, gives the fixed names.
        assertEquals(copies + "_tmp_intent.pdf", g.Get_FILE_from_URI_for_rx_intent(cx, share("x", doc, null), true).getPath());
        // Scan.PDF counts as lacking the extension, so the match is on lowercase .pdf.
        assertEquals(copies + "_tmp_intent.pdf", g.Get_FILE_from_URI_for_rx_intent(cx, share("y", doc, "Scan.PDF"), true).getPath());
        // With the last argument false the expected extension is .jpg, and photo.jpeg does not
        // match it.
        assertEquals(copies + "_tmp_intent.jpg", g.Get_FILE_from_URI_for_rx_intent(cx, share("z", doc, "photo.jpeg"), false).getPath());
        // Only the last segment of a provider's name is kept.
        assertEquals(copies + "b.pdf", g.Get_FILE_from_URI_for_rx_intent(cx, share("w", doc, "../../b.pdf"), true).getPath());

        // A path on the device's storage is used where it is, not copied.
        String local = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/c.pdf";
        // The file is never created here, and the expected result is still the same path.
        assertEquals(local, g.Get_FILE_from_URI_for_rx_intent(cx, Uri.fromFile(new File(local)), true).getPath());

        // Neither a missing shared file nor a web address yields a file.
        assertNull(g.Get_FILE_from_URI_for_rx_intent(cx, Uri.parse("content://share.test/gone"), true));
        assertNull(g.Get_FILE_from_URI_for_rx_intent(cx, Uri.parse("https://example.org/a.pdf"), true));
        // A null URI also returns null rather than throwing.
        assertNull(g.Get_FILE_from_URI_for_rx_intent(cx, null, true));
    }
}
