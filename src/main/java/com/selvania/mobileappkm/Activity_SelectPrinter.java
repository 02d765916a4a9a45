/*
 * Lists the saved printer history from the local database, keeps one entry applied as the current
 * print setting, and lets the user add, select, delete or refresh printers and edit the SNMP
 * community string. onResume reloads the list on every return, and that reload drives the default
 * selection. Adding goes through other activities: manual entry, auto discovery, or a QR scan
 * whose content is checked here and passed on to manual entry. Refreshing hands the list to a
 * NetworkPrint_Job and waits for its result on a Handler. A progress dialog stored in one shared
 * field, plus a second Handler, runs the cancel-confirmation state machine.
 */
package com.selvania.mobileappkm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.selvania.mobileappkm.Model.Adapter_DeviceRecyclerAdapter;
import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.Model.Model_History;
import com.selvania.mobileappkm.NetworkPrint.NetworkPrint_Job;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the adapter's listener for both item clicks and long clicks. It registers itself again
 * on each new adapter built in do_RefreshHistoryList.
 */
public class Activity_SelectPrinter extends AppCompatActivity implements Adapter_DeviceRecyclerAdapter.recyclerViewItemClick,
                                                                         Adapter_DeviceRecyclerAdapter.OnItemLongClickListener{

    /**
     * Runtime simple class name, used as the tag on every log line.
     */
    private final String ACTIVITY_TAG = this.getClass().getSimpleName();

    /* GUI Object */
    private TextView mTextView_EmptyInstrument, mTextView_Community;
    /**
     * Holds whichever of the waiting and cancel-confirm dialogs is currently shown.
     * closeWaitingDialog dismisses it, so a result that arrives while the confirm dialog is open
     * closes that dialog instead.
     */
    private ProgressDialog mProgressDialog;
    /* QR Code */
    private IntentIntegrator mScanIntegrator;

    /* Variables */
    private List<Model_Device> mDeviceList;
    /**
     * Replaced with a new instance each time the history list loads with at least one entry. When
     * the list is empty it keeps the previous instance, or stays null if no list has loaded yet.
     */
    private Adapter_DeviceRecyclerAdapter mDeviceRecyclerAdapter;
    private Context mContext;
    /**
     * Created on the first refresh and then reused, so later cancel requests reach the same job
     * that is running the update.
     */
    private NetworkPrint_Job mNetworkPrint_Job;
    /**
     * History type passed to db_getByType. Value 2 is logged as scanner history and any other
     * value as printer history. It is not reassigned in this class, so it stays 1.
     */
    private int mDiscoveryType = 1;

    /* Compile Parameter ----------------------------------------- */
    public static final int DEF_PERMISSION_REQUEST_CAMERA = 0;
    /**
     * Request code for Activity_DeviceSettings, matched in onActivityResult.
     */
    public static final int DEF_ACTIVITY_RESULT_CODE_DEVICESETTINGS = 1;
    public static final int DEF_FRAGMENT_REQUEST_JOB_QRCODE = 0xC0DE;

    /**
     * init_Data must run before init_screen, because the toolbar and community setup read
     * mContext.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_printer);

        init_Data();
        init_screen();

    }

    /**
     * Reloads the list on every resume, so printers added or edited in the child activities appear
     * without extra calls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        do_RefreshHistoryList();
    }

    /**
     * The activity keeps itself as the Context passed to dialogs, the database helper and the
     * preferences helpers.
     */
    private void init_Data(){
        mContext = this;
    }

    /**
     * Builds the toolbar and binds the empty-list label and the community row. The community value
     * comes from preferences under SNMP_COMMUNITY, with "public" when nothing is stored.
     */
    private void init_screen(){
        initToolbar();
        mTextView_EmptyInstrument = (TextView)findViewById(R.id.tv_select_printer_addauto_empty_instrument);

        /* SNMP Community */
        RelativeLayout mRelativeLayout_Community = (RelativeLayout) findViewById(R.id.rl_select_printer_community);
        mRelativeLayout_Community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Community setting !", Model_GlobalVariable.INFO);
                displayInputCommunityDialog(mContext);
            }
        });
        mTextView_Community = (TextView) findViewById(R.id.tv_select_printer_community_value);
        String community = Model_GlobalVariable.Read_String_spEditor(mContext, "SNMP_COMMUNITY", "public");
        mTextView_Community.setText(community);
    }


    /*
    #################################################
                    Toolbar Function
    #################################################
    */
    private void initToolbar(){
        // Normal mode: the add menu sits behind a plus overflow icon, and the navigation button
        // closes the activity.
        Toolbar toolbar;
        /* Toolbar Setting */
        toolbar = (Toolbar)findViewById(R.id.tb_select_printer_toolbar);
        toolbar.setTitle(mContext.getResources().getString(R.string.str_selectprinter));
        // Clearing first stops items from piling up when this runs again after delete mode.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_selectprinter);
        toolbar.setOverflowIcon(mContext.getResources().getDrawable(R.drawable.i_plus));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "exit !", Model_GlobalVariable.INFO);
                finish();
            }
        });
    }
    /**
     * Delete mode: swaps in the delete menu but keeps the same item listener. Navigation here
     * leaves delete mode instead of finishing: it restores the normal toolbar and turns off the
     * adapter's delete mode.
     */
    private void change_Toolbar(){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "change Toolbar to delete mode !", Model_GlobalVariable.INFO);
        Toolbar toolbar;
        /* Toolbar Setting */
        toolbar = (Toolbar)findViewById(R.id.tb_select_printer_toolbar);
        toolbar.setTitle(mContext.getResources().getString(R.string.str_selectprinter));
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_deleteprinter);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "exit to initToolbar()", Model_GlobalVariable.INFO);
                initToolbar();
                mDeviceRecyclerAdapter.setDeleteMode(false);
                mDeviceRecyclerAdapter.updateList();
            }
        });
    }
    /**
     * Shared by both toolbar modes. It always returns true, marking every click as handled,
     * including ids it does not recognise.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case R.id.menu_add_manual:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press menu_add_manual !", Model_GlobalVariable.INFO);
                    Intent intent_manual = new Intent();
                    intent_manual.setClass(mContext, Activity_SelectPrinter_AddManual.class);
                    startActivity(intent_manual);
                    break;
                case R.id.menu_add_auto:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press menu_add_auto !", Model_GlobalVariable.INFO);
                    /* run Activity_SelectPrinter_AddAuto */
                    Intent intent_discover = new Intent();
                    intent_discover.setClass(mContext, Activity_SelectPrinter_AddAuto.class);
                    startActivity(intent_discover);
                    break;
                case R.id.menu_add_qr_code:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press menu_add_qr_code !", Model_GlobalVariable.INFO);
                    showCameraPreview();
                    break;
                case R.id.menu_del_printer:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press menu_del_printer !", Model_GlobalVariable.INFO);
                    // Kept in the field mCheckIDList. Each checked history id is deleted in turn
                    // on one open connection, and the list is then reloaded from the database.
                    mCheckIDList = mDeviceRecyclerAdapter.getCheckIDList();
                    Model_History history = new Model_History(mContext);
                    history.db_open();
                    for (int i = 0; i < mCheckIDList.size(); i++) {
                        history.db_deleteOneEntry(mCheckIDList.get(i));
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Delete entry id:"+ String.valueOf(mCheckIDList.get(i)), Model_GlobalVariable.ERROR);
                    }
                    history.db_close();
                    do_RefreshHistoryList();
                    // do_RefreshHistoryList may have put in a new adapter, so delete mode is
                    // switched on again on whichever adapter is current, keeping the screen in
                    // delete mode after deletion.
                    mDeviceRecyclerAdapter.setDeleteMode(true);
                    mDeviceRecyclerAdapter.updateList();
                    break;
                case R.id.menu_refresh:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press menu_refresh !", Model_GlobalVariable.INFO);
                    // Refresh runs only when there is at least one device. With a null or empty
                    // list the click does nothing and no dialog appears.
                    if( mDeviceList != null && mDeviceList.size() >= 1) {
                        if (mNetworkPrint_Job == null)
                            mNetworkPrint_Job = new NetworkPrint_Job(mContext, handler_list_job);
                        // The waiting dialog shows a working Cancel button. Pressing it starts the
                        // confirm flow in handler_activity, while the job keeps running.
                        displayWaitingDialog(true);
                        mNetworkPrint_Job.do_UpdateHistory(mDeviceList);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /*
    #################################################
                    Result Function
    #################################################
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A non-OK result is only logged here. Each case decides on its own what it does with a
        // cancelled result.
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "onActivityResult() requestCode = " + requestCode, Model_GlobalVariable.INFO);
        if (resultCode !=  Activity.RESULT_OK) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "onActivityResult() != Activity.RESULT_OK", Model_GlobalVariable.INFO);
        }

        switch (requestCode) {
            case DEF_ACTIVITY_RESULT_CODE_DEVICESETTINGS:
                if (resultCode ==  Activity.RESULT_OK) {
                    // Activity_DeviceSettings returns the history id it edited. A missing extra
                    // gives -1, which the check below rejects.
                    int db_id = intent.getIntExtra("DEVICESETTINGS_ID",-1);
                    Model_Device dev;
                    Model_History history = new Model_History(mContext);
                    history.db_open();
                    dev = history.db_getEntryByID(db_id);
                    // The entry is applied only when the lookup found it and the id is
                    // non-negative. Either way the adapter is told to redraw so the current
                    // selection shows.
                    if (dev != null && db_id >= 0) {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Load parameter from history id = " + String.valueOf(db_id), Model_GlobalVariable.INFO);
                        Model_GlobalVariable.SetCurrentPrintSetting(mContext, dev);
                    } else {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Load history("+ String.valueOf(db_id)+") fail !", Model_GlobalVariable.ERROR);
                    }
                    history.db_close();
                    mDeviceRecyclerAdapter.updateList();
                }
                break;
            // DEF_FRAGMENT_REQUEST_JOB_QRCODE must match the request code that IntentIntegrator uses
            // for initiateScan(), or the scan result is never handled here.
            case DEF_FRAGMENT_REQUEST_JOB_QRCODE:
                // parseActivityResult returns null when the request code is not the integrator's.
                // A non-null result with null contents means the scan ended without data, for
                // example when the user backed out.
                IntentResult scanningResult = IntentIntegrator.parseActivityResult( requestCode, resultCode, intent);
                if (scanningResult != null) {
                    if (scanningResult.getContents() != null) {
                        String scanContent = scanningResult.getContents();
                        if (scanContent != null && !scanContent.equals("")) {
                            Model_GlobalVariable.LOG(ACTIVITY_TAG, "QR Scan content: " + scanContent, Model_GlobalVariable.INFO);
                            // pass to Activity_SelectPrinter_AddManual
                            do {
                                // The do/while(false) works as a block that can be left early: the
                                // first format that matches starts manual entry and breaks out.
                                // Only when neither format matches does control reach the error
                                // dialog.
                                String QRContent;
                                // The IP form is tried first, so content that fits the IP pattern
                                // is never treated as a hostname. The matched text still has its
                                // braces and key, so it is handed to get_IP before being passed
                                // on.
                                QRContent = do_CheckKMQRCodeFormat(scanContent, true); // check IP
                                if (QRContent != null) {
                                    String QRIP = Model_GlobalVariable.get_IP(QRContent);
                                    Intent intent_manual = new Intent();
                                    intent_manual.setClass(mContext, Activity_SelectPrinter_AddManual.class);
                                    intent_manual.putExtra("BUNDLE_QR_RESULT", QRIP);
                                    startActivity(intent_manual);
                                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Check QR Code is IP content !", Model_GlobalVariable.INFO);
                                    break;
                                }
                                // Hostname form, for example {"host":"printer-1.local"}.
                                // get_Hostname strips the wrapper before the value goes to
                                // Activity_SelectPrinter_AddManual under BUNDLE_QR_RESULT.
                                QRContent = do_CheckKMQRCodeFormat(scanContent, false); // check Hostname
                                if (QRContent != null) {
                                    String QRHostname = get_Hostname(QRContent);
                                    Intent intent_manual = new Intent();
                                    intent_manual.setClass(mContext, Activity_SelectPrinter_AddManual.class);
                                    intent_manual.putExtra("BUNDLE_QR_RESULT", QRHostname);
                                    startActivity(intent_manual);
                                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Check QR Code is Hostname content !", Model_GlobalVariable.INFO);
                                    break;
                                }
                                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Retrieve content from QR Code fail !", Model_GlobalVariable.INFO);
                                display_ErrorQRCodeDialog(mContext);

                            } while (false);
                        } else {
                            Model_GlobalVariable.LOG(ACTIVITY_TAG, "scanContent is invalid !", Model_GlobalVariable.ERROR);
                            display_ErrorQRCodeDialog(mContext);
                        }
                    } else {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "scanningResult = null ! (Maybe user cancel QRCode job)", Model_GlobalVariable.ERROR);
                    }
                } else {
                    // With no parsed result the superclass gets the event and the user sees the QR
                    // error dialog.
                    super.onActivityResult(requestCode, resultCode, intent);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "QRCode Scan Error !", Model_GlobalVariable.ERROR);
                    display_ErrorQRCodeDialog(mContext);
                }
                break;
            default:
                break;
        }
    }
    /* Extracts the hostname from a {"host":"..."} QR code content */
    public String get_Hostname(String str_hostname){
        // Returns null unless the input holds both the opening {"host":" marker and a closing "}
        // marker. The offsets come from byte positions used as character positions; these line up
        // for the ASCII-only strings that the hostname pattern lets through.
        String str_result = null;
        String str_check_start = "{\"host\":\"";
        String str_check_end = "\"}";
        if (str_hostname != null && str_hostname.length() >= 1 && str_hostname.contains(str_check_start) && str_hostname.contains(str_check_end)){
            byte[] byte_str_hostname = str_hostname.getBytes();
            int start_index = byte_indexOf(byte_str_hostname, str_check_start.getBytes());
            int end_index = byte_indexOf(byte_str_hostname, str_check_end.getBytes());
            // Example: for {"host":"printer-1.local"} the start marker is at 0 and is 9 characters
            // long. The first "} is at 24, so substring(9, 24) gives printer-1.local. The first "}
            // found is used as the end.
            str_result = str_hostname.substring(start_index + str_check_start.length(), end_index);
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "get_Hostname("+str_hostname+") = "+str_result, Model_GlobalVariable.ERROR);
        }
        return str_result;
    }
    /**
     * Naive search for the first position where the whole smaller array occurs, trying each start
     * and comparing byte by byte. It returns -1 when there is no match or when the smaller array
     * is longer. An empty smaller array matches at 0.
     */
    public int byte_indexOf(byte[] outerArray, byte[] smallerArray) {
        // The bound length - smallerLength + 1 stops i + j from reading past the end of
        // outerArray. For lengths 5 and 2, i runs from 0 to 3.
        for (int i = 0; i < outerArray.length - smallerArray.length+1; ++i) {
            boolean found = true;
            for (int j = 0; j < smallerArray.length; ++j) {
                if (outerArray[i+j] != smallerArray[j]) {
                    found = false;
                    break;
                }
            }
            if (found) return i;
        }
        return -1;
    }


    /*
    #################################################
                    Support Function
    #################################################
    */
    private void do_RefreshHistory(List<Model_Device> dev_list){
        // Writes each device from the refresh result back to the database on one open connection.
        // The caller then reloads the list from the database, not from the job's list.
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_RefreshHistoryList() for history!", Model_GlobalVariable.INFO);
        Model_History recent_history = new Model_History(mContext);
        recent_history.db_open();
        for (int i = 0; i < dev_list.size(); i++) {
            recent_history.db_UpdateEntry(dev_list.get(i));
        }
        recent_history.db_close();
    }
    /**
     * Loads history of type mDiscoveryType and shows either the list or the empty label. It also
     * keeps the applied print setting in step with the list: a null or empty list clears it, and
     * otherwise a setting that points at a device no longer present moves to the first entry.
     */
    private void do_RefreshHistoryList(){
        RecyclerView mRecyclerView;
        // get History Data (type 2: scanner)
        if (mDiscoveryType == 2)
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_RefreshHistoryList() for Scanner history!", Model_GlobalVariable.INFO);
        else
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_RefreshHistoryList() for Printer history!", Model_GlobalVariable.INFO);
        Model_History recent_history = new Model_History(mContext);
        recent_history.db_open();
        // The database connection stays open through adapter setup and the default check, and is
        // closed at the end of the method.
        mDeviceList = recent_history.db_getByType(mDiscoveryType);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_device_history_list);

        // A null list, meaning the lookup failed, is handled exactly like an empty one.
        if (mDeviceList == null){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Get History List fail !!", Model_GlobalVariable.ERROR);
            mRecyclerView.setVisibility(View.GONE);
            mTextView_EmptyInstrument.setVisibility(View.VISIBLE);
            Model_GlobalVariable.ClearCurrentPrintSetting(mContext);
        } else if (mDeviceList.size() <= 0){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Get History List but no entry", Model_GlobalVariable.ERROR);
            mRecyclerView.setVisibility(View.GONE);
            mTextView_EmptyInstrument.setVisibility(View.VISIBLE);
            Model_GlobalVariable.ClearCurrentPrintSetting(mContext);
        } else {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Get " + String.valueOf(mDeviceList.size()) +" entry from history list." ,Model_GlobalVariable.INFO);
            // A fresh adapter is built on each load, so state held by the previous adapter, such
            // as delete mode or checks, does not carry over.
            mDeviceRecyclerAdapter = new Adapter_DeviceRecyclerAdapter(mContext, mDeviceList);
            mDeviceRecyclerAdapter.setOnItemInnerClickListener(this);
            mDeviceRecyclerAdapter.setOnLongClick(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(mDeviceRecyclerAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
            mTextView_EmptyInstrument.setVisibility(View.GONE);
            String default_ip = Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_IP", null);
            if ( default_ip != null) {
                boolean isFind = false;
                for (int i = 0; i < mDeviceList.size(); i++){
                    if (mDeviceList.get(i).getIP().equals(default_ip)){
                        isFind = true;
                        break;
                    }
                }
                if (isFind){
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Keep default setting for ip: " + default_ip, Model_GlobalVariable.INFO);
                } else {
                    Model_GlobalVariable.SetCurrentPrintSetting(mContext, mDeviceRecyclerAdapter.getItem(0));
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Auto assign 1st item to default setting.", Model_GlobalVariable.INFO);
                }
            } else {
                Model_GlobalVariable.SetCurrentPrintSetting(mContext, mDeviceRecyclerAdapter.getItem(0));
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Auto assign 1st item to default setting.", Model_GlobalVariable.INFO);
            }
        }
        recent_history.db_close();
    }


    /**
     * Check whether the QR code content is in IP or Hostname format
     */
    private String do_CheckKMQRCodeFormat(String QRCodeString, boolean isIPFormat){
        // Returns the whole input string when it fits the chosen format exactly, or null when it
        // is empty, null or does not match. Callers still have to strip the {"ip":"…"} or
        // {"host":"…"} wrapper.
        String matched = null;
        if (QRCodeString == null || QRCodeString.equals("")){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_CheckKMQRCodeFormat(): empty content ...", Model_GlobalVariable.ERROR);
        } else {
            Pattern pattern;
            if (isIPFormat){
                /* IP: {"ip":"0~255.0~255.0~255.0~255"}*/
                pattern = Pattern.compile( "^(\\{\"ip\":\")(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])(\"\\})$");
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_CheckKMQRCodeFormat(IP): " + QRCodeString, Model_GlobalVariable.INFO);
            } else {
                /* Hostname: {"host":"word"} */
                pattern = Pattern.compile( "^(\\{\"host\":\")([a-z0-9-]+([.a-z0-9-]+)*)(\"\\})$") ;
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_CheckKMQRCodeFormat(Hostname): " + QRCodeString, Model_GlobalVariable.INFO);
            }

            Matcher matcher = pattern.matcher(QRCodeString);
            // Both patterns are anchored with ^ and $, so find() succeeds only on a whole-string
            // match, and group() then equals the input.
            if (matcher.find()) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_CheckKMQRCodeFormat()-> matcher.group() : " + matcher.group(), Model_GlobalVariable.INFO);
                matched = matcher.group();
            } else {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_CheckKMQRCodeFormat(): leave without match !", Model_GlobalVariable.ERROR);
            }
        }
        return matched;
    }

    /*
    #################################################
                    QRCode Camera
    #################################################
    */
    public void showCameraPreview(){
        // Scanning opens straight away when the camera permission is held. Otherwise the answer
        // comes back later through onRequestPermissionsResult, which opens the scanner there.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // CAMERA permission has been granted, preview can be displayed
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "CAMERA permission already granted.", Model_GlobalVariable.INFO);
            do_OpenQRCodeCamera();
        } else {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "CAMERA permission need asking user.", Model_GlobalVariable.ERROR);
            // CAMERA permission is not granted
            requestCameraPermission();
        }
    }
    /**
     * Both branches request the same single permission with DEF_PERMISSION_REQUEST_CAMERA; they
     * differ only in the log text. No rationale UI is shown first.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Open system dialog to require CAMERA permission.", Model_GlobalVariable.ERROR);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    DEF_PERMISSION_REQUEST_CAMERA);
        } else {
            // Camera permission has not been granted yet. Request it directly.
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Can't open CAMERA. 1. Maybe No permmision. 2. Maybe other APP is using.", Model_GlobalVariable.ERROR);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    DEF_PERMISSION_REQUEST_CAMERA);
        }
    }
    /**
     * Only the camera request code is handled; other codes fall through and do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case DEF_PERMISSION_REQUEST_CAMERA: {
                // Exactly one permission is requested, so one granted entry is required. An empty
                // result array, as when the request is interrupted, counts as denied and shows the
                // no-permission dialog.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "onRequestPermissionsResult(DEF_PERMISSION_REQUEST_CAMERA): permission granted !!", Model_GlobalVariable.ERROR);
                    // permission was granted.
                    do_OpenQRCodeCamera();
                } else {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "onRequestPermissionsResult(DEF_PERMISSION_REQUEST_CAMERA): permission denied !!", Model_GlobalVariable.ERROR);
                    // permission denied.
                    display_NoPrmissionQRCodeDialog(mContext);
                }
                return;
            }
        }
    }
    private void do_OpenQRCodeCamera(){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "do_OpenCamera()", Model_GlobalVariable.INFO);
        // A new integrator is made on each scan. Its result arrives in onActivityResult under the
        // integrator's request code.
        mScanIntegrator = new IntentIntegrator(this);
        mScanIntegrator.setPrompt(" "); // blank scan prompt
        mScanIntegrator.initiateScan();
    }

    /*
    #################################################
                    RecyclerViewItemClick Callback for Adapter_DeviceRecyclerAdapter
    #################################################
    */
    @Override
    public void setOnClickImageButtonInfo(int position, int dev_history_id) {
        // 1. get Printer from List
        // 2. send printer to last setting page
        // 3. Set this setting to default if user presses OK button.
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Printer Info :"
                + mDeviceRecyclerAdapter.getItem(position).getIP()
                + ", position = " + String.valueOf(position) + ", dev_history_id = " + String.valueOf(dev_history_id), Model_GlobalVariable.INFO);
        // Opens the settings screen for this history id and waits for its result. onActivityResult
        // then applies the returned entry and redraws the list.
        Intent intent_info = new Intent();
        intent_info.setClass(mContext, Activity_DeviceSettings.class);
        intent_info.putExtra("BUNDLE_DEVICE_INDEX", dev_history_id);
        startActivityForResult(intent_info, DEF_ACTIVITY_RESULT_CODE_DEVICESETTINGS);
    }
    /**
     * Selecting a row loads that history entry by id and applies it as the current print setting.
     * The redraw then reflects the new selection. An id with no entry is only logged.
     */
    @Override
    public void setOnClickItem(int position, int dev_history_id) {
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Select Printer :"
                + mDeviceRecyclerAdapter.getItem(position).getIP()
                + ", position = " + String.valueOf(position) + ", dev_history_id = " + String.valueOf(dev_history_id), Model_GlobalVariable.INFO);

        Model_Device dev;
        Model_History history = new Model_History(mContext);
        history.db_open();
        dev = history.db_getEntryByID(dev_history_id);
        if (dev == null) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Load history(" + String.valueOf(dev_history_id) + ") fail !", Model_GlobalVariable.ERROR);
        } else {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Load parameter from history id = " + String.valueOf(dev_history_id), Model_GlobalVariable.INFO);
            Model_GlobalVariable.SetCurrentPrintSetting(mContext, dev);
        }
        history.db_close();
        mDeviceRecyclerAdapter.updateList();
    }
    private void do_SaveDeviceToDefaultSetting(Model_Device dev){

    }

    /*
    #################################################
                    Dialogs and Handlers
    #################################################
    */

    // Handler for processDialog
    public final int DEF_ACTIVITY_MSG_CHECK_CANCEL = 1;
    /**
     * msg.what codes for handler_activity only, the cancel flow. They are separate from the
     * NetworkPrint_Job codes read by handler_list_job.
     */
    public final int DEF_ACTIVITY_MSG_CANCEL_REFRESH = 2;
    public final int DEF_ACTIVITY_MSG_CANCEL_REFRESH_CANCEL = 3;

    /**
     * Shown after the job confirms cancellation. The first %@ in the string resource is replaced
     * with the localized "update" word.
     */
    public void display_CancelUpdateDoneDialog(){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "display_CancelUpdateDoneDialog()", Model_GlobalVariable.INFO);
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(R.layout.activity_select_printer_cancel_update_done);
        dialog.setCancelable(false);
        dialog.show();
        // set text
        TextView status_message = (TextView) dialog.findViewById(R.id.status_message_text);
        String message = mContext.getResources().getString(R.string.str_process_dialog_cancel_done);
        String ReplaceString = mContext.getResources().getString(R.string.str_update);
        status_message.setText(message.replaceFirst("%@", ReplaceString));
        // 'OK' button
        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Lists the names of devices reported offline after a refresh. Example: names A and B give the
     * failure message, a blank line, then " A" and " B" on their own lines.
     */
    public void display_UnableUpdatePrinterDialog(List<String> printer_list){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "display_UnableUpdatePrinterDialog()", Model_GlobalVariable.INFO);
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(R.layout.activity_select_printer_unable_update);
        dialog.setCancelable(false);
        dialog.show();
        // set text
        TextView status_message = (TextView) dialog.findViewById(R.id.status_message_text);
        String message = mContext.getResources().getString(R.string.str_selectprinter_update_fail);
        StringBuilder sb = new StringBuilder(message);
        sb.append("\n\n");
        for (int i = 0; i < printer_list.size(); i++){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Unable Update Printer : " + printer_list.get(i), Model_GlobalVariable.INFO);
            sb.append(" " + printer_list.get(i) + "\n");
        }
        status_message.setText(sb.toString());
        // 'OK' button
        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Shown when no refreshed device came back with status "offline".
     */
    public void display_UpdateAllPrinterDoneDialog(){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "display_UpdateAllPrinterDoneDialog()", Model_GlobalVariable.INFO);
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(R.layout.activity_select_printer_update_all_success);
        dialog.setCancelable(false);
        dialog.show();
        // 'OK' button
        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * The Context is a parameter, but the only callers pass the activity itself. Like the other
     * notice dialogs it cannot be dismissed by back or an outside touch, only by OK.
     */
    public void display_ErrorQRCodeDialog(Context cx){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "display_PrinterAddOKDialog()", Model_GlobalVariable.INFO);
        final Dialog dialog = new Dialog(cx, R.style.dialog);
        dialog.setContentView(R.layout.dialog_discover_error_qr_content);
        dialog.setCancelable(false);
        dialog.show();
        // 'OK' button
        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Shown when the camera permission request is not granted.
     */
    public void display_NoPrmissionQRCodeDialog(Context cx){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "display_NoPrmissionQRCodeDialog()", Model_GlobalVariable.INFO);
        final Dialog dialog = new Dialog(cx, R.style.dialog);
        dialog.setContentView(R.layout.dialog_discover_error_qr_permission);
        dialog.setCancelable(false);
        dialog.show();
        // 'OK' button
        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Also clears the keep-screen-on flag that both dialog builders set. It does nothing when no
     * dialog has been created yet.
     */
    private void closeWaitingDialog(){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "closeWaitingDialog()", Model_GlobalVariable.INFO);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            Model_GlobalVariable.clearKeepScreenOn(mContext);
        }
    }
    /**
     * Creates a new dialog and overwrites mProgressDialog, so the caller must close the previous
     * dialog first, as the handler cases do.
     */
    private void displayWaitingDialog(boolean isDisplayCancel){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "displayWaitingDialog()", Model_GlobalVariable.INFO);
        mProgressDialog = new ProgressDialog(mContext, R.style.dialog);
        mProgressDialog.show();
        // The custom layout is set after show() because ProgressDialog installs its own layout
        // when first shown, which would replace a layout set earlier.
        mProgressDialog.setContentView(R.layout.dialog_processdialog);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // 'Cancel' button
        Button mCancelButton = (Button) mProgressDialog.findViewById(R.id.cancel_button);
        Model_GlobalVariable.setKeepScreenOn(mContext);
        // With isDisplayCancel false, used after the cancel is confirmed, the button is blanked
        // and disabled, so its listener never fires.
        if (isDisplayCancel == false){
            mCancelButton.setText("");
            mCancelButton.setEnabled(false);
        }
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Cancel Button !",Model_GlobalVariable.INFO);
                // Only posts a message. The switch to the confirm dialog happens in
                // handler_activity.
                handler_activity.sendEmptyMessage(DEF_ACTIVITY_MSG_CHECK_CANCEL);
            }
        });

    }
    /**
     * Asks whether to stop the running refresh while the job keeps going. OK confirms the cancel;
     * Cancel goes back to the waiting dialog.
     */
    private void displayCancelDialog(){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "displayCancelDialog()", Model_GlobalVariable.INFO);
        mProgressDialog = new ProgressDialog(mContext, R.style.dialog);
        mProgressDialog.show();
        mProgressDialog.setContentView(R.layout.dialog_printing_cancel);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // 'OK' button
        Button mOKButton = (Button) mProgressDialog.findViewById(R.id.ok_button);
        TextView status_message = (TextView) mProgressDialog.findViewById(R.id.status_message_text);
        String message = mContext.getResources().getString(R.string.str_process_dialog_cancel_message);
        String ReplaceString = mContext.getResources().getString(R.string.str_update);
        status_message.setText(message.replaceFirst("%@", ReplaceString));
        Model_GlobalVariable.setKeepScreenOn(mContext);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click OK Button !", Model_GlobalVariable.INFO);
                handler_activity.sendEmptyMessage(DEF_ACTIVITY_MSG_CANCEL_REFRESH);
            }
        });
        // 'Cancel' button
        Button mCancelButton = (Button) mProgressDialog.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProgressDialog != null)
                    handler_activity.sendEmptyMessage(DEF_ACTIVITY_MSG_CANCEL_REFRESH_CANCEL);
            }
        });
    }
    /**
     * Both Handlers are built on the thread that creates the activity, so their messages run on
     * the UI thread and can show or dismiss dialogs. handler_activity moves between three states:
     * the waiting dialog with Cancel, the confirm dialog, and the waiting dialog with Cancel
     * disabled while the job stops.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_activity = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handler_activity Message(" + String.valueOf(msg.what)+ ")" , Model_GlobalVariable.INFO);
            switch (msg.what){
                // Check cancel refresh
                case DEF_ACTIVITY_MSG_CHECK_CANCEL:
                    // The waiting dialog is swapped for the confirm dialog.
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Check cancel refresh !", Model_GlobalVariable.INFO);
                    closeWaitingDialog();
                    displayCancelDialog();
                    break;
                // Confirm cancel
                case DEF_ACTIVITY_MSG_CANCEL_REFRESH:
                    // With no job there is nothing to cancel, so the confirm dialog stays on
                    // screen.
                    if (mNetworkPrint_Job != null) {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Cancel refresh !", Model_GlobalVariable.INFO);
                        closeWaitingDialog();
                        // The waiting dialog with Cancel disabled stays until the job sends
                        // DEF_NPMSG_UPDATEHISTORY_CANCEL to handler_list_job.
                        displayWaitingDialog(false);
                        mNetworkPrint_Job.do_CancelUpdateHistory();
                    } else {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Cancel refresh Fail!", Model_GlobalVariable.ERROR);
                    }
                    break;
                // Cancel cancel refresh
                case DEF_ACTIVITY_MSG_CANCEL_REFRESH_CANCEL:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Cancel (Check cancel) !", Model_GlobalVariable.INFO);
                    // Back to the normal waiting dialog, with a working Cancel button.
                    closeWaitingDialog();
                    displayWaitingDialog(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the NetworkPrint_Job results. Only the update-finished case changes data; the
     * others just close the waiting dialog, and the cancel case also shows a notice.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_list_job = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handler_list_job Message(" + String.valueOf(msg.what)+ ")" , Model_GlobalVariable.INFO);
            switch (msg.what){
                case NetworkPrint_Job.DEF_NPMSG_UPDATEHISTORY_FINISH: // Update OK
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Update list OK !", Model_GlobalVariable.INFO);
                    // The job's result replaces mDeviceList, is written to the database, and is
                    // then reloaded from the database by do_RefreshHistoryList. The offline check
                    // below reads the reloaded list.
                    mDeviceList = mNetworkPrint_Job.get_UpdateHistoryResult();
                    do_RefreshHistory(mDeviceList);
                    do_RefreshHistoryList();
                    closeWaitingDialog();
                    List<String> mFailUpdateList = new ArrayList<>();
                    // A device counts as failed when its status string is exactly "offline". Its
                    // device name goes on the failure list.
                    for (int i = 0; i < mDeviceList.size(); i++){
                        if (mDeviceList.get(i).getStatus().equals("offline"))
                            mFailUpdateList.add(mDeviceList.get(i).getDeviceName());
                    }
                    if (mFailUpdateList.size() > 0){
                        display_UnableUpdatePrinterDialog(mFailUpdateList);
                    }else{
                        display_UpdateAllPrinterDoneDialog();
                    }
                    break;
                case NetworkPrint_Job.DEF_NPMSG_UPDATEHISTORY_CANCEL: // Cancel update OK
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Cancel updating list OK !", Model_GlobalVariable.INFO);
                    closeWaitingDialog();
                    display_CancelUpdateDoneDialog();
                    break;

                // Discovery messages only close the waiting dialog. No list update follows from
                // them here.
                case NetworkPrint_Job.DEF_NPMSG_DISCOVERY_FINISH: // Discovery OK
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Discover OK !", Model_GlobalVariable.INFO);
                    closeWaitingDialog();
                    break;
                case NetworkPrint_Job.DEF_NPMSG_DISCOVERY_ERROR: // Discovery Fail
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Discover fail !", Model_GlobalVariable.ERROR);
                    closeWaitingDialog();
                    break;
                default:
                    break;
            }
        }
    };
    /*
    #################################################
                    Long Click
    #################################################
    */
    private List<Integer> mCheckIDList;
    /**
     * A long press redraws the adapter and switches the toolbar to delete mode. Returning true
     * marks the press as handled.
     */
    @Override
    public boolean onItemLongClick(int position) {
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "onItemLongClick : "+String.valueOf(position),Model_GlobalVariable.INFO);
        mDeviceRecyclerAdapter.updateList();
        // change to delete interface
        change_Toolbar();
        return true;
    }

    /*
    #################################################
                    SNMP Community
    #################################################
    */
    private void displayInputCommunityDialog(final Context context){
        // Edits the SNMP community stored under SNMP_COMMUNITY. The field starts with the saved
        // value, or "public" when none is stored.
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Display Input Community Dialog." ,Model_GlobalVariable.INFO);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_input_community);
        dialog.setCancelable(false);
        dialog.show();

        final EditText InputCommunityEditText = (EditText) dialog.findViewById(R.id.dialog_input_community_value);
        String community = Model_GlobalVariable.Read_String_spEditor(mContext, "SNMP_COMMUNITY", "public");
        InputCommunityEditText.setText(community);

        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click OK Button !", Model_GlobalVariable.INFO);
                if (dialog != null){
                    String community = InputCommunityEditText.getText().toString();
                    // Accepts only a non-empty value with no '#'. Example: "private" is saved and
                    // shown on the settings row, while "" or "a#b" opens the error dialog instead.
                    if (community != null && !community.equals("") && !community.contains("#")){
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Update community = "+community, Model_GlobalVariable.INFO);
                        Model_GlobalVariable.Write_String_spEditor(context, "SNMP_COMMUNITY", community);
                        mTextView_Community.setText(community);
                    } else {
                        displayInputCommunityError(context);
                    }
                    // This dialog closes after OK whether the value was saved or not. The error
                    // dialog takes over for bad input.
                    dialog.dismiss();
                }
            }
        });
        Button mCancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Cancel Button !", Model_GlobalVariable.INFO);
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }
    /**
     * Its OK button reopens the input dialog, so bad input loops back to editing until a valid
     * value is saved or the user cancels.
     */
    public void displayInputCommunityError(final Context context){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "display Input Community Error dialog !", Model_GlobalVariable.ERROR);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_input_community_error);
        dialog.setCancelable(false);
        dialog.show();

        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null){
                    dialog.dismiss();
                    // display SNMP Community Dialog
                    displayInputCommunityDialog(mContext);
                }
            }
        });

    }
}
