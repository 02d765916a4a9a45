/*
 * Streams a file to a printer over a plain TCP connection on port 9100 and reports the outcome as
 * one of the integer codes declared here. The file is read in 4096-byte chunks, and each chunk is
 * written to the socket at once. After every chunk a stored cancel flag is checked, so a job can
 * stop part-way. Success and cancellation return from inside the try; every exception is logged
 * and falls through to the print-error code, while the finally block closes the stream and socket
 * on each path.
 */
package com.selvania.mobileappkm.NetworkPrint;

import android.content.Context;
import android.os.Handler;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class NetworkPrint_Main {

    private final String ACTIVITY_TAG = this.getClass().getSimpleName();
    /**
     * Socket timeout in milliseconds (30 seconds) set on the print connection.
     */
    private final int DEF_NP_JOB_TIMEOUT = 30000;

    /**
     * Status codes for callers; send_file itself only ever returns DEF_NP_ERR_NOERROR,
     * DEF_NP_ERR_JOBCANCEL or DEF_NP_ERR_PRINT_ERR.
     */
    public static final int DEF_NP_ERR_NOERROR = 0;
    public static final int DEF_NP_ERR_JOBCANCEL = 1;
    public static final int DEF_NP_ERR_NO_WIFIMANAGER = 2;
    public static final int DEF_NP_ERR_NO_INTERNET = 3;
    public static final int DEF_NP_ERR_PROBE_FAIL = 4;
    public static final int DEF_NP_ERR_PRINT_ERR = 5;
    public static final int DEF_NP_ERR_PRINT_FAULT = 6;
    public static final int DEF_NP_ERR_PRINT_NEXT_PAGE = 7;
    public static final int DEF_NP_ERR_SCAN_ERR = 8;
    public static final int DEF_NP_ERR_SCAN_FAULT = 9;
    public static final int DEF_NP_ERR_SCAN_NO_NEW_IMG = 10;
    public static final int DEF_NP_ERR_SNMP_FAIL = 11;
    public static final int DEF_NP_ERR_SNMP_VERIFY_NG = 12;

    private Handler mHandlerCaller;
    private Context mContext;

    public int send_file(Context cx, File prn_file, String dev_ip) {

        // Starts as the print-error code so that every catch branch, which only logs, leaves this
        // value for the final return.
        int err = DEF_NP_ERR_PRINT_ERR;
        long total = 0;
        long file_size = 0;
        boolean job_cancel = false;
        int progress_ratio = 0;
        int last_progress = 0;
        Socket socket = null;
        BufferedInputStream bis = null;
        try {
            // A missing file gives length 0 here and then fails when opened, ending in the
            // print-error code; an empty file reads -1 at once, so the progress division by this
            // size never runs.
            file_size = prn_file.length();

            // Raw print port
            socket = new Socket(dev_ip, 9100);

            byte[] byteArray = new byte[4096];
            socket.setSoTimeout(DEF_NP_JOB_TIMEOUT);
            FileInputStream fis = new FileInputStream(prn_file);
            bis = new BufferedInputStream(fis);
            OutputStream out = socket.getOutputStream();
            for (; ; ) {
                int count = bis.read(byteArray, 0, byteArray.length);
                if (-1 == count) {
                    break;
                } else {
                    total = total + count;
                    out.write(byteArray, 0, count);
                    // Percentage sent, computed in long so total * 100 cannot overflow int: for a
                    // 10000-byte file the chunks give 4096 -> 40, 8192 -> 81, 10000 -> 100.
                    progress_ratio = (int) ((total * 100) / file_size);
                    if (progress_ratio > last_progress)
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "sending progress: " + String.valueOf(progress_ratio), Model_GlobalVariable.INFO);
                    last_progress = progress_ratio;
                    // Checked after each written chunk, so a cancel stops the job after the chunk
                    // just sent, and bytes already written stay sent; false is passed as the
                    // default when reading the flag.
                    if (Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Cancel Job Flag", false)) {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Job cancel occurred while sending !", Model_GlobalVariable.ERROR);
                        job_cancel = true;
                        break;
                    }
                }
            }
            // The job result is decided only after these close calls complete, since a failing
            // flush or close throws into the catches below and yields the print-error code.
            out.flush();
            out.close();
            bis.close();
            socket.close();

            err = (job_cancel) ? DEF_NP_ERR_JOBCANCEL : DEF_NP_ERR_NOERROR;
            return err;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "SocketTimeoutException e = " + e.getMessage(), Model_GlobalVariable.ERROR);
        } catch (SocketException e) {
            e.printStackTrace();
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "SocketException e = " + e.getMessage(), Model_GlobalVariable.ERROR);
        } catch (ProtocolException e) {
            e.printStackTrace();
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "ProtocolException e = " + e.getMessage(), Model_GlobalVariable.ERROR);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "MalformedURLException e = " + e.getMessage(), Model_GlobalVariable.ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "IOException e = " + e.getMessage(), Model_GlobalVariable.ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Exception e = " + e.getMessage(), Model_GlobalVariable.ERROR);
        } finally {
            // Closes what an exception left open; closing again after a whole send does nothing.
            try {
                if (bis != null) bis.close();
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when an exception was caught, since both successful outcomes return inside
        // the try.
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Failed to send file", Model_GlobalVariable.ERROR);
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "1. Check Connection", Model_GlobalVariable.ERROR);
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "2. Check machine setting for Enable Mobile Print", Model_GlobalVariable.ERROR);
        return err;
    }
}
