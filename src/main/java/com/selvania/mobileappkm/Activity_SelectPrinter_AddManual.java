/*
 * Lets the user add a network printer by IP address or host name, either typed in or passed in
 * through the intent extra "BUNDLE_QR_RESULT". Text that Model_GlobalVariable.get_IP turns into an
 * address goes straight to check_device_manual. Other text is treated as a host name and resolved
 * on a worker thread, which posts to handler_check_hostname so the printer query carries on from
 * the main thread. NetworkPrint_Job queries the printer and reports through handler_manual_job; on
 * success the device's IP is compared with saved history, confirmed in a dialog, stored in history
 * and made the current print setting. The fields mManualIP, mHostName and mDev carry state between
 * these steps, and isQRCodeJob, set once during toolbar setup, decides whether a failure ends in a
 * dialog that closes the screen or in an inline message.
 */
package com.selvania.mobileappkm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.Model.Model_History;
import com.selvania.mobileappkm.NetworkPrint.NetworkPrint_Job;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class Activity_SelectPrinter_AddManual extends AppCompatActivity {
    private Context mContext;
    private final String ACTIVITY_TAG = this.getClass().getSimpleName();

    /**
     * Printer returned by the query, kept so the OK dialog's button can save it later.
     */
    private Model_Device mDev;
    private EditText mEditTextUserInput;
    private Button mButtonSearch;
    /**
     * True when onCreate left a non-empty IP or host name from the bundle. It is only set in
     * initToolbar, so it keeps its value for every later search on this screen.
     */
    private boolean isQRCodeJob;

    // QR Code for manual entry
    private String mManualIP;
    /**
     * Raw string from the bundle, before it is split into mManualIP or mHostName.
     */
    private String mManualContent;
    /**
     * Host name read by the resolver thread, so it must be assigned before thread_HostnameToIP
     * starts.
     */
    private String mHostName;

    // Progress Bar Object & Parameters
    private ProgressDialog mProgressDialog;
    private TextView mTextViewConnectInfo;

    /**
     * Created on the first check, bound to handler_manual_job and reused by later searches.
     */
    private NetworkPrint_Job mNetworkPrint_Job;

    // Job Parameter
    private final int DEF_MSG_HOSTNAME_RESOLVE_OK = 0;
    /**
     * Message codes the resolver thread posts to handler_check_hostname.
     */
    private final int DEF_MSG_HOSTNAME_RESOLVE_NG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_printer_addmanual);
        // Must run before init_screen, which reads resources through mContext.
        init_Data();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mManualContent = bundle.getString("BUNDLE_QR_RESULT", null);
            // Non-empty content is classified once: if get_IP gives null or "", the whole string
            // is kept as a host name and mManualIP is cleared; otherwise the address is kept and
            // mHostName is cleared.
            if (mManualContent != null && !mManualContent.equals("")) {
                mManualIP = Model_GlobalVariable.get_IP(mManualContent);
                if(mManualIP==null || mManualIP.equals("")) {
                    mHostName = mManualContent;
                    mManualIP = null;
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Loading entry from bundle, Hostname = " + mHostName, Model_GlobalVariable.INFO);
                }else{
                    mHostName = null;
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Loading entry from bundle, IP = " + mManualIP, Model_GlobalVariable.INFO);
                }
            }
            else {
                // Empty or missing extra: both values end up empty, so initToolbar sees length 0
                // and the screen starts in manual mode.
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Cannot retrieve IP from parent screen.", Model_GlobalVariable.ERROR);
                mManualContent = "";
                mManualIP = "";
            }
        }else{
            // No extras at all, which is also manual mode.
            mManualIP = null;
        }
        // Runs after the fields are decided, because initToolbar and the prefill logic read them.
        init_screen();
    }

    private void init_Data() {
        mContext = this;
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_select_printer_addmanual_toolbar);
        // Either a non-empty IP or a non-empty host name makes this a QR job, which changes both
        // the title suffix and how failures are shown.
        if((mManualIP!=null && mManualIP.length()>0) || (mHostName!=null&&mHostName.length()>0)){
            toolbar.setTitle(mContext.getResources().getString(R.string.str_selectprinter_title_add) +"("+ mContext.getResources().getString(R.string.str_selectprinter_qr) +")");
            isQRCodeJob = true;
        }else {
            toolbar.setTitle(mContext.getResources().getString(R.string.str_selectprinter_title_add) +"("+ mContext.getResources().getString(R.string.str_selectprinter_manual) +")");
            isQRCodeJob = false;
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "exit !", Model_GlobalVariable.INFO);
                finish();
            }
        });
    }

    private void init_screen(){
        initToolbar();

        mEditTextUserInput = (EditText)findViewById(R.id.et_select_printer_addmanual_ip);
        mEditTextUserInput.setText("");

        mTextViewConnectInfo = (TextView)findViewById(R.id.tv_select_printer_addprinter_manual_connect_info);
        mTextViewConnectInfo.setText("");

        mButtonSearch = (Button)findViewById(R.id.bt_search);
        mButtonSearch.setOnClickListener(listenerControl);

        // Each edit clears the last status text and re-checks whether Search may be enabled.
        mEditTextUserInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTextViewConnectInfo.setText("");
                do_UpdateButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // setText fires the watcher, which enables the button; the later check or lookup then
        // takes over the UI state. A prefilled IP is queried at once, a prefilled host name is
        // resolved first, and an empty box leaves Search disabled.
        if(mManualIP!=null && mManualIP.length()>0){
            mEditTextUserInput.setText(mManualIP);
            mEditTextUserInput.clearFocus();
            check_device_manual(mManualIP);
        }
        else if (mHostName != null && mHostName.length() > 0) {
            mEditTextUserInput.setText(mHostName);
            mEditTextUserInput.clearFocus();
            thread_HostnameToIP();
        } else {
            do_UpdateButtonStatus();
            mEditTextUserInput.setCursorVisible(true);
        }
    }

    /**
     * The query is sent for mManualIP, and every caller passes that same field as ip. A null ip
     * only logs and leaves the UI unchanged.
     */
    private void check_device_manual(String ip){
        if(mNetworkPrint_Job==null)
            mNetworkPrint_Job = new NetworkPrint_Job(mContext, handler_manual_job);

        if(ip==null) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "check_device_manual(): The target IP is null !", Model_GlobalVariable.ERROR);
        }else{
            // Display Discovery Dialog
            display_DiscoveryDialog();
            // Disables Search so no second query starts while one is pending;
            // dismiss_DiscoveryDialog enables it again on either outcome.
            set_ConnectInfoSearching();
            // Start to Check .
            mNetworkPrint_Job.do_GetPrinterInfo(mManualIP);
        }
    }

    /**
     * Name lookup runs off the main thread because Android does not allow network access there.
     * The result goes back through mManualIP and a handler message.
     */
    private void thread_HostnameToIP(){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Start thread_HostnameToIP", Model_GlobalVariable.INFO);
        Thread thread_job = new Thread(new Runnable() {
            @Override
            public void run() {
                InetAddress[] hostInetAddress = null;
                try {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "mHostName = " + mHostName, Model_GlobalVariable.ERROR);
                    // getAllByName either returns at least one address or throws, so index 0 below
                    // is always present when no exception occurred.
                    hostInetAddress = InetAddress.getAllByName(mHostName);
                } catch (UnknownHostException un) {
                    un.printStackTrace();
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "UnknownHostException = " + un.getMessage(), Model_GlobalVariable.ERROR);
                    // An unknown host is reported as NG; other runtime exceptions are not caught
                    // here.
                    hostInetAddress = null;
                }
                if (hostInetAddress == null) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_HostnameToIP() = Cannot Resolve the input string.", Model_GlobalVariable.ERROR);
                    handler_check_hostname.sendEmptyMessage(DEF_MSG_HOSTNAME_RESOLVE_NG);
                } else {
                    for (int i = 0; i < hostInetAddress.length; i++) {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_HostnameToIP(" + String.valueOf(i) + ") = " + hostInetAddress[i].toString(), Model_GlobalVariable.INFO);
                    }
                    // Use the first resolved address
                    mManualIP = Model_GlobalVariable.get_IP(hostInetAddress[0].toString());
                    handler_check_hostname.sendEmptyMessage(DEF_MSG_HOSTNAME_RESOLVE_OK);
                }
            }
        });
        thread_job.start();
    }

    private void display_DiscoveryDialog() {
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "display_DiscoveryDialog()", Model_GlobalVariable.INFO);
    }

    /**
     * Called on success and on both failure paths, so Search is always re-enabled after an
     * attempt.
     */
    private void dismiss_DiscoveryDialog() {
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "dismiss_DiscoveryDialog()", Model_GlobalVariable.INFO);
        // Dismiss Progress dialog
        if ( mProgressDialog != null) mProgressDialog.dismiss();
        // Enable Button
        set_ButtonStatus(true);
    }

    /**
     * Created on the main thread with the activity, so its callbacks run on the UI thread and may
     * touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_manual_job = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handleMessage(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);
            switch (msg.what) {
                case NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_FINISH:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GETPRINTERELEMENT FINISH ... !", Model_GlobalVariable.INFO);
                    dismiss_DiscoveryDialog();
                    mTextViewConnectInfo.setText("");
                    // Get Resolve Device .

                    mDev=mNetworkPrint_Job.get_PrinterInfo();
                    // If the printer's IP is already among history entries of type 1, the user
                    // must confirm before the add dialog appears.
                    if(do_CheckSameIP(mDev.getIP()))
                        display_SameIPDialog(mContext);
                    else
                        display_PrinterAddOKDialog(mContext);
                    break;
                case NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_ERROR:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GETPRINTERELEMENT ERROR ... !", Model_GlobalVariable.ERROR);
                    dismiss_DiscoveryDialog();
                    // The outcome depends on the mode fixed by initToolbar: a dialog that ends the
                    // screen, or an inline message with Search enabled again.
                    set_ConnectInfoFail(isQRCodeJob);
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler_check_hostname = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handleMessage(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);
            switch (msg.what) {
                case DEF_MSG_HOSTNAME_RESOLVE_OK:
                    // mManualIP was written by the worker thread before this message was sent.
                    check_device_manual(mManualIP);
                    break;
                case DEF_MSG_HOSTNAME_RESOLVE_NG:
                    // No printer query was started, so this only restores the button and shows the
                    // failure.
                    dismiss_DiscoveryDialog();
                    set_ConnectInfoFail(isQRCodeJob);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener listenerControl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_search:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Search Button !", Model_GlobalVariable.INFO);
                    String user_input = mEditTextUserInput.getText().toString();
                    String check_ip = Model_GlobalVariable.get_IP(user_input);
                    if (!(check_ip.equals(""))) {
                        // Case : An IP.
                        mManualIP = check_ip;
                        check_device_manual(mManualIP);
                    } else {
                        // Case : A Hostname .
                        mHostName = user_input;
                        thread_HostnameToIP();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Not cancelable, so the OK button is the only way out; it saves mDev to history and closes
     * the screen.
     */
    public void display_PrinterAddOKDialog(Context cx) {
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "display_PrinterAddOKDialog()", Model_GlobalVariable.INFO);
        final Dialog dialog = new Dialog(cx, R.style.dialog);
        dialog.setContentView(R.layout.dialog_discover_add_ok);
        dialog.setCancelable(false);
        dialog.show();
        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    // Save the device to history and make it the current printer .
                    do_SaveManualDeviceToHistory(mDev);
                    // End this activity .
                    finish();
                }
            }
        });
    }

    /**
     * Shown only for QR jobs; closing it also closes the activity.
     */
    public void display_PrinterNotFoundDialog(Context cx){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "display_PrinterNotFoundDialog()", Model_GlobalVariable.INFO);
        final Dialog dialog = new Dialog(cx, R.style.dialog);
        dialog.setContentView(R.layout.dialog_discover_no_result);
        dialog.setCancelable(false);
        dialog.show();
        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(dialog != null) {
                    dialog.dismiss();
                    // End this activity .
                    finish();
                }
            }
        });
    }

    /**
     * OK continues to the add dialog, so the same IP can be saved again; Cancel closes the screen
     * without saving.
     */
    public void display_SameIPDialog(Context cx){
        Model_GlobalVariable.LOG("==DisplaySameIPDialog==", "Display Same IP Dialog.", Model_GlobalVariable.INFO );

        final Dialog dialog = new Dialog(cx,R.style.dialog);
        dialog.setContentView(R.layout.dialog_select_printer_addmanual_same_ip);
        dialog.setCancelable(false);
        dialog.show();

        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    if(dialog != null) {
                        dialog.dismiss();
                        display_PrinterAddOKDialog(mContext);
                    }
            }
        });

        Button mCancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(dialog != null) {
                    dialog.dismiss();
                    finish();
                }
            }
        });
    }

    private void set_ConnectInfoSearching(){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "set_ConnectInfoSearching()", Model_GlobalVariable.INFO);
        mTextViewConnectInfo.setText(mContext.getResources().getString(R.string.str_selectprinter_manual_searching));
        set_ButtonStatus(false);
    }
    /**
     * QR jobs end in the not-found dialog; manual jobs show an inline message and re-enable Search
     * so the user can edit and retry.
     */
    private void set_ConnectInfoFail(boolean isQRCodeJob){
        if(isQRCodeJob) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "set_ConnectInfoFail(" + "true)" , Model_GlobalVariable.INFO);
            mTextViewConnectInfo.setText("");
            display_PrinterNotFoundDialog(mContext);
        }else{
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "set_ConnectInfoFail(" + "false)" , Model_GlobalVariable.INFO);
            mTextViewConnectInfo.setText(mContext.getResources().getString(R.string.str_selectprinter_discover_no_result));
            set_ButtonStatus(true);
        }
    }

    /**
     * Besides enabling or disabling, the button's colours change and the text cursor is hidden
     * while disabled.
     */
    private void set_ButtonStatus(boolean status){
        if(status){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Enable Button !", Model_GlobalVariable.INFO);
            mButtonSearch.setEnabled(true);
            mButtonSearch.setBackgroundColor(mContext.getResources().getColor(R.color.ButtonBackgroundEnabled));
            mButtonSearch.setTextColor(mContext.getResources().getColor(R.color.white));
            mEditTextUserInput.setCursorVisible(true);
        }else{
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Disable Button !",Model_GlobalVariable.INFO);
            mButtonSearch.setEnabled(false);
            mButtonSearch.setBackgroundColor(mContext.getResources().getColor(R.color.ButtonBackgroundDisabled));
            mButtonSearch.setTextColor(mContext.getResources().getColor(R.color.black));
            mEditTextUserInput.setCursorVisible(false);
        }
    }

    private void do_UpdateButtonStatus(){
        // Check whether the text box is empty
        boolean textinput_empty_status = mEditTextUserInput.getText().toString().equals("")?true:false;
        if(textinput_empty_status ){
            set_ButtonStatus(false);
        }else{
            set_ButtonStatus(true);
        }
    }

    /**
     * Opens the history store, adds the device, closes it, and then records the device as the
     * current print setting.
     */
    private void do_SaveManualDeviceToHistory(Model_Device dev){
        Model_History history = new Model_History(mContext);
        history.db_open();
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Save history : "+ dev.getDeviceName(), Model_GlobalVariable.INFO);
        history.db_add(dev);
        history.db_close();
        Model_GlobalVariable.SetCurrentPrintSetting(mContext,dev);
    }

    /**
     * Scans the history entries of type 1 for an exact string match on the IP. A null or empty
     * list gives false, and the store is closed before returning in both cases.
     */
    private boolean do_CheckSameIP(String ip){
        boolean isFind = false;
        Model_History recent_history = new Model_History(mContext);
        recent_history.db_open();
        List<Model_Device> mDeviceList = recent_history.db_getByType(1);
        if(mDeviceList==null || mDeviceList.size()==0) isFind = false;
        else{
            for(int i=0;i<mDeviceList.size();i++){
                if(mDeviceList.get(i).getIP().equals(ip)) {
                    isFind = true;
                    break;
                }
            }
        }
        recent_history.db_close();
        return isFind;
    }
}
