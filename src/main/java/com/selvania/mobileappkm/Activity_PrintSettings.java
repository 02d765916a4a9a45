/*
 * Shows print settings for the selected network printer, restores each option from stored
 * settings, saves changes as the user edits them, and runs the print job with its progress and
 * cancel dialogs. onResume builds the views and asks the printer for its status; the answer
 * arrives at handler_manual_job, which turns the Print row on or off. Tapping Print checks the
 * account and password values, then hands off to PrintJob together with handler1, which reacts to
 * the dialog and job message codes that reach it. On MESSAGEBOX_PRINT_JOB the output file goes out
 * through a NetworkPrint_Job whose finish or error message lands in handler_KM. The two static
 * dialog fields are state shared by all three handlers and onResume.
 */
package com.selvania.mobileappkm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.NetworkPrint.NetworkPrint_Job;

import java.io.File;

public class Activity_PrintSettings extends AppCompatActivity {
    /**
     * Log tag taken from the runtime class name, so it reads "Activity_PrintSettings" unless a
     * subclass runs this code.
     */
    private final String ACTIVITY_TAG = this.getClass().getSimpleName();   
    private LinearLayout PageRangeLinearLayout;
    private ImageView PageRangeUnderLine;
    private LinearLayout DepartmentNameLinearLayout;
    private ImageView DepartmentNameUnderLine;
    private ToggleButton PageRangeToggleButton;
    private LinearLayout PrinterLinearLayout;
    private LinearLayout PasswordLinearLayout;
    private ImageView PasswordUnderLine;
    private TextView OutputMethodTv;
    private ImageView PrinterImageView;
    private ToggleButton AccountTrackToggleButton;
    /**
     * The four edit fields stay package-visible and are compared by identity in dispatchTouchEvent
     * to decide which value to save when focus leaves them.
     */
    EditText DepartmentEditText;
    EditText FromPageEditText;
    EditText ToPageEditText;
    EditText PasswordEditText;
    private Context mContext;
    /**
     * Two separate jobs: mNetworkPrint_Job only queries printer status and reports to
     * handler_manual_job, while mNP_Job sends print data and reports to whatever handler it was
     * created with.
     */
    private NetworkPrint_Job mNetworkPrint_Job, mNP_Job;

    /**
     * Static, so a progress or cancel dialog outlives this instance; onResume skips view setup
     * while either field is non-null, which is why every path that closes a dialog also sets its
     * field back to null.
     */
    private static ProgressDialog PrintingDialog = null;
    private static Dialog CancelDialog = null;

    @SuppressLint("HandlerLeak")
    private Handler handler_KM = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handler_KM Message(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);	
            switch (msg.what){
                // Both outcomes tear down whichever dialog is showing before showing the result,
                // then null the static fields so the next Print tap and the next onResume start
                // from a clean state.
                case NetworkPrint_Job.DEF_NPMSG_PRINTJOB_FINISH:     //Print job finished
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "DEF_NPMSG_PRINTJOB_FINISH !", Model_GlobalVariable.INFO);
                    PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
                    PrintJob.ClosePrintCancelDialog(CancelDialog);
                    PrintJob.DisplayJobComplete(mContext);
                    CancelDialog = null;
                    PrintingDialog = null;
                    break;

