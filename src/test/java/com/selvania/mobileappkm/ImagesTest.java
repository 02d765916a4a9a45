/*
 * Tests the Images screen against a fake media store: MediaStoreRows answers queries with one row
 * per path in its static list, which each test fills before openImages walks from the main screen
 * to the grid. Assertions read file names back from the grid adapter, reorder through toolbar menu
 * items and follow a tap into the print preview.
 */
package com.selvania.mobileappkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.SplashScreen.LaunchTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The media store's JPEG photos in a grid, sorted, and a tap opens the preview. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    private File dir;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The list is static and outlives a test, so without this clear, rows from an earlier test
        // would reach this test's query.
        Fixtures.MediaStoreRows.paths.clear();
        // Registered under "media", the media store's authority, so the screen's media store
        // queries are answered by MediaStoreRows.
        Robolectric.setupContentProvider(Fixtures.MediaStoreRows.class, "media");
        dir = Fixtures.sdcardFolder();
    }

    @After
    public void tearDown() {
        Fixtures.remove(dir);
    }

    /**
     * Follows the user's path, then builds the started screen through setup and lets 100 ms pass
     * so delayed work posted while opening has run.
     */
    private Activity_Images openImages() {
        MainActivity main = LaunchTest.acceptAndOpenMain();
        main.findViewById(R.id.Main_Image_Ly).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Images.class.getName(), next.getComponent().getClassName());
        Activity_Images images = Robolectric.buildActivity(Activity_Images.class, next).setup().get();
        Host.idleFor(100);
        return images;
    }

    /**
     * The adapter's items are absolute paths; the null check yields an empty list when the screen
     * set no adapter.
     */
    private static List<String> shown(Activity_Images images) {
        GridView grid = images.findViewById(R.id.Image_GridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(new File((String) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void sort(Activity_Images images, int item) {
        Toolbar toolbar = images.findViewById(R.id.images_toolbar);
        // Fails here if the menu lacks the item, since performing an unknown identifier would
        // otherwise just return false.
        assertNotNull(toolbar.getMenu().findItem(item));
        toolbar.getMenu().performIdentifierAction(item, 0);
        Host.idleFor(100);
    }

    @Test
    public void photosAreListedSortedAndATapOpensThePreview() throws Exception {
        // Rows cover three real JPEGs, logo.png holding JPEG data under a PNG name, gone.jpg with
        // no file and an empty file; only the three JPEGs may show. Modified times make Alps
        // oldest, then city, then beach.
        long now = System.currentTimeMillis();
        File alps = Fixtures.jpeg(new File(dir, "Alps.JPG"), 300, 400, 0xFF208020);
        File beach = Fixtures.jpeg(new File(dir, "beach.jpg"), 600, 800, 0xFF2060C0);
        File city = Fixtures.jpeg(new File(dir, "city.jpg"), 100, 100, 0xFFC02020);
        alps.setLastModified(now - 300000);
        city.setLastModified(now - 200000);
        beach.setLastModified(now - 100000);
        File logo = new File(dir, "logo.png");
        Fixtures.jpeg(logo, 50, 50, 0xFF000000);
        File empty = new File(dir, "empty.jpg");
        empty.createNewFile();
        for (File f : new File[]{beach, logo, city, new File(dir, "gone.jpg"), alps, empty}) {
            Fixtures.MediaStoreRows.paths.add(f.getAbsolutePath());
        }

        Activity_Images images = openImages();
        assertEquals(Arrays.asList("Alps.JPG", "beach.jpg", "city.jpg"), shown(images));
        // The cursor handed out by the provider must be closed once the screen has read it.
        assertTrue(Fixtures.MediaStoreRows.last.isClosed());

        // Glide fills the tiles on its own threads.
        GridView grid = images.findViewById(R.id.Image_GridView);
        Host.runUntil(() -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(2).findViewById(R.id.Images_ImageView)).getDrawable() instanceof BitmapDrawable, 20000);

        // Item 3 gives newest first (beach -100 s, city -200 s, Alps -300 s); item 4's order
        // follows the sizes 100x100, 300x400, 600x800; item 2 returns to name order.
        sort(images, 3);
        assertEquals(Arrays.asList("beach.jpg", "city.jpg", "Alps.JPG"), shown(images));
        sort(images, 4);
        assertEquals(Arrays.asList("city.jpg", "Alps.JPG", "beach.jpg"), shown(images));
        sort(images, 2);
        assertEquals(Arrays.asList("Alps.JPG", "beach.jpg", "city.jpg"), shown(images));
        // Newest first again, so position 1 below is city.
        sort(images, 3);

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(images.isFinishing());
        Intent next = shadowOf(images).getNextStartedActivity();
        assertEquals(Activity_Print_Preview.class.getName(), next.getComponent().getClassName());
        // The tap finishes the grid and hands the preview the picked path and image type through
        // preferences.
        assertEquals(city.getAbsolutePath(), Model_GlobalVariable.Read_String_spEditor(images, "pickedFile", null));
        assertEquals(1, Model_GlobalVariable.Read_Int_spEditor(images, "ImageType", 0));
        Activity_Print_Preview preview = Robolectric.buildActivity(Activity_Print_Preview.class, next).setup().get();
        Host.idleFor(100);
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.PrintPreview_view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        // A second tap before the main screen comes back opens nothing more.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNull(shadowOf(images).getNextStartedActivity());
    }

    @Test
    public void photoThatDoesNotDecodeRefreshesTheGridOnlyOnce() throws Exception {
        // Eight bytes that no decoder accepts, as the only row.
        File broken = new File(dir, "broken.jpg");
        Files.write(broken.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        Fixtures.MediaStoreRows.paths.add(broken.getAbsolutePath());
        Activity_Images images = openImages();
        GridView grid = images.findViewById(R.id.Image_GridView);
        // A one-element array lets the anonymous observer count, since a captured local must be
        // effectively final.
        int[] refreshes = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        long end = System.currentTimeMillis() + 3000;
        // Pumps the main looper for 3 s of real time; the 5 s timeout leaves room, so the wait
        // itself never fails.
        Host.runUntil(() -> System.currentTimeMillis() > end, 5000);
        assertTrue("refreshed " + refreshes[0] + " times", refreshes[0] <= 1);
    }

    @Test
    public void noPhotosLeaveAnEmptyGridThatSortingKeepsEmpty() {
        Activity_Images images = openImages();
        GridView grid = images.findViewById(R.id.Image_GridView);
        // With no rows the screen sets no adapter at all, and sorting afterwards must leave the
        // grid with no children.
        assertNull(grid.getAdapter());
        sort(images, 3);
        assertEquals(0, grid.getChildCount());
    }
}
