/*
 * Drives print jobs from the preview and print settings screens against a local PrinterStandIn
 * under Robolectric, and checks what reaches the printer's jobs folder. setUp gives the printer a
 * fresh jobs folder and writes one 300x400 JPEG to the sdcard folder. It also makes that JPEG the
 * only row the "media" content provider lists. Each test waits for a Print row to become enabled
 * through print(), taps it, and closes the resulting dialog through answer(). answer() matches the
 * dialog's text by walking its view tree with holds(). The received job is then compared with the
 * file named by the OutputFile preference and with preferences read through Model_GlobalVariable.
 */
package com.selvania.mobileappkm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.PrinterStandIn;

/** Print sends the job to the printer; the complete, error and cancel paths; the ID checks. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /**
     * TemporaryFolder hands each test a new folder and deletes it afterwards, so job files from
     * one test never show up in another test's printer.jobs().
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Used only to read and write preferences through Model_GlobalVariable.
     */
    private final Context cx = Host.context();
    private File dir;
    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        // The printer is built here but not started; each test picks start() or startAgent() for
        // itself.
        printer = Fixtures.printingPrinter(tmp.newFolder("jobs"));
        dir = Fixtures.sdcardFolder();
        // paths is a static list, so it is emptied before this test's single photo is added;
        // otherwise paths left by earlier tests in the same run would still be listed.
        Fixtures.MediaStoreRows.paths.clear();
        Fixtures.MediaStoreRows.paths.add(Fixtures.jpeg(new File(dir, "photo.jpg"), 300, 400, 0xFF2060C0).getPath());
        // The provider is registered only after paths is filled, under the "media" authority that
        // MediaStore queries use.
        Robolectric.setupContentProvider(Fixtures.MediaStoreRows.class, "media");
    }

    @After
    public void tearDown() {
        // The printer is stopped before the sdcard folder is removed.
        printer.stop();
        Fixtures.remove(dir);
    }

    /** Waits until the printer's status made the screen's Print row usable, and taps it. */
    private static void print(Activity screen, int printRow) {
        View print = screen.findViewById(printRow);
        // The row stays disabled until a status reply arrives; 20000 ms bounds that wait.
        Host.runUntil(print::isEnabled, 20000);
        print.performClick();
    }

    /**
     * Depth-first search that returns on the first TextView whose whole text equals the given
     * string, so "Print complete" would not match "Print completed"; an empty group yields false.
     */
    private static boolean holds(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Waits for a dialog showing the text, and closes it with OK. */
    private static void answer(String text, long timeoutMs) {
        // The dialog is fetched again on every poll because a newer dialog can replace the earlier
        // one, and the text check keeps a dialog with other text from being closed by mistake.
        Host.runUntil(() -> Fixtures.dialog() != null && Fixtures.dialog().isShowing()
                && holds(Fixtures.dialog().getWindow().getDecorView(), text), timeoutMs);
        Fixtures.dialog().findViewById(R.id.ok_button).performClick();
        // A short idle after OK lets the work posted by the click run before the caller goes on.
        Host.idleFor(100);
    }

    @Test
    public void printSendsTheWholeJobAndShowsComplete() throws Exception {
        // start() is used, where the failure tests use startAgent(), because this test needs a job
        // to be received.
        printer.start();
        Activity_Print_Preview preview = Fixtures.previewOfPhoto();
        print(preview, R.id.print_preview_Print_Ly);
        answer("Print complete", 60000);
        // The job file can land after the dialog closes, so this waits up to 5 s for exactly one.
        Host.runUntil(() -> printer.jobs().size() == 1, 5000);

        byte[] received = Files.readAllBytes(printer.jobs().get(0).toPath());
        // OutputFile holds the path of the file the app built, and the received bytes must match
        // it byte for byte.
        File made = new File(Model_GlobalVariable.Read_String_spEditor(cx, "OutputFile", null));
        assertEquals("output.prn", made.getName());
        assertArrayEquals(Files.readAllBytes(made.toPath()), received);
        Fixtures.Job job = new Fixtures.Job(received);
        // The applied printer's defaults: one copy collated, one-sided, no account, no hold.
        assertTrue(job.header.containsAll(Arrays.asList("@PJL SET DUPLEX=OFF", "@PJL SET QTY=1",
                "@PJL SET SECTION=OFF", "@PJL SET HOLD=OFF", "@PJL ENTER LANGUAGE=\"TIFF\"")));
        // One A4 page at 300 dpi, as the default paper size says for a photo.
        assertEquals(1, job.pages.size());
        assertArrayEquals(new int[]{2480, 3504, 300, 0, 1}, job.pages.get(0));
        // A job must end with the PJL Universal Exit Language sequence and nothing after it.
        assertEquals("\u001b%-12345X\r\n", job.end);
        // After completion the Print row is enabled again, so a second print is possible.
        assertTrue(preview.findViewById(R.id.print_preview_Print_Ly).isEnabled());
    }

    @Test
    public void printerGoneShowsTheErrorAndTheRowGoesOffline() throws Exception {
        // The row becomes enabled from the agent's status reply; stopping the printer after that
        // and before the click makes the send itself fail.
        printer.startAgent();
        Activity_Print_Preview preview = Fixtures.previewOfPhoto();
        View print = preview.findViewById(R.id.print_preview_Print_Ly);
        Host.runUntil(print::isEnabled, 20000);
        printer.stop();
        print.performClick();
        answer("Printing failed.", 90000);
        // A failed send stores offline as the applied printer's status and disables the Print row.
        assertEquals("offline", Model_GlobalVariable.Read_String_spEditor(cx, "APPLY_DEVICE_STATUS", null));
        assertFalse(print.isEnabled());
    }

    @Test
    public void documentGoneAfterThePickShowsTheErrorAndBothScreensSetUpAgain() throws Exception {
        printer.startAgent();
        File doc = Fixtures.pdf(new File(dir, "doc.pdf"), 1, PDRectangle.A4, null, null, true);
        Activity_Print_Preview preview = Fixtures.previewOfDocument("doc.pdf");
        // Opening the pulldown and picking details starts the print settings screen from the
        // preview.
        preview.findViewById(R.id.print_preview_pulldown_Ly).performClick();
        Fixtures.dialog().findViewById(R.id.pulldown_details_Ly).performClick();
        Activity_PrintSettings settings = Fixtures.open(Activity_PrintSettings.class, preview);
        // The document is deleted only after both screens are set up, so the failure comes at
        // print time rather than when a screen opens.
        assertTrue(doc.delete());
        print(settings, R.id.printsettings_print_Ly);
        answer("Printing failed.", 60000);
        // The preview can still try to print after the settings screen failed, and it shows the
        // same error.
        print(preview, R.id.print_preview_Print_Ly);
        answer("Printing failed.", 60000);

        // Coming back to either screen sets it up again.
        Activity again = Robolectric.buildActivity(Activity_PrintSettings.class, settings.getIntent()).setup().get();
        // A screen rebuilt from the same intent has its Print row wired to a click handler again.
        assertTrue(again.findViewById(R.id.printsettings_print_Ly).hasOnClickListeners());
        again = Robolectric.buildActivity(Activity_Print_Preview.class, preview.getIntent()).setup().get();
        assertTrue(again.findViewById(R.id.print_preview_Print_Ly).hasOnClickListeners());
    }

    /** Runs the oldest held background task on a thread of its own, to its end. */
    private static void runHeld(List<Runnable> held) throws InterruptedException {
        // remove(0) takes the oldest held task, and join is capped at 60 s so a stuck task cannot
        // hang the run.
        Thread worker = new Thread(held.remove(0));
        worker.start();
        worker.join(60000);
    }

    @Test
    public void cancelWhileSendingSetsTheFlagAndEndsInTheError() throws Exception {
        printer.start();
        Activity_Print_Preview preview = Fixtures.previewOfPhoto();
        View print = preview.findViewById(R.id.print_preview_Print_Ly);
        Host.runUntil(print::isEnabled, 20000);
        // Background work is held so that Cancel comes between the start and the end of sending.
        List<Runnable> held = Collections.synchronizedList(new ArrayList<>());
        // Every AsyncTask started from here on is added to held instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            print.performClick();
            // Running the first task and idling the main looper delivers its result, which queues
            // exactly one further task: the send, which has not run yet.
            runHeld(held);
            ShadowLooper.idleMainLooper();
            assertEquals(1, held.size());

            // Cancel on the progress dialog opens a confirmation dialog instead of stopping at
            // once.
            Fixtures.dialog().findViewById(R.id.cancel_button).performClick();
            ShadowLooper.idleMainLooper();
            Dialog confirm = Fixtures.dialog();
            assertTrue(holds(confirm.getWindow().getDecorView(), "Print in progress. Do you want to cancel?"));
            confirm.findViewById(R.id.ok_button).performClick();
            ShadowLooper.idleMainLooper();
            // The flag is already set before the held send task starts.
            assertTrue(Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Cancel Job Flag", false));
            runHeld(held);
        } finally {
            // Reset in finally so the executor override cannot leak into later tests when an
            // assertion fails.
            ShadowPausedAsyncTask.reset();
        }
        answer("Printing failed.", 20000);
        // Sending stopped after its first block.
        Host.runUntil(() -> printer.jobs().size() == 1, 5000);
        File made = new File(Model_GlobalVariable.Read_String_spEditor(cx, "OutputFile", null));
        // Exactly 4096 bytes arrived while the built file is larger, so the send was cut short
        // rather than the job simply being small.
        assertEquals(4096, printer.jobs().get(0).length());
        assertTrue(made.length() > 4096);
    }

    @Test
    public void badAccountCodeOrPinIsRefusedOnBothScreensAndSendsNothing() throws Exception {
        printer.start();
        Activity_Print_Preview preview = Fixtures.previewOfPhoto();
        preview.findViewById(R.id.print_preview_pulldown_Ly).performClick();
        Fixtures.dialog().findViewById(R.id.pulldown_details_Ly).performClick();
        Activity_PrintSettings settings = Fixtures.open(Activity_PrintSettings.class, preview);

        // Each pair is {account code, PIN}, and null turns that option off. The refused cases are
        // a 2-character code, "000", a 4-character code, a 3-character PIN alone, and a valid code
        // with a 5-character PIN, which shows that the PIN alone is enough to refuse.
        String[][] refused = {{"12", null}, {"000", null}, {"0123", null}, {null, "123"}, {"012", "12345"}};
        for (Activity screen : new Activity[]{preview, settings}) {
            int row = screen == preview ? R.id.print_preview_Print_Ly : R.id.printsettings_print_Ly;
            for (String[] ids : refused) {
                // Each option flag follows whether its value is null, so each case switches on
                // only the checks it fills in.
                Model_GlobalVariable.Write_Bool_spEditor(cx, "KM Account Track Option", ids[0] != null);
                Model_GlobalVariable.Write_String_spEditor(cx, "KM Account Track Value", ids[0]);
                Model_GlobalVariable.Write_Bool_spEditor(cx, "KM Secure Print Option", ids[1] != null);
                Model_GlobalVariable.Write_String_spEditor(cx, "KM Secure Print Value", ids[1]);
                print(screen, row);
                answer("Invalid account ID or password.", 1000);
            }
        }
        // The 500 ms pause gives any late job time to arrive before the jobs folder is checked for
        // emptiness.
        Thread.sleep(500);
        assertTrue(printer.jobs().isEmpty());

        // A 3-character code other than 000 and a 4-character PIN are sent with the job.
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Account Track Value", "012");
        Model_GlobalVariable.Write_Bool_spEditor(cx, "KM Secure Print Option", true);
        Model_GlobalVariable.Write_String_spEditor(cx, "KM Secure Print Value", "1234");
        print(settings, R.id.printsettings_print_Ly);
        answer("Print complete", 60000);
        Host.runUntil(() -> printer.jobs().size() == 1, 5000);
        // Both IDs travel as quoted PJL values in the job header.
        assertTrue(new Fixtures.Job(Files.readAllBytes(printer.jobs().get(0).toPath())).header.containsAll(
                Arrays.asList("@PJL SET SECTIONKEY=\"012\"", "@PJL SET HOLDKEY=\"1234\"")));
    }
}