                case NetworkPrint_Job.DEF_NPMSG_PRINTJOB_ERROR:    //Print job error
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "DEF_NPMSG_PRINTJOB_ERROR !", Model_GlobalVariable.ERROR);
                    PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
                    PrintJob.ClosePrintCancelDialog(CancelDialog);
                    PrintJob.DisplayPrintErrorDialog(mContext);
                    CancelDialog = null;
                    PrintingDialog = null;
                    break;
            }
        }
    };

    /**
     * Lazily builds mNP_Job on the first call only, so handler_caller matters just that once;
     * later calls reuse the job and its original handler even if a different handler is passed.
     */
    public void StartKMPrintJob(Context cx, Handler handler_caller, File send_file){
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Start KM Print Job !!", Model_GlobalVariable.INFO);
        if (mNP_Job == null){
            mNP_Job = new NetworkPrint_Job(cx, handler_caller);
        }

        // The target address is the value stored under "APPLY_DEVICE_IP"; null or an empty string
        // counts as having no printer selected.
        String Print_Device_IP = Model_GlobalVariable.Read_String_spEditor(cx, "APPLY_DEVICE_IP", null);
        if ((Print_Device_IP == null) || (Print_Device_IP.equals(""))){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Print_Device_IP is invalid !" + Print_Device_IP, Model_GlobalVariable.ERROR);
            // Dialogs are closed through mContext rather than cx, so this error path works against
            // this activity's windows whatever context the caller passed.
            PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
            PrintJob.ClosePrintCancelDialog(CancelDialog);
            PrintJob.DisplayPrintErrorDialog(mContext);
            PrintingDialog = null;
            CancelDialog = null;
        }else{
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Print_Device_IP = " + Print_Device_IP, Model_GlobalVariable.INFO);
            // The file is checked again here even though handler1 already checked it, so direct
            // callers also get the error dialog instead of a failed send.
            if (!send_file.exists()){
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "send_file is not exist !", Model_GlobalVariable.ERROR);
                PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
                PrintJob.ClosePrintCancelDialog(CancelDialog);
                PrintJob.DisplayPrintErrorDialog(mContext);
                PrintingDialog = null;
                CancelDialog = null;
            }else{
                // A false return from startPrint is only logged; the dialogs stay open and nothing
                // else is reset on this path.
                if (!mNP_Job.startPrint(Model_GlobalVariable.get_IP(Print_Device_IP), send_file)){
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Start Printing fail !!!", Model_GlobalVariable.INFO);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler1 = new Handler(){
        public void handleMessage(Message msg) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handleMessage(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);	
            switch (msg.what) {
                // Re-reads the stored status instead of trusting the message, so an ENABLE message
                // still leaves the row disabled when the status is anything other than "online",
                // including when nothing is stored, since the default is "offline".
                case Model_GlobalVariable.MESSAGEBOX_PRINTING_ENABLE_ITEM:   //Apply device online
                    if (Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "offline").
                            equals("online")){
                        PrinterImageView.setImageResource(R.drawable.i_printer_online);
                        EnableorDisableItem(true);
                    }else{
                        PrinterImageView.setImageResource(R.drawable.i_printer_offline);
                        EnableorDisableItem(false);
                    }
                    break;

                case Model_GlobalVariable.MESSAGEBOX_PRINTING_DISABLE_ITEM:   //Apply device offline
                    EnableorDisableItem(false);
                    break;

                case Model_GlobalVariable.MESSAGEBOX_PRINT_JOB:   //Send the output file
                    // The path of the prepared output file is read from the value stored under
                    // "OutputFile"; a path that does not exist closes both dialogs and shows the
                    // print error instead of starting a job.
                    String OutputFile = Model_GlobalVariable.Read_String_spEditor(mContext, "OutputFile", null);
                    File OutputPrnFile = new File(OutputFile);
                    if (!OutputPrnFile.exists()){
                        PrintJob.ClosePrintCancelDialog(CancelDialog);
                        CancelDialog = null;
                        PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
                        PrintingDialog = null;
                        PrintJob.DisplayPrintErrorDialog(mContext);
                    } else {
                        // Passing handler_KM routes the job's finish or error message to that
                        // handler rather than back here.
                        StartKMPrintJob(mContext, handler_KM, OutputPrnFile);
                    }
                    break;

                // Swaps the progress dialog for the cancel dialog; the existing Dialog is reused
                // if one is still held, and handler1 is passed so the user's answer comes back as
                // one of the two RESULT codes below.
                case Model_GlobalVariable.MESSAGEBOX_PRINTING_CANCEL:   //Show the cancel dialog
                    PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
                    PrintingDialog = null;
                    if (CancelDialog == null){
                        CancelDialog =  new Dialog(mContext, R.style.dialog);
                    }
                    PrintJob.DisplayPrintCancelDialog(mContext, CancelDialog, handler1);
                    break;

                // The user chose to keep printing: the cancel dialog goes away and the progress
                // dialog is rebuilt if needed and shown with true.
                case Model_GlobalVariable.MESSAGEBOX_PRINTING_CANCEL_RESULT_CANCEL:   //Continue printing
                    PrintJob.ClosePrintCancelDialog(CancelDialog);
                    CancelDialog = null;
                    if (PrintingDialog == null){
                        PrintingDialog = new ProgressDialog(mContext, R.style.dialog);
                    }
                    PrintJob.DisplayPrintWarningDialog(mContext, PrintingDialog, true, handler1);
                    break;

                case Model_GlobalVariable.MESSAGEBOX_PRINTING_CANCEL_RESULT_OK:   //Cancel the job
                    // The flag is written before the dialogs change, so the cancel request is
                    // already recorded by the time the progress dialog reappears (shown with
                    // false).
                    Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Cancel Job Flag", true);
                    PrintJob.ClosePrintCancelDialog(CancelDialog);
                    CancelDialog = null;
                    if (PrintingDialog == null){
                        PrintingDialog = new ProgressDialog(mContext, R.style.dialog);
                    }
                    PrintJob.DisplayPrintWarningDialog(mContext, PrintingDialog, false, handler1);
                    break;
            }
        };
    };
      
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout and context are set here; view binding and the printer check live in
		// onResume so they repeat each time the screen returns, for example after choosing another
		// printer.
		setContentView(R.layout.activity_printsettings);
        mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped while a print or cancel dialog is up, so returning to the screen mid-job does
		// not rebind views or start another status query.
		if ((PrintingDialog == null) && (CancelDialog == null)){
	        initToolbar();
	        initItem();
	        // Starts the status query after initToolbar and initItem, because its reply handler
	        // touches PrinterImageView and the Print row that those methods set up.
	        check_device_alive(Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_IP", null));		    
		}
	}
	
	private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_print_settings_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Back arrow simply finishes the activity; settings are already saved as they change, so
        // nothing extra is written here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "exit !", Model_GlobalVariable.INFO);
                finish();
            }
        });
	    
        PrinterImageView = (ImageView) findViewById(R.id.print_settings_Printer_ImageView);	
        // Shows the last known status right away, before the live query in check_device_alive
        // replies.
        if (Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "offline").
                equals("online")){
            PrinterImageView.setImageResource(R.drawable.i_printer_online);
            // Posted rather than applied directly, so handler1 runs after onResume returns and
            // re-reads the status itself.
            handler1.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINTING_ENABLE_ITEM);
        }else{
            PrinterImageView.setImageResource(R.drawable.i_printer_offline);
            handler1.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINTING_DISABLE_ITEM);
        }
	}
	
	private void initItem(){
        PrinterLinearLayout = (LinearLayout) findViewById(R.id.print_settings_Printer_Ly);
        PrinterLinearLayout.setOnClickListener(LinearLayout_listenerControl);

        LinearLayout PrintLinearLayout = (LinearLayout) findViewById(R.id.printsettings_print_Ly);
        PrintLinearLayout.setOnClickListener(LinearLayout_listenerControl);

        LinearLayout InputTrayLinearLayout = (LinearLayout) findViewById(R.id.printsettings_intput_tray_Ly);
        InputTrayLinearLayout.setOnClickListener(LinearLayout_listenerControl);

        LinearLayout CopiesLinearLayout = (LinearLayout) findViewById(R.id.printsettings_copies_Ly);
        TextView CopiesValueTv = (TextView) findViewById(R.id.printsettings_copies_value);
        CopiesLinearLayout.setOnClickListener(LinearLayout_listenerControl);
        // Copies shows the value stored under "KM Copies", with 1 when nothing is stored.
        CopiesValueTv.setText(String.valueOf(Model_GlobalVariable.Read_Int_spEditor(mContext, "KM Copies", 1)));


        AccountTrackToggleButton = (ToggleButton) findViewById(R.id.printsettings_account_track_toggle_button);
        DepartmentNameLinearLayout = (LinearLayout) findViewById(R.id.printsettings_department_name_Ly);
        DepartmentEditText = (EditText) findViewById(R.id.printsettings_department_name_EditText);
        DepartmentNameUnderLine = (ImageView) findViewById(R.id.printsettings_department_name_underline);
        AccountTrackToggleButton.setOnClickListener(ToggleButton_listenerControl);
        // The toggle, and with it the department row, is restored from "KM Account Track Option";
        // the stored department value is only loaded into the field when the option is on.
        AccountTrackToggleButton.setChecked(Model_GlobalVariable.Read_Bool_spEditor(mContext, "KM Account Track Option", false));
        if (AccountTrackToggleButton.isChecked()){
            DepartmentNameLinearLayout.setVisibility(View.VISIBLE);
            DepartmentNameUnderLine.setVisibility(View.VISIBLE);
            DepartmentEditText.setText(Model_GlobalVariable.Read_String_spEditor(mContext, "KM Account Track Value", ""));
        }else{
            DepartmentNameLinearLayout.setVisibility(View.GONE);
            DepartmentNameUnderLine.setVisibility(View.GONE);
        }

        LinearLayout PrintTypeLinearLayout = (LinearLayout) findViewById(R.id.printsettings_printtype_Ly);
        PrintTypeLinearLayout.setOnClickListener(LinearLayout_listenerControl);
        TextView PrintTypeValueTv = (TextView) findViewById(R.id.printsettings_printtype_value_Tv);
        // Any stored value other than Print_Type_One_Side, and only that one constant counts as
        // one-sided, is shown as two-sided.
        if (Model_GlobalVariable.Read_Int_spEditor(mContext, "KM Print Type Value", Model_GlobalVariable.g().Print_Type_One_Side) == Model_GlobalVariable.g().Print_Type_One_Side){
            PrintTypeValueTv.setText(mContext.getResources().getString(R.string.str_details_one_sided));
        }else
            PrintTypeValueTv.setText(mContext.getResources().getString(R.string.str_details_two_sided));

        // Runs before the page fields are filled, so the start and end values read below are the
        // ones that call leaves stored.
        Model_GlobalVariable.Verify_Page_Range(mContext);
        PageRangeLinearLayout = (LinearLayout) findViewById(R.id.printsettings_page_range_Ly);
        PageRangeUnderLine = (ImageView) findViewById(R.id.printsettings_page_range_underline);
        FromPageEditText = (EditText) findViewById(R.id.printsettings_from_page_edittext);
        ToPageEditText = (EditText) findViewById(R.id.printsettings_to_page_edittext);
        PageRangeToggleButton = (ToggleButton) findViewById(R.id.printsettings_page_range_toggle_button);
        PageRangeToggleButton.setOnClickListener(ToggleButton_listenerControl);
        PageRangeToggleButton.setChecked(Model_GlobalVariable.Read_Bool_spEditor(mContext, "KM Page Range Option", false));
        if (PageRangeToggleButton.isChecked()){
            PageRangeLinearLayout.setVisibility(View.VISIBLE);
            PageRangeUnderLine.setVisibility(View.VISIBLE);
            // Both page fields fall back to "1" when no value is stored, giving a range of 1 to 1.
            FromPageEditText.setText(Model_GlobalVariable.Read_String_spEditor(mContext, "KM Page Range Start Value", "1"));
            ToPageEditText.setText(Model_GlobalVariable.Read_String_spEditor(mContext, "KM Page Range End Value", "1"));
            PageRangeToggleButton.setChecked(true);
        }else{
            PageRangeLinearLayout.setVisibility(View.GONE);
            PageRangeUnderLine.setVisibility(View.GONE);
        }

        //Output method
        LinearLayout OutputMethodLinearLayout = (LinearLayout) findViewById(R.id.printsettings_output_method_Ly);
        PasswordLinearLayout = (LinearLayout) findViewById(R.id.printsettings_password_Ly);
        PasswordUnderLine = (ImageView) findViewById(R.id.printsettings_password_underline);
        PasswordEditText = (EditText) findViewById(R.id.printsettings_password_EditText);
        OutputMethodTv = (TextView) findViewById(R.id.printsettings_output_method_value);
        OutputMethodLinearLayout.setOnClickListener(LinearLayout_listenerControl);
        // The secure print option decides both the output method label and whether the password
        // row is visible; the stored password is put back into its field only in the secure case.
        if (Model_GlobalVariable.Read_Bool_spEditor(mContext, "KM Secure Print Option", false)){
            String Pw = Model_GlobalVariable.Read_String_spEditor(mContext, "KM Secure Print Value", "");
            PasswordLinearLayout.setVisibility(View.VISIBLE);
            PasswordUnderLine.setVisibility(View.VISIBLE);
            PasswordEditText.setText(Pw);
            OutputMethodTv.setText(mContext.getResources().getString(R.string.str_print_settings_output_method_secure_print));
        } else {
            PasswordLinearLayout.setVisibility(View.GONE);
            PasswordUnderLine.setVisibility(View.GONE);
            OutputMethodTv.setText(mContext.getResources().getString(R.string.str_print_settings_output_method_print));
        }

        ToggleButton SortToggleButton = (ToggleButton) findViewById(R.id.printsettings_sort_toggle_button);
        SortToggleButton.setOnClickListener(ToggleButton_listenerControl);
        // Sort has no dependent row; its toggle just mirrors the value stored under "KM Sort
        // Option".
        SortToggleButton.setChecked(Model_GlobalVariable.Read_Bool_spEditor(mContext, "KM Sort Option", false));
	}
	
    /**
     * Shared click handler for every clickable row, dispatched on the row's view id.
     */
    private View.OnClickListener LinearLayout_listenerControl = new View.OnClickListener(){
        public void onClick(View v){
            LinearLayout Ly = (LinearLayout)v;
            switch (Ly.getId()){
                case R.id.print_settings_Printer_Ly:    //Printer
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Printer !", Model_GlobalVariable.INFO);
                    Intent intent_sel_printer = new Intent();
                    intent_sel_printer.setClass(mContext, Activity_SelectPrinter.class);
                    startActivity(intent_sel_printer);
                    break;

                case R.id.printsettings_print_Ly:   //Print
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Print !", Model_GlobalVariable.INFO);
                    // Validation uses the stored values, not the edit fields; text still being
                    // typed is saved by dispatchTouchEvent when the touch lands outside the field.
                    boolean Account_opt = Model_GlobalVariable.Read_Bool_spEditor(mContext, "KM Account Track Option", false);
                    String Account_value = Model_GlobalVariable.Read_String_spEditor(mContext, "KM Account Track Value", "");
                    boolean Password_opt = Model_GlobalVariable.Read_Bool_spEditor(mContext, "KM Secure Print Option", false);
                    String Password_value = Model_GlobalVariable.Read_String_spEditor(mContext, "KM Secure Print Value", "");
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Account option = " + String.valueOf(Account_opt), Model_GlobalVariable.INFO);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Account value = " + Account_value, Model_GlobalVariable.INFO);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Password option = " + String.valueOf(Password_opt), Model_GlobalVariable.INFO);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Password value length = " + Password_value.length(), Model_GlobalVariable.INFO);


                    // Rejects an account value unless it has exactly 3 characters and is not
                    // "000", and a password unless it has exactly 4 characters. For example,
                    // account "012" with password "1234" passes, while "12", "000" or password
                    // "123" fail. A check applies only when its option is on.
                    if (((Account_opt == true) && ((Account_value.length() != 3) || Account_value.equals("000")))|| ((Password_opt == true) && (Password_value.length() !=4))){
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Account or Password Error !!", Model_GlobalVariable.ERROR);
                        PrintJob.DisplayErrorMessageDialog(mContext, mContext.getResources().getString(R.string.str_err_invalid_id_password));
                        // Nulls both static dialog fields on the error path so the next tap
                        // creates a fresh progress dialog.
                        PrintingDialog = null;
                        CancelDialog = null;
                    }else{
                        // Reuses a progress dialog already held in the static field, otherwise
                        // creates one, then passes it and handler1 to PrintJob to carry the job
                        // forward.
                        if (PrintingDialog == null){
                            PrintingDialog = new ProgressDialog(mContext, R.style.dialog);
                        }
                        PrintJob.StartPrintJob(mContext, PrintingDialog, handler1);
                    }
                    break;

                // Input tray is only logged; tapping it changes no setting.
                case R.id.printsettings_intput_tray_Ly: //Input Tray
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Input Tray !", Model_GlobalVariable.INFO);
                    break;

                case R.id.printsettings_copies_Ly:  //Copies
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Copies !", Model_GlobalVariable.INFO);
                    // The copies value view is looked up again here because initItem keeps it only
                    // as a local variable.
                    TextView CopiesValueTv = (TextView) findViewById(R.id.printsettings_copies_value);
                    PrintJob.DisplayCopiesDialog(mContext, CopiesValueTv);
                    break;

                case R.id.printsettings_printtype_Ly:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Print Type !", Model_GlobalVariable.INFO);
                    TextView PrintTypeValueTv = (TextView) findViewById(R.id.printsettings_printtype_value_Tv);
                    PrintJob.DisplayPrintTypeDialog(mContext, PrintTypeValueTv);
                    break;

                case R.id.printsettings_output_method_Ly:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Output Method !", Model_GlobalVariable.INFO);
                    // Gets the password row, its underline, the password field and the label, so
                    // the dialog can show or hide the password input when the output method
                    // changes.
                    PrintJob.DisplayOutputMethodDialog(mContext, PasswordLinearLayout, PasswordUnderLine, PasswordEditText, OutputMethodTv);
                    break;
            }
        }
    };

    /**
     * Shared handler for the three toggles. The clicked button has already flipped its state when
     * this runs, so isChecked() gives the new value.
     */
    private View.OnClickListener ToggleButton_listenerControl = new View.OnClickListener(){
        public void onClick(View v){
            ToggleButton Tb = (ToggleButton)v;
            switch (Tb.getId()){
                case R.id.printsettings_account_track_toggle_button:    //Account Track ToggleButton
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Account Track !", Model_GlobalVariable.INFO);
                    if(Tb.isChecked()){
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "ToggleButton " + "True !", Model_GlobalVariable.INFO);
                        DepartmentNameLinearLayout.setVisibility(View.VISIBLE);
                        DepartmentNameUnderLine.setVisibility(View.VISIBLE);
                        // Turning the option on fills the field from the stored value and writes
                        // it back unchanged; turning it off keeps the stored value, so re-enabling
                        // brings it back.
                        DepartmentEditText.setText(Model_GlobalVariable.Read_String_spEditor(mContext, "KM Account Track Value", ""));
                        Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Account Track Option", true);
                        Model_GlobalVariable.Write_String_spEditor(mContext, "KM Account Track Value", DepartmentEditText.getText().toString());
                    }else{
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "ToggleButton " + "False !", Model_GlobalVariable.INFO);
                        Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Account Track Option", false);
                        DepartmentNameLinearLayout.setVisibility(View.GONE);
                        DepartmentNameUnderLine.setVisibility(View.GONE);
                    }
                    break;

                case R.id.printsettings_page_range_toggle_button:   //Page Range ToggleButton
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Specify Page Range !", Model_GlobalVariable.INFO);
                    // The option is saved before the rows are shown or hidden, so it follows the
                    // toggle even if the page fields hold nothing yet.
                    Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Page Range Option", Tb.isChecked());
                    if(Tb.isChecked()){
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "ToggleButton " + "True !", Model_GlobalVariable.INFO);
                        PageRangeLinearLayout.setVisibility(View.VISIBLE);
                        PageRangeUnderLine.setVisibility(View.VISIBLE);
                        FromPageEditText.setText(Model_GlobalVariable.Read_String_spEditor(mContext, "KM Page Range Start Value", "1"));
                        ToPageEditText.setText(Model_GlobalVariable.Read_String_spEditor(mContext, "KM Page Range End Value", "1"));
                    }else{
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "ToggleButton " + "False !", Model_GlobalVariable.INFO);
                        PageRangeLinearLayout.setVisibility(View.GONE);
                        PageRangeUnderLine.setVisibility(View.GONE);
                    }
                    break;

                case R.id.printsettings_sort_toggle_button:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Sort !", Model_GlobalVariable.INFO);
                    if(Tb.isChecked()){
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "ToggleButton " + "True !", Model_GlobalVariable.INFO);
                        Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Sort Option", true);
                    }else{
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "ToggleButton " + "False !", Model_GlobalVariable.INFO);
                        Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Sort Option", false);
                    }
                    break;
            }
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            //Save the edited value and hide the keyboard when touching outside an edit field
            if ((v == DepartmentEditText) || (v == FromPageEditText) || (v == ToPageEditText) || (v == PasswordEditText)){
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (v == DepartmentEditText){
                    imm.hideSoftInputFromWindow(DepartmentEditText.getWindowToken(), 0);
                    // Editing the department field also turns account tracking on, both in the
                    // stored option and on the toggle.
                    Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Account Track Option", true);
                    Model_GlobalVariable.Write_String_spEditor(mContext, "KM Account Track Value", DepartmentEditText.getText().toString());
                    AccountTrackToggleButton.setChecked(true);
                }else if (v == FromPageEditText){
                    imm.hideSoftInputFromWindow(FromPageEditText.getWindowToken(), 0);
                    // Both page edits go through ToSetPageRange with the two fields together, so a
                    // change to either end is handled as one range.
                    Model_GlobalVariable.ToSetPageRange(mContext, FromPageEditText, ToPageEditText);
                    Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Page Range Option", true);
                    PageRangeToggleButton.setChecked(true);
                }else if (v == ToPageEditText){
                    imm.hideSoftInputFromWindow(ToPageEditText.getWindowToken(), 0);
                    Model_GlobalVariable.ToSetPageRange(mContext, FromPageEditText, ToPageEditText);
                    Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Page Range Option", true);
                    PageRangeToggleButton.setChecked(true);
                }else if(v == PasswordEditText){
                    imm.hideSoftInputFromWindow(PasswordEditText.getWindowToken(), 0);
                    // Leaving the password field switches secure print on and stores the typed
                    // text as the password; the row is made visible to match.
                    Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Secure Print Option", true);
                    Model_GlobalVariable.Write_String_spEditor(mContext, "KM Secure Print Value", PasswordEditText.getText().toString());
                    PasswordLinearLayout.setVisibility(View.VISIBLE);
                    PasswordUnderLine.setVisibility(View.VISIBLE);
                }

                // Focus is cleared from all four fields and handed to the printer row, so the same
                // field does not stay focused and trigger another save on the next touch.
                DepartmentEditText.clearFocus();
                FromPageEditText.clearFocus();
                ToPageEditText.clearFocus();
                PasswordEditText.clearFocus();
                PrinterLinearLayout.requestFocus();
            }
            // The touch is still delivered normally, so tapping a row or toggle while leaving a
            // field works in the same gesture.
            ret = super.dispatchTouchEvent(ev);
        }else if (getWindow().superDispatchTouchEvent(ev)) {
            ret = true;
        }else{
            ret = onTouchEvent(ev);
        }
        return ret;

    }


    /**
     * Only the Print row changes: when offline it is both disabled and not clickable and gets a
     * different fixed background colour. The row is looked up by id on each call.
     */
    private void EnableorDisableItem(boolean IsOnline) {
    	LinearLayout PrintLinearLayout  = (LinearLayout) findViewById(R.id.printsettings_print_Ly);
  
        PrintLinearLayout.setEnabled(IsOnline);
        PrintLinearLayout.setClickable(IsOnline);

        if (IsOnline){
            PrintLinearLayout.setBackgroundColor(Color.parseColor("#1A75A2"));
        } else {
           PrintLinearLayout.setBackgroundColor(Color.parseColor("#555555"));
        }

    }

    /**
     * With no stored address this only logs, so the Print row keeps whatever state initToolbar
     * gave it.
     */
    private void check_device_alive(String ip){
        if ((ip == null) || (ip.equals(""))){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "check_device_alive(): The target IP is null !", Model_GlobalVariable.ERROR);
        }else{
            // The status job is created once with handler_manual_job and reused on each resume.
            if (mNetworkPrint_Job == null){
                mNetworkPrint_Job = new NetworkPrint_Job(mContext, handler_manual_job);
            }
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "check_device_alive(): " + ip, Model_GlobalVariable.INFO);
            mNetworkPrint_Job.do_GetPrinterInfo(ip);
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler handler_manual_job = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handleMessage(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);
            switch (msg.what){
                case NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_FINISH:     //Printer info received
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GETPRINTERELEMENT FINISH ... !", Model_GlobalVariable.INFO);
                    Model_Device mDev = mNetworkPrint_Job.get_PrinterInfo();
                    // The device record from the reply is passed to setEntryUpdate before the
                    // status string is checked, so the stored entry takes the reported status.
                    Model_GlobalVariable.setEntryUpdate(mContext, mDev);
                    // Only the exact status "online" enables printing; any other string is treated
                    // as offline.
                    if (mDev.getStatus().equals("online")){
                        EnableorDisableItem(true);
                        PrinterImageView.setImageResource(R.drawable.i_printer_online);
                        Model_GlobalVariable.Write_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "online");
                    }else{
                        EnableorDisableItem(false);
                        PrinterImageView.setImageResource(R.drawable.i_printer_offline);
                        Model_GlobalVariable.Write_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "offline");
                    }
                    break;

                case NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_ERROR:     //Printer info request failed
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GETPRINTERELEMENT ERROR ... !", Model_GlobalVariable.ERROR);
                    // A failed query is treated as offline: the row is disabled, the icon switched
                    // and the stored status updated the same way as an offline reply.
                    EnableorDisableItem(false);
                    PrinterImageView.setImageResource(R.drawable.i_printer_offline);
                    Model_GlobalVariable.Write_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "offline");
                    String device_ip = Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_IP", null);
                    // The history entry for the current address is marked offline too, so any view
                    // that reads it shows the same state; with no matching entry this only logs.
                    Model_Device history_entry = Model_GlobalVariable.getPrinterInHistoryListByIP(mContext, device_ip);
                    if (history_entry != null) {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Set \"" + history_entry.getIP() + "\" offline in DB", Model_GlobalVariable.ERROR);
                        history_entry.setStatus("offline");
                        Model_GlobalVariable.setEntryUpdate(mContext, history_entry);
                    } else {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "NO \"" + device_ip + "\" entry in DB, something is unexpectedly wrong !", Model_GlobalVariable.ERROR);
                    }
                    break;
            }
        }
    };


}
