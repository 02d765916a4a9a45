/*
 * Serves as the app's home screen: it shows three main tiles and a side drawer whose entries open
 * other activities, and it hands a JPEG or PDF shared from another app to the print path. onCreate
 * runs once per launch: it stores two print preferences and, if the launching Intent carries a
 * usable URI, turns it into a File and passes it to PrintFile. Each onResume rebuilds the toolbar,
 * drawer and tile listeners, shows the printer as offline, then asks NetworkPrint_Job to query the
 * saved printer IP. The job reports back through handler_manual_job, which sets the printer icon
 * and writes the online or offline status to preferences and the printer history.
 */
package com.selvania.mobileappkm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.NetworkPrint.NetworkPrint_Job;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    private final String ACTIVITY_TAG = this.getClass().getSimpleName();

    /**
     * Set in onCreate; the click listener, the handler and every preference call use it, so none
     * of them may run before onCreate.
     */
    private Context             mContext;

    private Toolbar toolbar;
    private DrawerLayout        mDrawerLayout;
    private ActionBarDrawerToggle       mActionBarDrawerToggle;

    /**
     * Toolbar printer icon; initToolbar resets it to offline and handler_manual_job later switches
     * it from the result of the network query.
     */
    private ImageView                   PrinterImageView;

    /**
     * Created lazily by check_device_alive and then kept for the life of this activity, so later
     * resumes reuse the same job and the handler reads its result from it.
     */
    private NetworkPrint_Job            mNetworkPrint_Job;

    /**
     * One listener shared by the three main tiles and all five drawer rows, told apart by view id.
     * Each registered view is a LinearLayout, which the cast below relies on.
     */
    private View.OnClickListener listenerControl = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            LinearLayout Ly = (LinearLayout) v;

            // When storage permission is missing for a tile that needs it, the permission request
            // is shown and this click does nothing more, so the user has to tap the tile again
            // after granting.
            if(To_Get_Permissions(Ly.getId())){
                // The drawer is closed before any new activity starts, so it is already shut when
                // the user comes back here.
                mDrawerLayout.closeDrawer(Gravity.START);
                switch(Ly.getId()){
                    case R.id.Main_Image_Ly:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Images !", Model_GlobalVariable.INFO);

                        Intent intent_images = new Intent();
                        intent_images.setClass(mContext, Activity_Images.class);
                        startActivity(intent_images);

                        break;

                    case R.id.Main_Printer_Ly: //Select Printer
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Printer !", Model_GlobalVariable.INFO);

                        Intent intent_sel_printer = new Intent();
                        intent_sel_printer.setClass(mContext, Activity_SelectPrinter.class);
                        startActivity(intent_sel_printer);

                        break;

                    case R.id.Main_Stored_Document_Ly:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Stored Documents !", Model_GlobalVariable.INFO);

                        Intent intent_stored_doc = new Intent();
                        intent_stored_doc.setClass(mContext, Activity_StoredDocuments.class);
                        startActivity(intent_stored_doc);

                        break;

                    // This drawer row only logs; it starts no activity.
                    case R.id.draw_print_Ly:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Print !", Model_GlobalVariable.INFO);

                        break;

                    // Opens the same screen as the Main_Printer_Ly tile above.
                    case R.id.draw_select_and_add_printer_Ly: //Select Printer
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Select and Add Printer !", Model_GlobalVariable.INFO);

                        Intent intent_drawer_sel_printer = new Intent();
                        intent_drawer_sel_printer.setClass(mContext, Activity_SelectPrinter.class);
                        startActivity(intent_drawer_sel_printer);

                        break;

                    case R.id.draw_help_Ly:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Help !", Model_GlobalVariable.INFO);

                        Intent intent_help = new Intent();
                        intent_help.setClass(mContext, Activity_Help.class);
                        startActivity(intent_help);

                        break;

                    case R.id.draw_info_Ly:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Info !", Model_GlobalVariable.INFO);

                        Intent intent_info = new Intent();
                        intent_info.setClass(mContext, Activity_About.class);
                        startActivity(intent_info);

                        break;

                    case R.id.draw_settings_Ly:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Settings !", Model_GlobalVariable.INFO);

                        Intent intent_settings = new Intent();
                        intent_settings.setClass(mContext, Activity_Settings.class);
                        startActivity(intent_settings);

                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = MainActivity.this;

        //Add two KEY for this project
        Model_GlobalVariable.Write_Int_spEditor(mContext, "Print Resolution", Model_GlobalVariable.g().DPI_300_ITEM);
        // Both keys are written without any check on every onCreate, so each launch overwrites
        // whatever values were stored before.
        Model_GlobalVariable.Write_Int_spEditor(mContext, "Bypass PDF", 1);

        /********** Get the Intent from APPS ***********/
        Uri uri_input = null;
        // Passed to the URI-to-File conversion so it can treat the input as a PDF; it stays false
        // for JPEG input.
        boolean isPDFtype = false;
        Intent intent = getIntent();

        if(intent != null) {
            String intent_action = intent.getAction();
            String intent_type = intent.getType();

            // A view request carries its URI in getData(), while ACTION_SEND below carries it in
            // EXTRA_STREAM. Only types starting with image/jpeg or application/pdf set a URI; any
            // other type, such as image/png, leaves uri_input null and nothing is printed.
            if (Intent.ACTION_VIEW.equals(intent_action) && (intent_type != null)) {

                if (intent_type.startsWith("image/jpeg")) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GET Intent from other APP with ACTION_VIEW type: image/jpeg", Model_GlobalVariable.ERROR);
                    uri_input = intent.getData();

                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "uri path: " + ((uri_input == null) ? null : uri_input.getPath()), Model_GlobalVariable.ERROR);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "uri : " + uri_input, Model_GlobalVariable.ERROR);
                }

                // This is a separate if rather than an else, but a type cannot start with both
                // prefixes, so at most one of the two branches runs.
                if (intent_type.startsWith("application/pdf")) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GET Intent from other APP with ACTION_VIEW type: application/pdf", Model_GlobalVariable.ERROR);
                    uri_input = intent.getData();
                    isPDFtype = true;

                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "uri path: " + ((uri_input == null) ? null : uri_input.getPath()), Model_GlobalVariable.ERROR);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "uri : " + uri_input, Model_GlobalVariable.ERROR);
                }

            } else if (Intent.ACTION_SEND.equals(intent_action) && intent_type != null) {
                if (intent_type.startsWith("image/jpeg")) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GET Intent from other APP with ACTION_SEND type: image/jpeg", Model_GlobalVariable.ERROR);
                    uri_input = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "uri path: " + ((uri_input == null) ? null : uri_input.getPath()), Model_GlobalVariable.ERROR);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "uri : " + uri_input, Model_GlobalVariable.ERROR);
                }
                if (intent_type.startsWith("application/pdf")) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GET Intent from other APP with ACTION_SEND type: application/pdf", Model_GlobalVariable.ERROR);
                    uri_input = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    isPDFtype = true;

                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "uri path: " + ((uri_input == null) ? null : uri_input.getPath()), Model_GlobalVariable.ERROR);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "uri : " + uri_input, Model_GlobalVariable.ERROR);

                }
            } else if (Intent.ACTION_PICK.equals(intent_action)) {
                // These three actions are only logged and leave uri_input null, so no file is
                // printed for them.
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "GET Intent from other APP with ACTION_PICK type: ", Model_GlobalVariable.ERROR);
            } else if (Intent.ACTION_EDIT.equals(intent_action)) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "GET Intent from other APP with ACTION_EDIT type: ", Model_GlobalVariable.ERROR);
            } else if(Intent.ACTION_SEND_MULTIPLE.equals(intent_action)){
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "GET Intent from other APP with SEND_MULTIPLE type: ", Model_GlobalVariable.ERROR);
            }

            // Reached only for a JPEG or PDF with a non-null URI. A missing data field or
            // EXTRA_STREAM leaves this null and skips printing.
            if (uri_input != null) {

                //Translate the input to file and prepare for printing
                File inpit_file = Model_GlobalVariable.g().Get_FILE_from_URI_for_rx_intent(mContext, uri_input, isPDFtype);
                // Printing starts during onCreate, before the activity is visible; the false flag
                // is passed unchanged to PrintFile.
                PrintFile.toPrintFile(mContext, inpit_file, false);
            }
        }
        /**************************************************/
    }

    @Override
    protected void onResume() {
        // The views and listeners are set up here rather than in onCreate, so they are rebuilt and
        // rebound each time the activity returns to the front.
        super.onResume();

        /*** Reset the file select flag ***/
        Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Check File Select Flag", false);

        /*** To Set ToolBar ***/
        initToolbar();

        /*** To Set ListView ***/
        init_listview();

        /*** To Set Screen UI ***/
        init_screen();

        // The icon was just reset to offline by initToolbar. It changes only when
        // handler_manual_job receives the query result, and it stays offline if no IP has been
        // saved.
        check_device_alive(Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_IP", null));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the drawer is rebuilt because its width depends on the screen width, which changes
        // on rotation.
        super.onConfigurationChanged(newConfig);

        /*** To Set ListView ***/
        init_listview();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean Ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never closes this activity normally. It moves the task to the background and
            // then ends the whole process, so no statements after these calls run and Ret is not
            // returned on this path.
            this.moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);

        } else {
            Ret = super.onKeyDown(keyCode, event);
        }
        return Ret;
    }

    private void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.tb_main_toolbar);
        setSupportActionBar(toolbar);
        // Clears the title so only the toolbar's own layout content shows.
        getSupportActionBar().setTitle("");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this,
                                                            mDrawerLayout,
                                                            toolbar,
                                                            R.string.str_toolbar_open,  /* "open drawer" description for accessibility */
                                                            R.string.str_toolbar_close  /* "close drawer" description for accessibility */
                                                            );

        //To implement the synchronization of drawerToggle and DrawLayout, Do next...
        mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        // The default drawer icon is replaced by the app's menu image, so the toggle no longer
        // opens the drawer by itself; the navigation click listener below opens and closes it by
        // hand.
        mActionBarDrawerToggle.setHomeAsUpIndicator(R.mipmap.t_menu);
        mActionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDrawerVisible is also true while the drawer is sliding, so a tap during the
                // animation closes it.
                if(mDrawerLayout.isDrawerVisible(Gravity.START)){
                    mDrawerLayout.closeDrawer(Gravity.START);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "onDrawerClosed !", Model_GlobalVariable.INFO);
                }else{
                    mDrawerLayout.openDrawer(Gravity.START);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "onDrawerOpened !", Model_GlobalVariable.INFO);
                }
            }
        });
        // Updates the toggle's indicator to match the drawer's current state.
        mActionBarDrawerToggle.syncState();
        /*******************/

        LinearLayout PrinterLinearLayout = (LinearLayout) findViewById(R.id.Main_Printer_Ly);
        PrinterLinearLayout.setOnClickListener(listenerControl);

        PrinterImageView = (ImageView) findViewById(R.id.Main_Printer_ImageView);
        // The offline icon is the starting state on every resume until the printer query reports
        // back.
        PrinterImageView.setImageResource(R.drawable.i_printer_offline);
    }

    private void init_screen(){
        LinearLayout ImageLinearLayout = (LinearLayout) findViewById(R.id.Main_Image_Ly);
        LinearLayout StoredDocumentLinearLayout = (LinearLayout) findViewById(R.id.Main_Stored_Document_Ly);

        ImageLinearLayout.setOnClickListener(listenerControl);
        StoredDocumentLinearLayout.setOnClickListener(listenerControl);
    }

    private void init_listview(){
        int StatusBarHeight = 0;
        // The status bar height is looked up by resource name; if the platform has no such
        // resource the id is 0 and the height stays 0. The value is only logged below and does not
        // affect the layout.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            StatusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Status Bar Height: " + StatusBarHeight, Model_GlobalVariable.INFO);

        // calculate the menu width
        int Screen_Width = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Screen_Width = displayMetrics.widthPixels;

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Monitor Width: " + Screen_Width, Model_GlobalVariable.INFO);
        LinearLayout DrawLinearLayout = (LinearLayout) findViewById(R.id.main_side_menu);

        // The drawer fills the screen except for a 56dp strip on the right. For example, a
        // 1080px-wide screen at density 3.0 gives 56 × 3 = 168px, so the drawer is 1080 − 168 =
        // 912px wide.
        int RightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, mContext.getResources().getDisplayMetrics());
        // The layout params are changed in place without calling setLayoutParams; the new width is
        // used on the next layout pass.
        DrawLinearLayout.getLayoutParams().width = Screen_Width - RightMargin;

        /*** ListView ***/
        LinearLayout DrawPrintLinearLayout = (LinearLayout) findViewById(R.id.draw_print_Ly);
        LinearLayout DrawSelectAndAddPrinterLinearLayout = (LinearLayout) findViewById(R.id.draw_select_and_add_printer_Ly);
        LinearLayout DrawHelpLinearLayout = (LinearLayout) findViewById(R.id.draw_help_Ly);
        LinearLayout DrawInfoLinearLayout = (LinearLayout) findViewById(R.id.draw_info_Ly);
        LinearLayout DrawSettingsLinearLayout = (LinearLayout) findViewById(R.id.draw_settings_Ly);

         /* For Screen Control */
        DrawPrintLinearLayout.setOnClickListener(listenerControl);
        DrawSelectAndAddPrinterLinearLayout.setOnClickListener(listenerControl);
        DrawHelpLinearLayout.setOnClickListener(listenerControl);
        DrawInfoLinearLayout.setOnClickListener(listenerControl);
        DrawSettingsLinearLayout.setOnClickListener(listenerControl);
    }

    /**
     * Returns true when the click may go ahead. Only the Images and Stored Documents tiles need
     * storage access; every other id passes at once.
     */
    private boolean To_Get_Permissions(int id){
        boolean ret = false;
        // Only the read permission is checked, but read and write are both requested below. With
        // read already granted, the write permission is never requested here.
        int hasReadExteralPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);

        if((id == R.id.Main_Image_Ly) || (id == R.id.Main_Stored_Document_Ly)){ // Need the READ/WRITE_EXTERNAL_STORAGE permission for access external SDCARD

            if (hasReadExteralPermission != PackageManager.PERMISSION_GRANTED){
                // The request runs asynchronously and shows the system dialog; ret stays false, so
                // the current click is dropped either way.
                ActivityCompat.requestPermissions(this,
                                                new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
                                                              Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                0  /* request code */);
            } else {
                ret = true;
            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Created with the no-argument Handler constructor while the activity object is being built,
     * so it is bound to the main thread's looper. This lets it change PrinterImageView directly
     * when NetworkPrint_Job posts results.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_manual_job = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handleMessage(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);
            switch(msg.what){
                // The query failed: both the shared preference and the history database entry for
                // the saved IP are marked offline.
                case NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_ERROR:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "GETPRINTERELEMENT ERROR ... !", Model_GlobalVariable.ERROR);
                        PrinterImageView.setImageResource(R.drawable.i_printer_offline);
                        Model_GlobalVariable.Write_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "offline");

                        String device_ip = Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_IP", null);
                        // Looks up the history entry by the IP read from preferences just above;
                        // the IP is read again here rather than taken from the failed job.
                        Model_Device history_entry = Model_GlobalVariable.getPrinterInHistoryListByIP(mContext, device_ip);

                        if(history_entry != null){
                            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Set " + "\"" + history_entry.getIP() + "\"" + " offline in DB", Model_GlobalVariable.ERROR);
                            history_entry.setStatus("offline");
                            Model_GlobalVariable.setEntryUpdate(mContext, history_entry);
                        } else {
                            Model_GlobalVariable.LOG(ACTIVITY_TAG, "NO " + "\"" + device_ip + "\"" + " entry in DB, something is unexpectedly wrong !", Model_GlobalVariable.ERROR);
                        }

                    break;

                // The query finished: the device details the job collected are stored in history
                // first, then its status string decides the icon.
                case NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_FINISH:

                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "GETPRINTERELEMENT FINISH ... !", Model_GlobalVariable.INFO);
                        Model_Device mDev = mNetworkPrint_Job.get_PrinterInfo();
                        Model_GlobalVariable.setEntryUpdate(mContext, mDev);

                        // Only the exact string "online" counts as online; any other status is
                        // shown and stored as offline.
                        if(mDev.getStatus().equals("online")){

                            PrinterImageView.setImageResource(R.drawable.i_printer_online);
                            Model_GlobalVariable.Write_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "online");
                        } else { // offline

                            PrinterImageView.setImageResource(R.drawable.i_printer_offline);
                            Model_GlobalVariable.Write_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "offline");
                        }

                    break;
            }
        }
    };

    private void check_device_alive(String ip){
        // A null or empty IP means no printer has been applied, so no query is sent and the icon
        // stays offline.
        if(ip != null && !ip.equals("")){
            if(mNetworkPrint_Job == null){
                mNetworkPrint_Job = new NetworkPrint_Job(mContext, handler_manual_job);
            }

            Model_GlobalVariable.LOG(ACTIVITY_TAG, "check_device_alive(): "+ip, Model_GlobalVariable.INFO);
            // Sends the query for this IP; the result arrives later as a message to
            // handler_manual_job, not as a return value.
            mNetworkPrint_Job.do_GetPrinterInfo(ip);

        } else {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "check_device_alive(): The target IP is null !", Model_GlobalVariable.ERROR);
        }
    }
}
