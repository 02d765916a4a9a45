/*
 * Covers adding a printer from a QR code. The select printer screen's menu item asks for the
 * camera permission when it is missing, starts the scanner by its SCAN action, and reads the
 * SCAN_RESULT extra of the reply. Content that is a JSON object with an ip or host field becomes
 * the BUNDLE_QR_RESULT extra of an intent for the add manual screen, which then looks for a
 * printer at that address; other content and a denied permission end in dialogs. scan() fakes the
 * scanner's reply through Robolectric's shadow and returns the next activity the screen started,
 * or null if it started none.
 */
package com.selvania.mobileappkm;

import static com.selvania.mobileappkm.Host.text;
import static com.selvania.mobileappkm.Host.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    /**
     * The screen must start the scanner with exactly this zxing action string.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        Host.wifiConnected();
        printer = Host.idlePrinter(tmp.newFolder());
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    private static void pressQrMenu(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.tb_select_printer_toolbar);
        // performIdentifierAction returns true only when the screen handled the menu item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_add_qr_code, 0));
        Host.idleFor(10);
    }

    /** Opens the scanner from the menu and hands back what the scanner app returns. */
    private static Intent scan(Activity_SelectPrinter screen, int result, String content) {
        pressQrMenu(screen);
        // getNextStartedActivity consumes the queued intent, so the later call sees only what the
        // scan result started.
        Intent scanIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SCAN, scanIntent.getAction());
        Intent data = new Intent();
        // With null content the extra is left out, so the screen gets no SCAN_RESULT at all.
        if (content != null) data.putExtra("SCAN_RESULT", content);
        shadowOf(screen).receiveResult(scanIntent, result, data);
        Host.idleFor(10);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void addFromQr(Intent addManual, String shownAddress) {
        assertEquals(Activity_SelectPrinter_AddManual.class.getName(), addManual.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(Activity_SelectPrinter_AddManual.class, addManual).setup().get();
        assertEquals(shownAddress, ((TextView) screen.findViewById(R.id.et_select_printer_addmanual_ip)).getText().toString());
        dialogWith("The printer has been added.", 20000).findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("127.0.0.1", Model_GlobalVariable.Read_String_spEditor(screen, "APPLY_DEVICE_IP", null));
        assertEquals(Host.PRINTER_NAME, Model_GlobalVariable.Read_String_spEditor(screen, "APPLY_DEVICE_NAME", null));
    }

    @Test
    public void scannedIpCodeOpensAddManualThatFindsThePrinter() throws Exception {
        printer.startAgent();
        // Granting CAMERA up front skips the permission request, so the menu goes straight to the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity_SelectPrinter screen = Fixtures.selectPrinter();

        Intent next = scan(screen, Activity.RESULT_OK, "{\"ip\":\"127.0.0.1\"}");
        assertEquals("127.0.0.1", next.getStringExtra("BUNDLE_QR_RESULT"));
        addFromQr(next, "127.0.0.1");
    }

    @Test
    public void scannedHostCodeIsResolvedAndFindsThePrinter() throws Exception {
        printer.startAgent();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity_SelectPrinter screen = Fixtures.selectPrinter();

        Intent next = scan(screen, Activity.RESULT_OK, "{\"host\":\"localhost\"}");
        assertEquals("localhost", next.getStringExtra("BUNDLE_QR_RESULT"));
        addFromQr(next, "localhost");
    }

    @Test
    public void otherContentShowsQrErrorAndCancelledScanShowsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity_SelectPrinter screen = Fixtures.selectPrinter();
        // Refused cases: a bare address without JSON, an ip with the out-of-range octet 256, a
        // host with an uppercase letter, valid JSON followed by a trailing space, and an unknown
        // key.
        String[] bad = {"127.0.0.1", "{\"ip\":\"256.0.0.1\"}", "{\"host\":\"Upper\"}", "{\"ip\":\"127.0.0.1\"} ", "{\"url\":\"x\"}"};
        for (String content : bad) {
            assertNull(content, scan(screen, Activity.RESULT_OK, content));
            Dialog error = dialogWith("does not contain a valid printer address", 1000);
            error.findViewById(R.id.ok_button).performClick();
        }
        // A cancelled scan must start nothing and open no dialog, so the latest dialog stays the
        // one from before.
        Dialog last = ShadowDialog.getLatestDialog();
        assertNull(scan(screen, Activity.RESULT_CANCELED, null));
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    /** The system's answer to the permission request the screen made. */
    private static void answerCameraRequest(Activity screen, int grant) {
        // Robolectric turns a permission request into a started ACTION_REQUEST_PERMISSIONS intent,
        // and the result extras below are delivered as the screen's permission callback.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
        Host.idleFor(10);
    }

    @Test
    public void cameraPermissionIsAskedForAndADenialShowsItsDialog() {
        Activity_SelectPrinter screen = Fixtures.selectPrinter();

        pressQrMenu(screen);
        answerCameraRequest(screen, PackageManager.PERMISSION_DENIED);
        dialogWith("Camera permission is required", 1000).findViewById(R.id.ok_button).performClick();
        // After a denial, the OK on its dialog starts no scanner.
        assertNull(shadowOf(screen).getNextStartedActivity());

        pressQrMenu(screen);
        answerCameraRequest(screen, PackageManager.PERMISSION_GRANTED);
        // Once the permission is granted, the scanner starts without a second menu press.
        assertEquals(SCAN, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void qrAddressWithoutPrinterEndsInNotFoundDialogThatClosesTheScreen() {
        Intent qr = new Intent(Host.context(), Activity_SelectPrinter_AddManual.class).putExtra("BUNDLE_QR_RESULT", "127.0.0.1");
        Activity screen = Robolectric.buildActivity(Activity_SelectPrinter_AddManual.class, qr).setup().get();
        dialogWith("No printer was found.", 30000).findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
