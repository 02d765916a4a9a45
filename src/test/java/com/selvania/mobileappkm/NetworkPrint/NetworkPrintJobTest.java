package com.selvania.mobileappkm.NetworkPrint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvania.mobileappkm.Host;
import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.SNMP.SnmpKM;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkPrintJobTest {

    /**
     * A new folder for each test; the printer stores each job it receives here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterStandIn printer;
    private File jobs;

    /**
     * The jobs folder is created fresh before every test, so job counts always start at zero.
     */
    @Before
    public void setUp() throws Exception {
        Host.wifiConnected();
        jobs = tmp.newFolder("jobs");
    }

    /**
     * printer stays null only if a test failed before creating one; stopping it here keeps a
     * printer left running by a failed test out of the next test.
     */
    @After
    public void tearDown() {
        if (printer != null) printer.stop();
    }

    /**
     * The query answers later, so callers must await FINISH or ERROR on msgs before they call
     * get_PrinterInfo.
     */
    private NetworkPrint_Job query(Host.Messages msgs, String ip) {
        NetworkPrint_Job job = new NetworkPrint_Job(Host.context(), msgs);
        job.do_GetPrinterInfo(ip);
        return job;
    }

    @Test
    public void queryFindsOnlinePrinter() throws Exception {
        printer = Host.idlePrinter(jobs);
        printer.startAgent();
        Host.Messages msgs = new Host.Messages();
        NetworkPrint_Job job = query(msgs, "127.0.0.1");

        assertEquals(NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_FINISH, msgs.await(20000));
        // Read only after FINISH has arrived; an idle printer yields "online" with error status 0.
        Model_Device dev = job.get_PrinterInfo();
        assertEquals(Host.PRINTER_NAME, dev.getDeviceName());
        assertEquals("127.0.0.1", dev.getIP());
        assertEquals("online", dev.getStatus());
        assertEquals(0, dev.getErrStatus());
    }

    @Test
    public void printerInErrorStateReportsErrorStatus() throws Exception {
        // An ERROR printer status still lets the query finish, and it comes back as error status
        // 1.
        printer = Host.printer(Host.SUPPORTED_MODEL, SnmpKM.DEF_KM_PRINTERSTATUS_ERROR, jobs);
        printer.startAgent();
        Host.Messages msgs = new Host.Messages();
        NetworkPrint_Job job = query(msgs, "127.0.0.1");

        assertEquals(NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_FINISH, msgs.await(20000));
        assertEquals(1, job.get_PrinterInfo().getErrStatus());
    }

    @Test
    public void printerWithoutStatusObjectIsOnlineWithoutError() throws Exception {
        // Status 0 is passed where the other tests pass a status constant; the job then reports
        // the printer online with no error.
        printer = Host.printer(Host.SUPPORTED_MODEL, 0, jobs);
        printer.startAgent();
        Host.Messages msgs = new Host.Messages();
        NetworkPrint_Job job = query(msgs, "127.0.0.1");

        assertEquals(NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_FINISH, msgs.await(20000));
        assertEquals("online", job.get_PrinterInfo().getStatus());
        assertEquals(0, job.get_PrinterInfo().getErrStatus());
    }

    @Test
    public void queryFailsForUnlistedModelWrongCommunityAndNoPrinter() throws Exception {
        // Three failures in turn: a model outside the supported list, a community the printer
        // refuses, and no printer at all. After the first failure get_PrinterInfo stays null.
        printer = Host.printer(SnmpKM.DEF_SUPPORT_DEVICE_KM_306, SnmpKM.DEF_KM_PRINTERSTATUS_IDLE, jobs);
        printer.startAgent();
        Host.Messages msgs = new Host.Messages();
        NetworkPrint_Job job = query(msgs, "127.0.0.1");
        assertEquals(NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_ERROR, msgs.await(20000));
        assertNull(job.get_PrinterInfo());
        printer.stop();

        printer = Host.idlePrinter(jobs);
        printer.startAgent();
        // The query reads the stored community, and the printer refuses "private". The wait is
        // longer because the query has to give up before it can post ERROR.
        Model_GlobalVariable.Write_String_spEditor(Host.context(), "SNMP_COMMUNITY", "private");
        msgs = new Host.Messages();
        query(msgs, "127.0.0.1");
        assertEquals(NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_ERROR, msgs.await(30000));
        printer.stop();

        // The community goes back to "public" so that the last step fails only because the printer
        // has been stopped.
        Model_GlobalVariable.Write_String_spEditor(Host.context(), "SNMP_COMMUNITY", "public");
        msgs = new Host.Messages();
        query(msgs, "127.0.0.1");
        assertEquals(NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_ERROR, msgs.await(30000));
    }

    @Test
    public void startPrintSendsFileByteForByte() throws Exception {
        printer = Host.idlePrinter(jobs);
        printer.start();
        // Random(7) is seeded, so the 100000 bytes are the same on every run, and they are
        // compared byte for byte with the file the printer stored.
        byte[] data = new byte[100000];
        new Random(7).nextBytes(data);
        File file = tmp.newFile("output.prn");
        Files.write(file.toPath(), data);
        Host.Messages msgs = new Host.Messages();

        assertTrue(new NetworkPrint_Job(Host.context(), msgs).startPrint("127.0.0.1", file));

        assertEquals(NetworkPrint_Job.DEF_NPMSG_PRINTJOB_FINISH, msgs.await(20000));
        // FINISH can arrive before the printer has written the job, so the test polls for up to
        // 5000 ms until exactly one job exists.
        Host.runUntil(() -> printer.jobs().size() == 1, 5000);
        assertArrayEquals(data, Files.readAllBytes(printer.jobs().get(0).toPath()));
    }

    @Test
    public void fileThatCannotBeOpenedAfterConnectingClosesTheConnection() throws Exception {
        printer = Host.idlePrinter(jobs);
        printer.start();
        Host.Messages msgs = new Host.Messages();

        // The file does not exist, yet the printer still records one job of length 0. The
        // connection was therefore opened and then closed with no data sent.
        new NetworkPrint_Job(Host.context(), msgs).startPrint("127.0.0.1", new File(tmp.getRoot(), "missing.prn"));

        assertEquals(NetworkPrint_Job.DEF_NPMSG_PRINTJOB_ERROR, msgs.await(20000));
        Host.runUntil(() -> printer.jobs().size() == 1, 3000);
        assertEquals(0, printer.jobs().get(0).length());
    }

    @Test
    public void cancelFlagSetBeforeSendsNothing() throws Exception {
        printer = Host.idlePrinter(jobs);
        printer.start();
        // Because the cancel flag is already true, startPrint must post ERROR and open no
        // connection. The half-second sleep gives any late connection time to appear before the
        // job count is checked.
        Model_GlobalVariable.Write_Bool_spEditor(Host.context(), "KM Cancel Job Flag", true);
        Host.Messages msgs = new Host.Messages();

        new NetworkPrint_Job(Host.context(), msgs).startPrint("127.0.0.1", tmp.newFile("output.prn"));

        assertEquals(NetworkPrint_Job.DEF_NPMSG_PRINTJOB_ERROR, msgs.await(5000));
        Thread.sleep(500);
        assertEquals(0, printer.jobs().size());
    }

    @Test
    public void failedSendSetsAppliedPrinterOfflineOnlyWhenSnmpIsSilentToo() throws Exception {
        Host.addToHistory("127.0.0.1", Host.PRINTER_NAME, "online");
        Model_GlobalVariable.Write_String_spEditor(Host.context(), "APPLY_DEVICE_IP", "127.0.0.1");
        File file = tmp.newFile("output.prn");
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        // The printer answers SNMP but takes no job: a device error, the entry stays online.
        printer = Host.idlePrinter(jobs);
        printer.startAgent();
        Host.Messages msgs = new Host.Messages();
        NetworkPrint_Job job = new NetworkPrint_Job(Host.context(), msgs);
        job.startPrint("127.0.0.1", file);
        assertEquals(NetworkPrint_Job.DEF_NPMSG_PRINTJOB_ERROR, msgs.await(20000));
        assertEquals(NetworkPrint_Job.DEF_NPJOB_ERR_DEVICE_ERR, job.getNetworkPrintJobErr());
        assertEquals("online", Model_GlobalVariable.getPrinterInHistoryListByIP(Host.context(), "127.0.0.1").getStatus());
        printer.stop();

        // Nothing answers at all: a network error, the entry goes offline.
        msgs = new Host.Messages();
        // No printer runs now, so neither the send nor the SNMP check gets an answer. The job
        // reports NETWORK_ERR and writes offline to both the history entry and
        // APPLY_DEVICE_STATUS.
        job = new NetworkPrint_Job(Host.context(), msgs);
        job.startPrint("127.0.0.1", file);
        assertEquals(NetworkPrint_Job.DEF_NPMSG_PRINTJOB_ERROR, msgs.await(30000));
        assertEquals(NetworkPrint_Job.DEF_NPJOB_ERR_NETWORK_ERR, job.getNetworkPrintJobErr());
        assertEquals("offline", Model_GlobalVariable.getPrinterInHistoryListByIP(Host.context(), "127.0.0.1").getStatus());
        assertEquals("offline", Model_GlobalVariable.Read_String_spEditor(Host.context(), "APPLY_DEVICE_STATUS", null));
    }
}
