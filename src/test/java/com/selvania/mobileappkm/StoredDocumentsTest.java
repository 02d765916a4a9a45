/*
 * Fills a folder under /sdcard/ with PDFs and other files, opens the stored-documents screen from
 * the main screen, and checks the list, its sort orders, its search and what a tap on an entry
 * does. The helpers read the list adapter's item names, fire toolbar menu ids, tap an entry by its
 * shown name and answer the dialog that appears, each followed by idle time. A tap either shows a
 * dialog reading NAME cannot be printed., asks for a password, or finishes the screen and starts
 * the print preview. The second test calls PrintFile.Check_PDF_Print_Flg directly on the same
 * kinds of file.
 */
package com.selvania.mobileappkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.SplashScreen.LaunchTest;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The PDFs under /sdcard/ by folder, sorted and searched; a tap opens, asks or refuses. */
@RunWith(RobolectricTestRunner.class)
public class StoredDocumentsTest {

    private final Context cx = Host.context();
    private File dir;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir = Fixtures.sdcardFolder();
    }

    @After
    public void tearDown() {
        // The folder is removed after each test, so files from one test do not show in the next.
        Fixtures.remove(dir);
    }

    private Activity_StoredDocuments openDocuments() {
        MainActivity main = LaunchTest.acceptAndOpenMain();
        main.findViewById(R.id.Main_Stored_Document_Ly).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_StoredDocuments.class.getName(), next.getComponent().getClassName());
        Activity_StoredDocuments docs = Robolectric.buildActivity(Activity_StoredDocuments.class, next).setup().get();
        Host.idleFor(100);
        return docs;
    }

    /**
     * Names are read straight from the adapter, so in the grouped view the folder header rows
     * appear among the file names.
     */
    private static List<String> shown(Activity_StoredDocuments docs) {
        ListView list = docs.findViewById(R.id.fileslistview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ListViewCustomFileItem) list.getAdapter().getItem(i)).getaName());
        }
        return names;
    }

    /**
     * item is passed as a raw menu id. The tests use 2 to 5 for the orders and R.id.menu_md_search
     * for the search bar.
     */
    private static void menu(Activity_StoredDocuments docs, int item) {
        Toolbar toolbar = docs.findViewById(R.id.stored_document_toolbar);
        toolbar.getMenu().performIdentifierAction(item, 0);
        Host.idleFor(100);
    }

    private static void tap(Activity_StoredDocuments docs, String name) {
        // Taps at the name's current position, so it works in any sort order. A name that is not
        // shown fails with the name as the message.
        int at = shown(docs).indexOf(name);
        assertTrue(name, at >= 0);
        ListView list = docs.findViewById(R.id.fileslistview);
        shadowOf(list).performItemClick(at);
        Host.idleFor(100);
    }

    private static void expectRefused(Activity_StoredDocuments docs, String name) {
        // The dialog from Fixtures.dialog() must be showing with exactly this text. After OK, no
        // activity may have been started and the list screen must stay open.
        Dialog error = Fixtures.dialog();
        assertTrue(error.isShowing());
        assertEquals(name + " cannot be printed.", Fixtures.text(error.getWindow().getDecorView(), R.id.status_message_text));
        error.findViewById(R.id.ok_button).performClick();
        assertNull(shadowOf(docs).getNextStartedActivity());
        assertFalse(docs.isFinishing());
    }

    private static void answerPassword(String password, int button) {
        Dialog ask = Fixtures.dialog();
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.dialog_input_password_value)).setText(password);
        ask.findViewById(button).performClick();
        Host.idleFor(100);
    }

    @Test
    public void documentsAreGroupedSortedSearchedAndOpened() throws Exception {
        File reports = new File(dir, "Reports");
        File letters = new File(dir, "Letters");
        File q1 = Fixtures.pdf(new File(reports, "q1.pdf"), 3, PDRectangle.A4, null, null, true);
        File annual = Fixtures.pdf(new File(reports, "annual.pdf"), 1, PDRectangle.A4, null, null, true);
        File old = Fixtures.pdf(new File(dir, "archive/Reports/old.pdf"), 2, PDRectangle.LETTER, null, null, true);
        File secret = Fixtures.pdf(new File(letters, "secret.pdf"), 2, PDRectangle.A4, "1234", "owner", true);
        File locked = Fixtures.pdf(new File(letters, "locked.pdf"), 1, PDRectangle.A4, null, "owner", false);
        // The hidden folder, the empty zero.pdf and notes.txt are all absent from the expected
        // list below.
        Fixtures.pdf(new File(dir, ".hidden/h.pdf"), 1, PDRectangle.A4, null, null, true);
        new File(letters, "zero.pdf").createNewFile();
        try (FileOutputStream out = new FileOutputStream(new File(letters, "notes.txt"))) {
            out.write("not a PDF".getBytes());
        }
        long now = System.currentTimeMillis();
        File[] newestFirst = {secret, q1, annual, old, locked};
        // Ages run secret 1 minute old, q1 2, annual 3, old 4 and locked 5, which fixes the
        // newest-first order expected from menu 4.
        for (int i = 0; i < newestFirst.length; i++) newestFirst[i].setLastModified(now - 60000L * (i + 1));

        Activity_StoredDocuments docs = openDocuments();
        // Folders by name, each with its files by name; the two "Reports" folders show as one.
        List<String> byFolder = Arrays.asList("Letters", "locked.pdf", "secret.pdf", "Reports", "annual.pdf", "old.pdf", "q1.pdf");
        // old.pdf sits in archive/Reports yet appears under Reports, so folders are grouped by
        // their own name, not their full path.
        assertEquals(byFolder, shown(docs));

        menu(docs, 3);
        assertEquals(Arrays.asList("annual.pdf", "locked.pdf", "old.pdf", "q1.pdf", "secret.pdf"), shown(docs));
        menu(docs, 4);
        assertEquals(Arrays.asList("secret.pdf", "q1.pdf", "annual.pdf", "old.pdf", "locked.pdf"), shown(docs));
        menu(docs, 5);
        // The expected order here runs from the one-page files through the two-page ones to the
        // three-page q1.pdf.
        assertEquals(Arrays.asList("annual.pdf", "locked.pdf", "old.pdf", "secret.pdf", "q1.pdf"), shown(docs));
        // Menu 2 restores the grouped view that the screen opened with.
        menu(docs, 2);
        assertEquals(byFolder, shown(docs));

        // Search by a part of the name, case as typed; nothing found shows the no-result view.
        menu(docs, R.id.menu_md_search);
        assertEquals(View.VISIBLE, docs.findViewById(R.id.stored_document_search_Ly).getVisibility());
        EditText search = docs.findViewById(R.id.stored_document_search_et);
        View noResult = docs.findViewById(R.id.stored_document_no_result_Ly);
        // Among the file names only locked.pdf and secret.pdf contain a lowercase e. The result is
        // sorted before comparing because its order is not checked.
        search.setText("e");
        List<String> found = shown(docs);
        found.sort(null);
        assertEquals(Arrays.asList("locked.pdf", "secret.pdf"), found);
        assertEquals(View.GONE, noResult.getVisibility());
        // Q1 finds nothing although q1.pdf is listed, so matching is case-sensitive.
        search.setText("Q1");
        assertEquals(Arrays.asList(), shown(docs));
        assertEquals(View.VISIBLE, noResult.getVisibility());
        docs.findViewById(R.id.stored_document_cancel_Ly).performClick();
        assertEquals(View.GONE, docs.findViewById(R.id.stored_document_search_Ly).getVisibility());
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals(byFolder, shown(docs));

        // A PDF that forbids printing is refused.
        tap(docs, "locked.pdf");
        expectRefused(docs, "locked.pdf");

        // An encrypted PDF asks for its password: a wrong one is refused, Cancel does nothing.
        tap(docs, "secret.pdf");
        // 4321 is not the 1234 that secret.pdf was written with, so OK leads to the refusal
        // dialog.
        answerPassword("4321", R.id.ok_button);
        expectRefused(docs, "secret.pdf");
        tap(docs, "secret.pdf");
        // Cancel with an empty field starts nothing, and no refusal dialog is checked.
        answerPassword("", R.id.cancel_button);
        assertNull(shadowOf(docs).getNextStartedActivity());

        // The right one decodes its pages and opens the preview.
        tap(docs, "secret.pdf");
        answerPassword("1234", R.id.ok_button);
        // The right password decodes both pages before the screen finishes. Each page becomes a
        // non-empty pdf_pageN.TMP in the temp folder, and the page count and original path go to
        // preferences for the preview.
        assertTrue(docs.isFinishing());
        Intent next = shadowOf(docs).getNextStartedActivity();
        assertEquals(Activity_Print_Preview.class.getName(), next.getComponent().getClassName());
        String pages = Model_GlobalVariable.getFolderPath(Model_GlobalVariable.g().DEF_TEMP_FOLDER_NAME, cx);
        assertTrue(new File(pages + "pdf_page1.TMP").length() > 0);
        assertTrue(new File(pages + "pdf_page2.TMP").length() > 0);
        assertEquals(2, Model_GlobalVariable.Read_Int_spEditor(cx, "Preview Total Page", 0));
        assertEquals(secret.getAbsolutePath(), Model_GlobalVariable.Read_String_spEditor(cx, "OriginalPDF", null));
        Activity_Print_Preview preview = Robolectric.buildActivity(Activity_Print_Preview.class, next).setup().get();
        Host.idleFor(100);
        // The pager's adapter count matches the two decoded pages, and the counter starts at 1/2.
        assertEquals("2", String.valueOf(((android.support.v4.view.ViewPager) preview.findViewById(R.id.PrintPreview_view_pager)).getAdapter().getCount()));
        assertEquals("1/2", Fixtures.text(preview.getWindow().getDecorView(), R.id.print_preview_Page_tv));
    }

    @Test
    public void printRightIsTheThirdPermissionBitAndTheOwnerPasswordGrantsAll() throws Exception {
        File plain = Fixtures.pdf(new File(dir, "plain.pdf"), 1, PDRectangle.A4, null, null, true);
        File locked = Fixtures.pdf(new File(dir, "locked.pdf"), 1, PDRectangle.A4, null, "owner", false);
        File secret = Fixtures.pdf(new File(dir, "secret.pdf"), 1, PDRectangle.A4, "1234", "owner", true);

        // An unencrypted file prints. locked.pdf refuses printing with the empty password but
        // allows it with its owner password, owner. secret.pdf prints with its user password 1234
        // and fails with 12345.
        assertTrue(PrintFile.Check_PDF_Print_Flg(cx, plain.getPath(), ""));
        assertFalse(PrintFile.Check_PDF_Print_Flg(cx, locked.getPath(), ""));
        assertTrue(PrintFile.Check_PDF_Print_Flg(cx, locked.getPath(), "owner"));
        assertTrue(PrintFile.Check_PDF_Print_Flg(cx, secret.getPath(), "1234"));
        assertFalse(PrintFile.Check_PDF_Print_Flg(cx, secret.getPath(), "12345"));
    }
}
