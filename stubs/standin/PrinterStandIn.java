// Stand-in printer for tests and manual runs: an SNMPv1 agent and a raw TCP 9100 job listener.
//
// The agent answers SNMPv1 GET requests for sysDescr.0, sysObjectID.0 and hrPrinterStatus with
// values fixed at start; a status of 0 or below leaves hrPrinterStatus out, as on a printer that
// lacks it. Any other OID gets noSuchName. Requests with a different community get
// no reply at all. The job listener accepts one connection at a time and stores everything it
// receives as job-1.prn, job-2.prn, ... in the jobs folder.

package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class PrinterStandIn {

    public static final int SNMP_PORT = 161;
    public static final int JOB_PORT = 9100;

    private static final OID OID_SYS_DESCR = new OID("1.3.6.1.2.1.1.1.0");
    private static final OID OID_SYS_OBJECT_ID = new OID("1.3.6.1.2.1.1.2.0");
    private static final OID OID_PRINTER_STATUS = new OID("1.3.6.1.2.1.25.3.5.1.1.1");

    private static final Pattern JOB_NAME = Pattern.compile("job-(\\d+)\\.prn");

    private final String address;
    private final File jobsFolder;

    private final OctetString communityValue;
    private final OctetString nameValue;
    private final OID modelValue;
    private final Integer32 statusValue;

    private Snmp snmp;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean listening;
    private volatile Socket currentConnection;

    public PrinterStandIn(String address, String community, String name, String modelOid,
                          int status, File jobsFolder) {
        this.address = address;
        this.jobsFolder = jobsFolder;
        this.communityValue = new OctetString(community);
        this.nameValue = new OctetString(name);
        this.modelValue = new OID(modelOid);
        this.statusValue = new Integer32(status);
    }

    /**
     * Starts both the SNMP agent and the job listener. If the job listener cannot start, the agent
     * is stopped again and the error is thrown.
     */
    public synchronized void start() throws IOException {
        startAgent();
        try {
            startJobListener();
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /**
     * Binds UDP port 161 at the configured address and starts answering. Does nothing when the
     * agent already runs.
     */
    public synchronized void startAgent() throws IOException {
        if (snmp != null) {
            return;
        }
        UdpAddress udpAddress = new UdpAddress(InetAddress.getByName(address), SNMP_PORT);
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(udpAddress, false);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        Snmp newSnmp = new Snmp(dispatcher, transport);
        newSnmp.addCommandResponder(new Responder());
        try {
            newSnmp.listen();
        } catch (IOException e) {
            try {
                newSnmp.close();
            } catch (IOException ignored) {
                // the bind error is the one to report
            }
            throw e;
        }
        snmp = newSnmp;
    }

    /**
     * Binds TCP port 9100 at the configured address and starts accepting jobs. Does nothing when
     * the listener already runs.
     */
    public synchronized void startJobListener() throws IOException {
        if (serverSocket != null) {
            return;
        }
        if (!jobsFolder.isDirectory() && !jobsFolder.mkdirs()) {
            throw new IOException("cannot create jobs folder " + jobsFolder);
        }
        ServerSocket newServer = new ServerSocket();
        try {
            newServer.setReuseAddress(true);
            newServer.bind(new InetSocketAddress(InetAddress.getByName(address), JOB_PORT));
        } catch (IOException e) {
            newServer.close();
            throw e;
        }
        serverSocket = newServer;
        listening = true;
        acceptThread = new Thread(new Runnable() {
            public void run() {
                acceptLoop(newServer);
            }
        }, "PrinterStandIn-9100");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * Stops the agent and the job listener and closes any open job connection. A job whose
     * connection is cut this way is dropped. Calling it again does nothing.
     */
    public synchronized void stop() {
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException e) {
                System.err.println("PrinterStandIn: closing the SNMP agent failed: " + e);
            }
            snmp = null;
        }
        listening = false;
        if (serverSocket != null) {
            closeQuietly(serverSocket);
            serverSocket = null;
        }
        Socket connection = currentConnection;
        if (connection != null) {
            closeQuietly(connection);
        }
        if (acceptThread != null) {
            if (acceptThread != Thread.currentThread()) {
                try {
                    acceptThread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            acceptThread = null;
        }
    }

    /**
     * Returns the finished job files in the jobs folder, ordered by their number.
     */
    public List<File> jobs() {
        List<File> result = new ArrayList<File>();
        File[] files = jobsFolder.listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.isFile() && JOB_NAME.matcher(file.getName()).matches()) {
                result.add(file);
            }
        }
        Collections.sort(result, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(jobNumber(a.getName()), jobNumber(b.getName()));
            }
        });
        return result;
    }

    private void acceptLoop(ServerSocket server) {
        while (listening) {
            Socket connection;
            try {
                connection = server.accept();
            } catch (IOException e) {
                if (listening) {
                    System.err.println("PrinterStandIn: accept failed: " + e);
                }
                return;
            }
            currentConnection = connection;
            if (!listening) {
                closeQuietly(connection);
                currentConnection = null;
                return;
            }
            try {
                receiveJob(connection);
            } catch (IOException e) {
                if (listening) {
                    System.err.println("PrinterStandIn: job not stored: " + e);
                }
            } finally {
                closeQuietly(connection);
                currentConnection = null;
            }
        }
    }

    private void receiveJob(Socket connection) throws IOException {
        long number = nextJobNumber();
        File target = new File(jobsFolder, "job-" + number + ".prn");
        File temporary = new File(jobsFolder, ".job-" + number + ".prn.part");
        boolean complete = false;
        OutputStream out = new FileOutputStream(temporary);
        try {
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            complete = true;
        } finally {
            out.close();
            if (!complete) {
                temporary.delete();
            }
        }
        Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    private long nextJobNumber() {
        long highest = 0;
        File[] files = jobsFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.startsWith(".") && fileName.endsWith(".part")) {
                    fileName = fileName.substring(1, fileName.length() - ".part".length());
                }
                highest = Math.max(highest, jobNumber(fileName));
            }
        }
        return highest + 1;
    }

    private static long jobNumber(String fileName) {
        Matcher matcher = JOB_NAME.matcher(fileName);
        if (!matcher.matches()) {
            return 0;
        }
        try {
            return Long.parseLong(matcher.group(1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do
        }
    }

    private Variable valueFor(OID oid) {
        if (OID_SYS_DESCR.equals(oid)) {
            return nameValue;
        }
        if (OID_SYS_OBJECT_ID.equals(oid)) {
            return modelValue;
        }
        // The status stays at the value given at start and does not change while a job arrives on
        // port 9100, unlike a real printer, whose hrPrinterStatus follows what the device is
        // doing.
        if (OID_PRINTER_STATUS.equals(oid) && statusValue.getValue() > 0) {
            return statusValue;
        }
        return null;
    }

    private class Responder implements CommandResponder {

        public void processPdu(CommandResponderEvent event) {
            PDU request = event.getPDU();
            if (request == null || event.getMessageProcessingModel() != SnmpConstants.version1) {
                return;
            }
            if (!Arrays.equals(communityValue.getValue(), event.getSecurityName())) {
                // A wrong community gets no reply, as with a real agent.
                event.setProcessed(true);
                return;
            }
            int type = request.getType();
            if (type != PDU.GET && type != PDU.GETNEXT && type != PDU.SET) {
                return;
            }

            PDU response = (PDU) request.clone();
            response.setType(PDU.RESPONSE);
            response.setErrorStatus(PDU.noError);
            response.setErrorIndex(0);
            if (type == PDU.GET) {
                for (int i = 0; i < response.size(); i++) {
                    VariableBinding binding = response.get(i);
                    Variable value = valueFor(binding.getOid());
                    if (value == null) {
                        response = (PDU) request.clone();
                        response.setType(PDU.RESPONSE);
                        response.setErrorStatus(PDU.noSuchName);
                        response.setErrorIndex(i + 1);
                        break;
                    }
                    binding.setVariable(value);
                }
            } else {
                // GETNEXT and SET are not supported: SNMPv1 reports noSuchName for the first one.
                response.setErrorStatus(PDU.noSuchName);
                // A MIB walk therefore ends at its first request here, while a real SNMPv1 agent
                // answers GETNEXT with the next OID in its tree and its value.
                response.setErrorIndex(response.size() > 0 ? 1 : 0);
            }

            try {
                event.getMessageDispatcher().returnResponsePdu(
                        event.getMessageProcessingModel(),
                        event.getSecurityModel(),
                        event.getSecurityName(),
                        event.getSecurityLevel(),
                        response,
                        event.getMaxSizeResponsePDU(),
                        event.getStateReference(),
                        new StatusInformation());
            } catch (MessageException e) {
                System.err.println("PrinterStandIn: response not sent: " + e);
            }
            event.setProcessed(true);
        }
    }

    public static void main(String[] args) throws Exception {
        String address = System.getProperty("address", "127.0.0.1");
        String community = System.getProperty("community", "public");
        String name = System.getProperty("name", "Office Printer");
        String model = System.getProperty("model", "1.3.6.1.4.1.18334.1.1.1.2.1.205.1.1");
        int status = Integer.parseInt(System.getProperty("status", "3"));
        File jobs = new File(System.getProperty("jobs", "target/printer-jobs"));

        System.out.println("PrinterStandIn address=" + address + " community=" + community
                + " name=\"" + name + "\" model=" + model + " status=" + status
                + " jobs=" + jobs.getPath());

        final PrinterStandIn printer = new PrinterStandIn(address, community, name, model, status, jobs);
        printer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                printer.stop();
            }
        }));
        new CountDownLatch(1).await();
    }
}
