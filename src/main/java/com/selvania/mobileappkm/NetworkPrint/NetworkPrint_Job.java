/*
 * Runs network printer jobs on a background AsyncTask and reports how each one ended to the
 * caller's Handler. The jobs are SNMP discovery, reading one printer's elements, refreshing the
 * status of a saved device list, and sending a file to print. Each public start method stores its
 * inputs in fields, sets job_status and executes a new NetworkPrintJobTask with a job code.
 * doInBackground does the work and writes results into shared fields. onPostExecute posts an
 * internal code to handler_npjob, which turns those fields into a DEF_NPMSG_ code for the caller
 * and sets the job idle. The caller then reads results through the getters.
 */
package com.selvania.mobileappkm.NetworkPrint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.SNMP.Snmp_Main;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NetworkPrint_Job
{
    /**
     * Values of networkprint_job_error, read through getNetworkPrintJobErr. Every job resets it to
     * NO_ERR, and only the send-document job sets the network or device error.
     */
    public static final int DEF_NPJOB_ERR_NO_ERR = 0;
    public static final int DEF_NPJOB_ERR_NETWORK_ERR = 1;
    public static final int DEF_NPJOB_ERR_DEVICE_ERR = 2;

    /**
     * Codes posted to the caller's Handler with sendEmptyMessage, so the caller switches on
     * msg.what against these values.
     */
    public static final int DEF_NPMSG_DISCOVERY_FINISH = 0;
    public static final int DEF_NPMSG_GETPRINTERELEMENT_FINISH = 1;
    public static final int DEF_NPMSG_GETSCANNERELEMENT_FINISH = 2;
    public static final int DEF_NPMSG_PRINTJOB_FINISH = 3;
    public static final int DEF_NPMSG_SCANJOB_FINISH = 4;
    public static final int DEF_NPMSG_UPDATEHISTORY_FINISH = 5;
    public static final int DEF_NPMSG_UPDATEHISTORY_CANCEL = 6;
    public static final int DEF_NPMSG_DISCOVERY_ERROR = 7;
    public static final int DEF_NPMSG_GETPRINTERELEMENT_ERROR = 8;
    public static final int DEF_NPMSG_GETSCANNERELEMENT_ERROR = 9;
    public static final int DEF_NPMSG_PRINTJOB_ERROR = 10;
    public static final int DEF_NPMSG_VERIFY_DEPCODE_OK = 11;
    public static final int DEF_NPMSG_VERIFY_DEPCODE_NG = 12;

    private final String ACTIVITY_TAG = getClass().getSimpleName();
    private Context mContext;
    private Handler mHandlerCaller;

    // -------------------------------------------------------------------------------------------

    private final int DEF_TIMER_NORMAL_DELAY = 250;
    /**
     * Used only after a device answers during a history refresh, so offline devices add no pause.
     */
    private final int DEF_TIMER_UPDATEHISTORY_DELAY = 250;                                      // delay between history entries

    /**
     * Job codes stored in job_status. They are also the Integer passed to execute and returned
     * from doInBackground, which lets onPostExecute tell which job ended.
     */
    private final int DEF_NPJOB_DO_IDLE = 0;
    private final int DEF_NPJOB_DO_DISCOVERY = 1;
    private final int DEF_NPJOB_DO_VERIFYDEPCODE = 2;
    private final int DEF_NPJOB_DO_CREATEPRINTJOB = 3;
    private final int DEF_NPJOB_DO_SENDDOCUMENT = 4;
    private final int DEF_NPJOB_DO_CREATESCANJOB = 5;
    private final int DEF_NPJOB_DO_RETRIEVEIMG = 6;
    private final int DEF_NPJOB_DO_GETPRINTERELEMENT = 7;
    private final int DEF_NPJOB_DO_GETSCANNERELEMENT = 8;
    private final int DEF_NPJOB_DO_GETUPDATEHISTORY = 9;


    /**
     * Internal codes handled by handler_npjob. They are a separate set from the public DEF_NPMSG_
     * codes sent to the caller.
     */
    private final int DEF_NPJOB_PROBE = 0x00;
    private final int DEF_NPJOB_PROBE_GETPRINTERELEMENT_FINISH = 0x01;
    private final int DEF_NPJOB_PROBE_GETSCANNERELEMENT_FINISH = 0x02;
    private final int DEF_NPJOB_PROBE_CANCEL = 0x03;
    private final int DEF_NPJOB_PRINTFILE = 0x04;
    private final int DEF_NPJOB_SCANDOC = 0x05;

    private final int DEF_NPJOB_GETPRINTERELEMENT_FINISH = 0x06;
    private final int DEF_NPJOB_GETSCANNERELEMENT_FINISH = 0x07;
    private final int DEF_NPJOB_GETUPDATEHISTORY_FINISH = 0x08;

    private final int DEF_NPJOB_CANCEL_JOB = 0x09;

    // -------------------------
    // Parameters
    // -------------------------
    private NetworkPrintJobTask mNetworkPrintJobTask;
    /**
     * mDeviceList holds either the discovery result or the very list passed to do_UpdateHistory,
     * which is changed in place.
     */
    private List<Model_Device> mProbeList = null;
    private List<Model_Device> mDeviceList = null;
    private String mQueryIP;
    /**
     * Result of do_GetPrinterInfo. It is null until a query succeeds.
     */
    private Model_Device mQueryDevice = null;
    private File mFileSenddocument;
    private int mDiscoveryType;
    /**
     * Written on the worker thread and read by handler_npjob after the task posts its message.
     */
    private int networkprint_job_error;
    /**
     * handler_npjob treats 0 as success for the probe and printer-element cases, and compares
     * against NetworkPrint_Main.DEF_NP_ERR_NOERROR for printing.
     */
    private int networkprint_main_result;
    /**
     * Read by do_CancelUpdateHistory and the cancel case. Every case of handler_npjob that sends a
     * message to the caller sets it back to idle.
     */
    private int job_status;

    // -------------------------------------------------------------------------------------------

    public NetworkPrint_Job(Context cx, Handler handler_caller)
    {
        mContext = cx;
        mHandlerCaller = handler_caller;

        // Starting idle makes do_CancelUpdateHistory ignore calls until a history refresh has been
        // started.
        set_NPJobStatus(DEF_NPJOB_DO_IDLE);
    }

    /**
     * Inner, non-static class, so it reads and writes the outer fields and posts to handler_npjob.
     * An AsyncTask instance can execute only once, so every job creates a new one.
     */
    @SuppressLint("StaticFieldLeak")
    class NetworkPrintJobTask extends AsyncTask<Integer, Void, Integer>
    {

        NetworkPrint_Main mNP_Main;
        Snmp_Main mSNMPMain;
        String community;

        NetworkPrintJobTask()
        {
            mNP_Main = new NetworkPrint_Main();
            mSNMPMain = new Snmp_Main(mContext);

            // The SNMP community is read from shared preferences when each task is built,
            // defaulting to "public". A changed setting therefore applies from the next job.
            community = Model_GlobalVariable.Read_String_spEditor(
                    mContext,
                    "SNMP_COMMUNITY",
                    "public");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Integer... jobtype)
        {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "doInBackground()", Model_GlobalVariable.INFO);

            // Clears the error left by an earlier print, so getNetworkPrintJobErr reports only the
            // current job.
            networkprint_job_error = DEF_NPJOB_ERR_NO_ERR;

            try
            {
                // Every job waits one second first. An interrupt here, as cancel(true) can cause,
                // skips the switch and goes to the outer catch.
                Thread.sleep(1000);

                switch (jobtype[0])
                {
                    case DEF_NPJOB_DO_DISCOVERY:

                        networkprint_main_result = mSNMPMain.sendProbe(mContext, community);

                        if (networkprint_main_result == Snmp_Main.DEF_SNMP_ERR_NOERROR)
                        {
                            // On failure mDeviceList becomes null. The handler's probe case
                            // iterates it only when networkprint_main_result is 0.
                            mDeviceList = mSNMPMain.getProbeResult();
                        }
                        else
                        {
                            // Probe fail, mDeviceList = null
                            mDeviceList = null;
                        }

                        break;

                    case DEF_NPJOB_DO_GETPRINTERELEMENT:

                        // A null return means the printer gave no usable reply, which becomes a
                        // nonzero result below.
                        Model_Device dev = mSNMPMain.GetPrinterElements(mContext, mQueryIP, community);
                        if (dev != null)
                        {
                            // A printer already saved under this name and IP gets a merged record:
                            // live values from the SNMP reply plus stored print settings from the
                            // history entry, looked up by IP.
                            if (Model_GlobalVariable.checkPrinterInHistoryList(
                                    mContext,
                                    dev.getDeviceName(),
                                    dev.getIP()))
                            {
                                Model_Device history_entry =
                                        Model_GlobalVariable.getPrinterInHistoryListByIP(mContext,
                                                                                         dev.getIP());

                                // A fresh object is built so that neither the SNMP reply nor the
                                // stored history entry is changed.
                                mQueryDevice = new Model_Device();
                                update_device_basic_value(dev, mQueryDevice);
                                update_device_setting_value(history_entry, mQueryDevice);
                            }
                            else
                            {
                                mQueryDevice = dev;
                            }

                            // handler_npjob checks only for 0, so any other value, such as the one
                            // below, reports GETPRINTERELEMENT_ERROR.
                            networkprint_main_result = 0;
                        }
                        else
                        {
                            networkprint_main_result = 5;
                        }

                        break;

                    case DEF_NPJOB_DO_GETUPDATEHISTORY:

                        // do_UpdateHistory rejects null and empty lists, so there is at least one
                        // entry. Status changes land in the caller's own list objects as the loop
                        // runs.
                        for(int history_index = 0 ; history_index < mDeviceList.size() ; ++history_index)
                        {
                            // Cancellation is checked once per entry, before each SNMP query. A
                            // query already in progress runs to its end before the loop notices;
                            // after the last one, onCancelled reports it.
                            if (isCancelled())
                            {
                                Model_GlobalVariable.LOG(ACTIVITY_TAG, "=== doInBackground() had checked Cancel ===", Model_GlobalVariable.INFO);

                                // The break leaves only the for loop. Because the task is
                                // cancelled, onPostExecute will not run, and onCancelled posts a
                                // second cancel message.
                                handler_npjob.sendEmptyMessage(DEF_NPJOB_CANCEL_JOB);

                                break;
                            }

                            // Each entry is queried by its stored IP. An entry that does not
                            // answer is marked offline, and the loop goes on.
                            String dev_ip = mDeviceList.get(history_index).getIP();

                            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Update " + dev_ip + "...", Model_GlobalVariable.ERROR);

                            Model_Device dev_entry = mSNMPMain.GetPrinterElements(mContext, dev_ip, community);
                            if (dev_entry == null)
                            {
                                // there is NO response
                                mDeviceList.get(history_index).setStatus("offline");
                            }
                            else
                            {
                                mDeviceList.get(history_index).setStatus("online");
                                // Only the status and error status change. Every other field of
                                // the saved entry is left as it was.
                                mDeviceList.get(history_index).setErrStatus(dev_entry.getErrStatus());

                                try
                                {
                                    // If cancel(true) interrupts this sleep, the loop posts the
                                    // cancel message and stops before the next entry.
                                    Thread.sleep(DEF_TIMER_UPDATEHISTORY_DELAY);
                                }
                                catch(InterruptedException e)
                                {
                                    e.printStackTrace();

                                    Model_GlobalVariable.LOG(ACTIVITY_TAG,
                                                             "InterruptedException in Update History",
                                                             Model_GlobalVariable.ERROR);

                                    handler_npjob.sendEmptyMessage(DEF_NPJOB_CANCEL_JOB);

                                    break;
                                }

                                Model_GlobalVariable.LOG(ACTIVITY_TAG,
                                        "Update History ("+mDeviceList.get(history_index).getIP()+") OK !", Model_GlobalVariable.INFO);
                            }
                        }

                        // Set to 0 even after a cancel or when entries are offline. Unreachable
                        // devices are recorded per entry, not as a failure of the job.
                        networkprint_main_result = 0;
                        break;

                    case DEF_NPJOB_DO_SENDDOCUMENT:
                        // mQueryIP and mFileSenddocument were set by startPrint before execute.
                        networkprint_main_result = mNP_Main.send_file(mContext, mFileSenddocument, mQueryIP);

                        // Only DEF_NP_ERR_PRINT_ERR triggers the SNMP follow-up. If the printer
                        // still answers, the job error is DEVICE_ERR; if it does not, it is
                        // NETWORK_ERR, and the handler then marks the saved device offline. Any
                        // other failure code keeps NO_ERR and still reaches the caller as
                        // PRINTJOB_ERROR.
                        if (networkprint_main_result == NetworkPrint_Main.DEF_NP_ERR_PRINT_ERR)
                        {
                            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Check connection after send file fail.", Model_GlobalVariable.ERROR);

                            Model_Device pinfo = mSNMPMain.GetPrinterElements(mContext, mQueryIP, community);
                            if(pinfo != null)
                            {
                                Model_GlobalVariable.LOG(ACTIVITY_TAG, "connection exist , but error occur.", Model_GlobalVariable.ERROR);
                                networkprint_job_error = DEF_NPJOB_ERR_DEVICE_ERR;
                            }
                            else
                            {
                                Model_GlobalVariable.LOG(ACTIVITY_TAG, "connection lost", Model_GlobalVariable.ERROR);
                                networkprint_job_error = DEF_NPJOB_ERR_NETWORK_ERR;
                            }
                        }
                        else
                        {
                            networkprint_job_error = DEF_NPJOB_ERR_NO_ERR;
                        }
                        break;

                    // onPostExecute has no case for codes that land here, so it posts nothing for
                    // them.
                    default:

                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Error in doInBackground()", Model_GlobalVariable.ERROR);

                        break;
                }

            }
            catch (InterruptedException e)
            {
                e.printStackTrace();

                Model_GlobalVariable.LOG(ACTIVITY_TAG, "InterruptedException occur", Model_GlobalVariable.ERROR);

                // If the task was not cancelled, onPostExecute still runs afterwards and posts its
                // finish message after this cancel message.
                handler_npjob.sendEmptyMessage(DEF_NPJOB_CANCEL_JOB);
            }

            // The job code is returned unchanged so onPostExecute can choose the message. All
            // result fields are already set by this point.
            return jobtype[0];
        }

        @Override
        protected void onPostExecute(Integer jobtype) {
            super.onPostExecute(jobtype);

            Model_GlobalVariable.LOG(ACTIVITY_TAG, "onPostExecute("+jobtype+")", Model_GlobalVariable.INFO);

            // onPostExecute runs on the main thread after doInBackground returns, so the handler
            // sees the fields the worker wrote.
            switch(jobtype)
            {
                case DEF_NPJOB_DO_DISCOVERY:
                    handler_npjob.sendEmptyMessage(DEF_NPJOB_PROBE);

                    break;

                case DEF_NPJOB_DO_GETUPDATEHISTORY:

                    handler_npjob.sendEmptyMessage(DEF_NPJOB_GETUPDATEHISTORY_FINISH);

                    break;

                case DEF_NPJOB_DO_SENDDOCUMENT:

                    handler_npjob.sendEmptyMessage(DEF_NPJOB_PRINTFILE);

                    break;

                case DEF_NPJOB_DO_GETPRINTERELEMENT:

                    handler_npjob.sendEmptyMessage(DEF_NPJOB_GETPRINTERELEMENT_FINISH);

                    break;
            }
        }

        @Override
        protected void onCancelled(Integer jobtype) {
            // A cancel that no check in doInBackground saw still reaches the caller. When one
            // did, its message has already set the job idle and this one changes nothing.
            handler_npjob.sendEmptyMessage(DEF_NPJOB_CANCEL_JOB);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler_npjob = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handler_npjob(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);

            switch (msg.what) {
                case DEF_NPJOB_PROBE:

                    if(networkprint_main_result == 0)
                    {
                        // Probe success
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Probe finish !", Model_GlobalVariable.INFO);

                        // Walks the new list only to log each device. The caller reads the list
                        // through getDeviceList after DISCOVERY_FINISH.
                        for(int modify_dev = 0; modify_dev < getDeviceList().size(); ++modify_dev)
                        {
                            Model_Device dev = getDeviceList().get(modify_dev);
                            Model_GlobalVariable.LOG(ACTIVITY_TAG,
                                                     "("+String.valueOf(modify_dev+1)+") "+ dev.getDeviceName()+" at "+dev.getIP(),
                                                     Model_GlobalVariable.INFO);
                        }

                        mHandlerCaller.sendEmptyMessage(NetworkPrint_Job.DEF_NPMSG_DISCOVERY_FINISH);
                    }
                    else
                    {
                        // Probe fail
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Probe fail !", Model_GlobalVariable.INFO);
                        mHandlerCaller.sendEmptyMessage(NetworkPrint_Job.DEF_NPMSG_DISCOVERY_ERROR);
                    }

                    set_NPJobStatus(DEF_NPJOB_DO_IDLE);
                    break;

                case DEF_NPJOB_PRINTFILE:
                    // The job-cancel result set by startPrint fails this test with job error
                    // NO_ERR. The caller then gets PRINTJOB_ERROR without any device being marked
                    // offline.
                    if (networkprint_main_result == NetworkPrint_Main.DEF_NP_ERR_NOERROR)
                    {
                        mHandlerCaller.sendEmptyMessage(NetworkPrint_Job.DEF_NPMSG_PRINTJOB_FINISH);
                    }
                    else
                    {
                        if(networkprint_job_error == DEF_NPJOB_ERR_NETWORK_ERR)
                        {
                            // The device marked offline is the one saved under APPLY_DEVICE_IP in
                            // preferences, not mQueryIP.
                            String apply_ip = Model_GlobalVariable.Read_String_spEditor(
                                    mContext,
                                    "APPLY_DEVICE_IP", null);
                            Model_Device history_entry = Model_GlobalVariable.getPrinterInHistoryListByIP(
                                    mContext,
                                    apply_ip);

                            if(history_entry != null)
                            {
                                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Set \""+history_entry.getIP()+"\" offline in DB", Model_GlobalVariable.ERROR);
                                history_entry.setStatus("offline");
                                // Stores the offline status in the history record and mirrors it
                                // in the APPLY_DEVICE_STATUS preference.
                                Model_GlobalVariable.setEntryUpdate(mContext, history_entry);

                                Model_GlobalVariable.Write_String_spEditor(
                                        mContext,
                                        "APPLY_DEVICE_STATUS",
                                        "offline");
                            }
                            else
                            {
                                Model_GlobalVariable.LOG(ACTIVITY_TAG,
                                        "NO \""+apply_ip+"\" entry in DB, something is unexpectedly wrong !", Model_GlobalVariable.ERROR);
                            }
                        }

                        mHandlerCaller.sendEmptyMessage(NetworkPrint_Job.DEF_NPMSG_PRINTJOB_ERROR);
                    }

                    set_NPJobStatus(DEF_NPJOB_DO_IDLE);

                    break;

                case DEF_NPJOB_SCANDOC:
                    break;

                case DEF_NPJOB_GETPRINTERELEMENT_FINISH:

                    if (networkprint_main_result == 0)
                    {
                        mHandlerCaller.sendEmptyMessage(NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_FINISH);
                    }
                    else
                    {
                        mHandlerCaller.sendEmptyMessage(NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_ERROR);
                    }

                    set_NPJobStatus(DEF_NPJOB_DO_IDLE);

                    break;

                case DEF_NPJOB_GETSCANNERELEMENT_FINISH:
                    break;

                case DEF_NPJOB_GETUPDATEHISTORY_FINISH:

                    mHandlerCaller.sendEmptyMessage(NetworkPrint_Job.DEF_NPMSG_UPDATEHISTORY_FINISH);

                    set_NPJobStatus(DEF_NPJOB_DO_IDLE);

                    break;

                case DEF_NPJOB_CANCEL_JOB:

                    // A cancel from any other job tells the caller nothing, but it still resets
                    // the status to idle.
                    if(get_NPJobStatus() == DEF_NPJOB_DO_GETUPDATEHISTORY)
                    {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "MSG -> Cancel NPJOB in update history !", Model_GlobalVariable.ERROR);
                        mHandlerCaller.sendEmptyMessage(NetworkPrint_Job.DEF_NPMSG_UPDATEHISTORY_CANCEL);
                    }

                    set_NPJobStatus(DEF_NPJOB_DO_IDLE);

                    break;
            }
        }
    };

    /*
     * Discovery
     */
    public void do_Discover(int discovery_type)
    {
        if (getJobBusy())
        {
        }

        // Inputs are stored in fields before execute, because the task reads them from the outer
        // object.
        mDiscoveryType = discovery_type;

        // Both lists start empty, so discovery always starts from an empty result. mDeviceList may
        // still be the list given to do_UpdateHistory, so it is replaced rather than emptied.
        if (mProbeList == null) {
            // Both lists start empty, so a discovery always begins from an empty result.
            mProbeList = new ArrayList<>();
        }

        mProbeList.clear();
        mDeviceList = new ArrayList<>();

        set_NPJobStatus(DEF_NPJOB_DO_DISCOVERY);

        // Cleared before the task starts, so an old value is not mistaken for this job's result.
        networkprint_main_result = 0;

        mNetworkPrintJobTask = new NetworkPrintJobTask();
        mNetworkPrintJobTask.execute(DEF_NPJOB_DO_DISCOVERY);
    }

    public List<Model_Device> getDeviceList(){

        return mDeviceList;
    }

    public int getNetworkPrintJobErr()
    {
        return networkprint_job_error;
    }

    /*
     * Printer
     */
    public void do_GetPrinterInfo(String ip)
    {
        // A null or empty IP reports GETPRINTERELEMENT_ERROR at once, starts no task and leaves
        // job_status unchanged.
        if(ip != null && !ip.equals(""))
        {
            if (getJobBusy())
            {
            }

            mQueryIP = ip;
            // Cleared so get_PrinterInfo returns null unless this query succeeds.
            mQueryDevice = null;
            set_NPJobStatus(DEF_NPJOB_DO_GETPRINTERELEMENT);
            networkprint_main_result = 0;

            Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_GetPrinterInfo(): "+mQueryIP, Model_GlobalVariable.INFO);

            mNetworkPrintJobTask = new NetworkPrintJobTask();
            mNetworkPrintJobTask.execute(DEF_NPJOB_DO_GETPRINTERELEMENT);
        }
        else
        {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_GetPrinterInfo() leave due to invalid IP", Model_GlobalVariable.ERROR);

            mHandlerCaller.sendEmptyMessage(NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_ERROR);
        }
    }

    public Model_Device get_PrinterInfo()
    {
        return mQueryDevice;
    }

    /*
     * Scanner
     */
    public void do_GetScannerInfo(String ip)
    {

    }

    /**
     * Returns the same field as get_PrinterInfo.
     */
    public Model_Device get_ScannerInfo()
    {
        return mQueryDevice;
    }

    /*
     * Update History
     */
    public void do_UpdateHistory(List<Model_Device> history_list)
    {
        // A null or empty list returns without starting a task or sending any message, so the
        // caller gets no finish message.
        if(history_list == null)
        {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_UpdateHistory() leave due to list is null", Model_GlobalVariable.ERROR);

            return;
        }

        if(history_list.size() < 1)
        {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_UpdateHistory() leave due to size = 0", Model_GlobalVariable.ERROR);

            return;
        }

        if (getJobBusy()) {}

        // The list is kept by reference, not copied, so the refresh updates the caller's entries
        // directly.
        mDeviceList = history_list;

        set_NPJobStatus(DEF_NPJOB_DO_GETUPDATEHISTORY);
        networkprint_main_result = 0;

        mNetworkPrintJobTask = new NetworkPrintJobTask();
        mNetworkPrintJobTask.execute(DEF_NPJOB_DO_GETUPDATEHISTORY);
    }

    public void do_CancelUpdateHistory()
    {
        // Only a history refresh can be cancelled here. Calls in any other state are logged and
        // ignored.
        if(get_NPJobStatus() == DEF_NPJOB_DO_GETUPDATEHISTORY)
        {
            if(mNetworkPrintJobTask != null &&
               mNetworkPrintJobTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_CancelUpdateHistory() set cancel to mNetworkPrintJobTask", Model_GlobalVariable.ERROR);
                // cancel(true) interrupts the worker thread. A cancelled AsyncTask skips
                // onPostExecute, so DEF_NPMSG_UPDATEHISTORY_FINISH is not sent; the cancel paths
                // in doInBackground and onCancelled post the cancel message.
                mNetworkPrintJobTask.cancel(true);
                // Dropping the reference makes getJobBusy return false at once, even while the
                // worker may still be finishing its current SNMP query.
                mNetworkPrintJobTask = null;
            }
            else
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_CancelUpdateHistory() leave due to NO mNetworkPrintJobTask is running", Model_GlobalVariable.ERROR);
            }
        }
        else
        {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_CancelUpdateHistory() leave due to wrong status", Model_GlobalVariable.ERROR);
        }
    }

    /**
     * This is the list given to do_UpdateHistory, or the discovery result if a discovery ran after
     * it.
     */
    public List<Model_Device> get_UpdateHistoryResult()
    {

        return mDeviceList;
    }

    /*
     * Print File
     */
    public boolean startPrint(String ip_addr, File prepare_file) {

        // The cancel flag in preferences is checked before anything is sent. If it is set, the
        // print-file message is posted directly with the job-cancel result, so the caller later
        // gets PRINTJOB_ERROR and this call returns false.
        if (Model_GlobalVariable.Read_Bool_spEditor(
                mContext,
                "KM Cancel Job Flag",
                false) == true)
        {
            networkprint_main_result = NetworkPrint_Main.DEF_NP_ERR_JOBCANCEL;
            networkprint_job_error = DEF_NPJOB_ERR_NO_ERR;

            handler_npjob.sendEmptyMessage(DEF_NPJOB_PRINTFILE);

            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Job cancel before sending !", Model_GlobalVariable.ERROR);

            return false;
        } else {
            // Sets job_status directly instead of through set_NPJobStatus, and it has the same
            // effect.
            job_status = DEF_NPJOB_DO_SENDDOCUMENT;
            networkprint_main_result = 0;

            mQueryIP = ip_addr;
            mFileSenddocument = prepare_file;

            mNetworkPrintJobTask = new NetworkPrintJobTask();
            mNetworkPrintJobTask.execute(DEF_NPJOB_DO_SENDDOCUMENT);
            return true;
        }
    }

    private int get_NPJobStatus()
    {

        return job_status;
    }

    private void set_NPJobStatus(int set_status)
    {
        job_status = set_status;
    }

    /**
     * Busy means the current task is RUNNING. A pending or finished task, or none at all, counts
     * as not busy.
     */
    private boolean getJobBusy()
    {

        boolean result = false;

        if(mNetworkPrintJobTask != null)
        {
            if(mNetworkPrintJobTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Copies the live fields reported by SNMP: IP, name, scanner flag, status and error status.
     */
    private void update_device_basic_value(Model_Device dev_src, Model_Device dev_dst)
    {
        dev_dst.setIP(dev_src.getIP());
        dev_dst.setDeviceName(dev_src.getDeviceName());
        dev_dst.setTypeIsScanner(dev_src.getTypeIsScanner());
        dev_dst.setStatus(dev_src.getStatus());
        dev_dst.setErrStatus(dev_src.getErrStatus());
    }

    /**
     * The DB id is copied only when it is positive, so otherwise the destination keeps its own.
     * The remaining lines copy the saved print settings.
     */
    private void update_device_setting_value(Model_Device dev_src, Model_Device dev_dst)
    {
        if(dev_src.getDBID() > 0) dev_dst.setDBID(dev_src.getDBID());
        dev_dst.setDepCodeEnable(dev_src.getDepCodeEnable());
        dev_dst.setDepCodeString(dev_src.getDepCodeString());
        dev_dst.setInputTray(dev_src.getInputTray());
        dev_dst.setDuplexPrintEnable(dev_src.getDuplexPrintEnable());
        dev_dst.setPageRangeEnable(dev_src.getPageRangeEnable());
        dev_dst.setPageRangeStart(dev_src.getPageRangeStart());
        dev_dst.setPageRangeEnd(dev_src.getPageRangeEnd());
        dev_dst.setSecurePrintEnable(dev_src.getSecurePrintEnable());
        dev_dst.setSecurePrintCode(dev_src.getSecurePrintCode());
        dev_dst.setCollateEnable(dev_src.getCollateEnable());
    }

}
