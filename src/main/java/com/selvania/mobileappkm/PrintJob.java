/*
 * Runs a print job and shows the dialogs around it: the progress dialog, the cancel, error and
 * completion dialogs, and the print-settings pickers. StartPrintJob stores the caller's Handler
 * and Context in static fields, disables the caller's items, clears the cancel flag, shows the
 * progress dialog and then starts WSAsyncTask. That task builds the print file on a background
 * thread, deletes the output file if the build fails, and always posts MESSAGEBOX_PRINT_JOB to the
 * stored Handler. Each settings dialog reads one shared preference to set its first state, writes
 * the choice back and updates a view the caller passes in. DisplayPrintErrorDialog and
 * DisplayJobComplete send through the stored Handler, so StartPrintJob must have run before either
 * is shown.
 */
package com.selvania.mobileappkm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import java.io.File;

public class PrintJob {
	
	/**
	 * Handler given to the most recent StartPrintJob call; the background task and the error and
	 * completion dialogs post to it. It stays null until StartPrintJob runs, and each new job
	 * replaces it.
	 */
	private static Handler mHandlerCaller;
	
	/**
	 * Context saved by StartPrintJob for the background task, which uses it to build the print
	 * file and to read the "OutputFile" preference.
	 */
	private static Context PrintJobContext;
	
	/**
	 * Start Print Job 
	 * @param context
	 * @param PrintingDialog
	 * @param handler_caller
	 */
	public static void StartPrintJob (final Context context, final ProgressDialog PrintingDialog, final Handler handler_caller) {
		
		final String TAG = "==StartPrintJob==";
		Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
			
		// Both fields are set before the task is started, because WSAsyncTask reads them from its
		// worker thread instead of taking them as parameters.
		mHandlerCaller = handler_caller;
		PrintJobContext = context;
		
		Model_GlobalVariable.LOG (TAG, "Start Print !!", Model_GlobalVariable.INFO);
		// The caller is told to disable its items first; they are turned back on only by
		// MESSAGEBOX_PRINTING_ENABLE_ITEM, sent from the error and completion dialogs.
		handler_caller.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINTING_DISABLE_ITEM);
		
		// The cancel flag is reset to false at the start of every job.
		Model_GlobalVariable.Write_Bool_spEditor(context, "KM Cancel Job Flag", false);
		
		// Init UI
		DisplayPrintWarningDialog (context, PrintingDialog, true, handler_caller);
		
		// Make the print file in the background
		new WSAsyncTask().execute(Model_GlobalVariable.DEF_WSDJOB_PRINT);
		
		Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
		
	} // End StartPrintJob ()
	
	
	
	
	/**
	 * DisplayErrorMessageDialog
	 * @param context
	 * @param message
	 */
	public static void DisplayErrorMessageDialog (final Context context, final String message) {
		
		final String TAG = "==DisplayPrintErrorDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Print Error Dialog.", Model_GlobalVariable.INFO);
		
		// Shows the given text in the printing-failed layout; unlike DisplayPrintErrorDialog,
		// pressing OK only closes it and sends nothing to any Handler.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_printing_failed);
		// Not cancelable, so the back key does not close it and the OK button is the only way out.
		dialog.setCancelable(false);
		dialog.show();
		
		final Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
		TextView mMessage = (TextView) dialog.findViewById(R.id.status_message_text);
		mMessage.setText(message);
		
		mOKButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
	} // End DisplayErrorMessageDialog
	
	
	
	
	
	
	/**
	 * DisplayPrintWarningDialog
	 * @param context
	 * @param PrintingDialog
	 * @param DisplayCancelButton
	 * @param handler1
	 */
	public static void DisplayPrintWarningDialog (final Context context, final ProgressDialog PrintingDialog, boolean DisplayCancelButton, final Handler handler1) {
		
		final String TAG = "==DisplayPrintWarningDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Print Warning dialog.", Model_GlobalVariable.INFO);
		
		// show() is called before setContentView so the dialog's own creation has already run; the
		// later setContentView then replaces its layout with dialog_processdialog, which is where
		// cancel_button is looked up.
		PrintingDialog.show();
		PrintingDialog.setContentView(R.layout.dialog_processdialog);
		PrintingDialog.setIndeterminate(true);
		PrintingDialog.setCancelable(false);
		PrintingDialog.setCanceledOnTouchOutside(false);
		final Button mCancelButton = (Button) PrintingDialog.findViewById(R.id.cancel_button);		
		
		// The screen is kept on while the job runs; ClosePrintWarningDialog clears this, so every
		// path that shows this dialog should end by calling it.
		Model_GlobalVariable.setKeepScreenOn(context);
		
		// With the cancel button hidden this way the listener below is still attached, but a
		// disabled button delivers no clicks.
		if (DisplayCancelButton == false) {
			mCancelButton.setText("");
			mCancelButton.setEnabled(false);
		}
		
		// The cancel button neither dismisses the dialog nor stops the task; it only posts
		// MESSAGEBOX_PRINTING_CANCEL, and the owner of handler1 decides what to do.
		mCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Model_GlobalVariable.LOG (TAG, "Click Cancel Button !", Model_GlobalVariable.INFO);
				
				handler1.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINTING_CANCEL);
				
			}
		});
		
	} // End DisplayPrintWarningDialog
	
	
	
	
	
	/**
	 * ClosePrintWarningDialog
	 * @param context
	 * @param PrintingDialog
	 */
	public static void ClosePrintWarningDialog (final Context context, final ProgressDialog PrintingDialog) {
		
		final String TAG = "==ClosePrintWarningDialog==";
		Model_GlobalVariable.LOG (TAG, "Close Print Warning dialog.", Model_GlobalVariable.INFO);
		
		// The keep-screen-on flag is cleared even when no dialog was passed.
		if (PrintingDialog != null) {
			PrintingDialog.dismiss();
		}
		
		Model_GlobalVariable.clearKeepScreenOn(context);
		
	} // End ClosePrintWarningDialog
	
	
	/**
	 * ClosePrintCancelDialog
	 * @param Canceldialog
	 */
	public static void ClosePrintCancelDialog (final Dialog Canceldialog) {
		
		final String TAG = "==ClosePrintWarningDialog==";
		Model_GlobalVariable.LOG (TAG, "Close Print Warning dialog.", Model_GlobalVariable.INFO);
		
		// Closes a dialog passed to DisplayPrintCancelDialog, whose own buttons never dismiss it.
		if (Canceldialog != null) {
			Canceldialog.dismiss();
		}
		
	} // End ClosePrintCancelDialog
	
	
	
	
	
	/**
	 * Async Task
	 */
	private static class WSAsyncTask extends AsyncTask{
		
		/**
		 * WSAsyncTask does the file building off the main thread and reports only through
		 * mHandlerCaller; it defines no onPostExecute, so the null it returns is never used.
		 */
		String TAG = "==WSAsyncTask==";

    	
		/**
		 * doInBackground
		 */
		@Override
		protected Object doInBackground(Object... params) {
    		
    		// params[0] must be a non-null Integer, since toString() is called on it here and it
    		// is unboxed below.
    		Model_GlobalVariable.LOG (TAG, "params[0]" + params[0].toString(), Model_GlobalVariable.INFO);
    		
    		int jobType = (Integer) params[0];
    		
    		// Any job type other than DEF_WSDJOB_PRINT does nothing and posts no message, leaving
    		// the caller's items disabled.
    		if (jobType == Model_GlobalVariable.DEF_WSDJOB_PRINT) {

    			 
    			// When building the print file fails, the file at the path stored under
    			// "OutputFile" is deleted so no partial file is left behind.
    			if (PrintFile.TIS_Make_Print_File (PrintJobContext) == false) {
    				
    				final String file = Model_GlobalVariable.Read_String_spEditor(PrintJobContext, "OutputFile", null);
    				final File OutputPrnFile = new File(file);
    				
    				if (OutputPrnFile.exists()) {
    					OutputPrnFile.delete();
    				}
    			}
    			
    			// Go To Print Status !! 
    			mHandlerCaller.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINT_JOB);
    		} 

    		return null;
    	}

	} // End WSAsyncTask 	
	
	
    /**
     * DisplayPrint Authentication Dialog
     * @param context
     * @param AccountTrackOption
     */
	public static void DisplayAuthenticationDialog (final Context context, final TextView AccountTrackOption) {
		
		final String TAG = "==DisplayAuthenticationDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Authentication Dialog.", Model_GlobalVariable.INFO);
		
		// Not cancelable: only the OK button closes it, and that button also saves the settings.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_authentication);
		dialog.setCancelable(false);
		dialog.show();
		
		
		final LinearLayout DepartmentNameLinearLayout = (LinearLayout) dialog.findViewById(R.id.dialog_authentication_department_name_Ly);
		final EditText DepartmentNameEditText = (EditText) dialog.findViewById(R.id.dialog_authentication_department_name_EditText);
		// The department field starts hidden and is shown again below only if the stored option is
		// on.
		DepartmentNameLinearLayout.setVisibility(View.GONE);
		DepartmentNameEditText.setVisibility(View.GONE);
			
		final ToggleButton togglebutton = (ToggleButton) dialog.findViewById(R.id.dialog_authentication_toggle_button);
		togglebutton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
			    // Switching the toggle on shows the department field; switching it off hides the
			    // field and closes the soft keyboard, which could still be open for a field that
			    // is now gone.
			    if (togglebutton.isChecked()) {
			    	Model_GlobalVariable.LOG (TAG, "ToggleButton True !", Model_GlobalVariable.INFO);
			    	DepartmentNameLinearLayout.setVisibility(View.VISIBLE);
			    	DepartmentNameEditText.setVisibility(View.VISIBLE);
			    }
			    else {
			    	Model_GlobalVariable.LOG (TAG, "ToggleButton False !", Model_GlobalVariable.INFO);
			    	DepartmentNameLinearLayout.setVisibility(View.GONE);
			    	DepartmentNameEditText.setVisibility(View.GONE);
			    	
			    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow(DepartmentNameEditText.getWindowToken(),0);
			    }
			}
		});
		
		// setChecked from code does not call the OnClickListener, which reacts only to clicks, so
		// the field's visibility is set by hand just below to match the restored state.
		togglebutton.setChecked(Model_GlobalVariable.Read_Bool_spEditor(context, "KM Account Track Option", false));
		// The stored department name is loaded even when the option is off, so it is already
		// filled in if the user switches the toggle on.
		DepartmentNameEditText.setText(Model_GlobalVariable.Read_String_spEditor(context, "KM Account Track Value", ""));
		
		if (togglebutton.isChecked()) {
			DepartmentNameLinearLayout.setVisibility(View.VISIBLE);
	    	DepartmentNameEditText.setVisibility(View.VISIBLE);
		} 
		else {
			DepartmentNameLinearLayout.setVisibility(View.GONE);
	    	DepartmentNameEditText.setVisibility(View.GONE);
		}
		
		
		final Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
		mOKButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Model_GlobalVariable.LOG (TAG, "Click OK Button !", Model_GlobalVariable.INFO);
				
				if (dialog != null) {
							
					// On OK with the toggle on, the option and the typed name are saved and the
					// caller's label shows ON. With it off only the option is cleared, so the old
					// name stays stored for next time.
					if (togglebutton.isChecked()) {
						Model_GlobalVariable.Write_Bool_spEditor(context, "KM Account Track Option", true);
						Model_GlobalVariable.Write_String_spEditor(context, "KM Account Track Value", DepartmentNameEditText.getText().toString());
						AccountTrackOption.setText(context.getResources().getString(R.string.str_ON));
					}
					else {
						Model_GlobalVariable.Write_Bool_spEditor(context, "KM Account Track Option", false);
						AccountTrackOption.setText(context.getResources().getString(R.string.str_OFF));
					}
					dialog.dismiss();
					
				}
			}
		});
		
	} // End DisplayAuthenticationDialog
	
	
	
	
	/**
	 * DisplayPrint TypeDialog
	 * @param context
	 * @param PrintTypeValueTv
	 */
	public static void DisplayPrintTypeDialog (final Context context, final TextView PrintTypeValueTv) {
		
		final String TAG = "==DisplayPrintTypeDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Print Type Dialog.", Model_GlobalVariable.INFO);
		
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_print_type);
		dialog.setCancelable(false);
		dialog.show();
		
		final RadioGroup rgroup = (RadioGroup) dialog.findViewById(R.id.dialog_print_type_radiogroup);
		
		// When nothing is stored yet, one-sided is the default.
		int PrintTypeIndex = Model_GlobalVariable.Read_Int_spEditor(context, "KM Print Type Value", Model_GlobalVariable.g().Print_Type_One_Side);
		
		// Any stored value other than one-sided selects the second radio, so an unexpected value
		// shows up as two-sided.
		if (PrintTypeIndex == Model_GlobalVariable.g().Print_Type_One_Side) {
			// The first selection is made before the listener is attached, so opening the dialog
			// does not save anything or dismiss it.
			rgroup.check(R.id.dialog_print_type_radio_1);
		}
		else {
			rgroup.check(R.id.dialog_print_type_radio_2);
		}
		
		// There is no OK button: picking a radio saves it at once, updates the caller's label and
		// closes the dialog. Tapping the radio that is already checked fires no change, so Cancel
		// is then the only way out.
		rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.dialog_print_type_radio_1:
					Model_GlobalVariable.LOG (TAG, "Radio 1 !", Model_GlobalVariable.INFO);
					if (dialog != null) {
						PrintTypeValueTv.setText(context.getResources().getString(R.string.str_details_one_sided));
						Model_GlobalVariable.Write_Int_spEditor(context, "KM Print Type Value", Model_GlobalVariable.g().Print_Type_One_Side);
						dialog.dismiss();
					}
					break;
				case R.id.dialog_print_type_radio_2:
					Model_GlobalVariable.LOG (TAG, "Radio 2 !", Model_GlobalVariable.INFO);
					if (dialog != null) {
						PrintTypeValueTv.setText(context.getResources().getString(R.string.str_details_two_sided));
						Model_GlobalVariable.Write_Int_spEditor(context, "KM Print Type Value", Model_GlobalVariable.g().Print_Type_Two_Side);
						dialog.dismiss();
					}
					break;
				}
			}
		});
		
		// Cancel closes the dialog and leaves both the stored value and the label unchanged.
		Button mCancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Model_GlobalVariable.LOG (TAG, "Click Cancel Button !", Model_GlobalVariable.INFO);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
	} // End DisplayPrintTypeDialog
	
	
	
	
	/**
	 * DisplayDefaultPaperSizeDialog
	 * @param context
	 * @param DefaultPaperSizeValueTv
	 */
	public static void DisplayDefaultPaperSizeDialog (final Context context, final TextView DefaultPaperSizeValueTv) {
		
		final String TAG = "==DisplayPrintTypeDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Print Type Dialog.", Model_GlobalVariable.INFO);
		
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_default_paper_size);
		dialog.setCancelable(false);
		dialog.show();
		
		final RadioGroup rgroup = (RadioGroup) dialog.findViewById(R.id.dialog_dafault_paper_size_radiogroup);
		
		// A4 is the default when no paper size is stored, and any other stored value selects the
		// second radio, as in DisplayPrintTypeDialog.
		int PaperSizeIndex = Model_GlobalVariable.Read_Int_spEditor(context, "KM Default Paper Size Value", Model_GlobalVariable.g().Default_Paper_Size_A4);
		
		if (PaperSizeIndex == Model_GlobalVariable.g().Default_Paper_Size_A4) {
			rgroup.check(R.id.dialog_default_paper_size_radio_1);
		}
		else {
			rgroup.check(R.id.dialog_default_paper_size_radio_2);
		}
		
		// Choosing a radio saves the size, sets the label to A4 or Letter and dismisses at once;
		// the initial check above came before this listener, so it saves nothing.
		rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.dialog_default_paper_size_radio_1:
					Model_GlobalVariable.LOG (TAG, "Radio 1 !", Model_GlobalVariable.INFO);
					if (dialog != null) {
						DefaultPaperSizeValueTv.setText(context.getResources().getString(R.string.str_settings_a4));
						Model_GlobalVariable.Write_Int_spEditor(context, "KM Default Paper Size Value", Model_GlobalVariable.g().Default_Paper_Size_A4);
						dialog.dismiss();
					}
					break;
				case R.id.dialog_default_paper_size_radio_2:
					Model_GlobalVariable.LOG (TAG, "Radio 2 !", Model_GlobalVariable.INFO);
					if (dialog != null) {
						DefaultPaperSizeValueTv.setText(context.getResources().getString(R.string.str_settings_letter));
						Model_GlobalVariable.Write_Int_spEditor(context, "KM Default Paper Size Value", Model_GlobalVariable.g().Default_Paper_Size_Letter);
						dialog.dismiss();
					}
					break;
				}
			}
		});
		
		Button mCancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Model_GlobalVariable.LOG (TAG, "Click Cancel Button !", Model_GlobalVariable.INFO);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
	} // End DisplayDefaultPaperSizeDialog
	
	
	
	
	/**
	 * DisplayOutputMethodDialog
	 * @param context
	 * @param PwLy
	 * @param PwUnderLine
	 * @param PwValueTv
	 * @param OutputMethodTv
	 */
	public static void DisplayOutputMethodDialog (final Context context, final LinearLayout PwLy, final ImageView PwUnderLine, final EditText PwValueTv, final TextView OutputMethodTv) {
		
		final String TAG = "==DisplayOutputMethodDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Output Method Dialog.", Model_GlobalVariable.INFO);
		
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_output_method);
		dialog.setCancelable(false);
		dialog.show();
		
		final RadioGroup rgroup = (RadioGroup) dialog.findViewById(R.id.dialog_output_method_radiogroup);
		
		// The output method is stored as a boolean: false selects plain print (radio 1) and true
		// selects secure print (radio 2).
		boolean isSecurePrintOn = Model_GlobalVariable.Read_Bool_spEditor(context, "KM Secure Print Option", false);
		
		if (isSecurePrintOn == false) {
			rgroup.check(R.id.dialog_output_method_radio_1);
		}
		else {
			rgroup.check(R.id.dialog_output_method_radio_2);
		}
		
		// Plain print hides the caller's password row and underline; secure print shows them. In
		// both cases the choice is saved and the dialog closes right away.
		rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.dialog_output_method_radio_1:
					Model_GlobalVariable.LOG (TAG, "Radio 1 !", Model_GlobalVariable.INFO);
					if (dialog != null) {
						PwLy.setVisibility(View.GONE);
						PwUnderLine.setVisibility(View.GONE);
						OutputMethodTv.setText(context.getResources().getString(R.string.str_print_settings_output_method_print));
						Model_GlobalVariable.Write_Bool_spEditor(context, "KM Secure Print Option", false);
						dialog.dismiss();
					}
					break;
				case R.id.dialog_output_method_radio_2:
					Model_GlobalVariable.LOG (TAG, "Radio 2 !", Model_GlobalVariable.INFO);
					if (dialog != null) {
						
						PwLy.setVisibility(View.VISIBLE);
						PwUnderLine.setVisibility(View.VISIBLE);
						// The password field is filled from the stored value; this dialog never
						// writes "KM Secure Print Value", so a value typed into the field is saved
						// elsewhere, if at all.
						PwValueTv.setText(Model_GlobalVariable.Read_String_spEditor(context, "KM Secure Print Value", ""));
						Model_GlobalVariable.Write_Bool_spEditor(context, "KM Secure Print Option", true);
						OutputMethodTv.setText(context.getResources().getString(R.string.str_print_settings_output_method_secure_print));
						dialog.dismiss();
					}
					break;
				}
			}
		});
		
		Button mCancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Model_GlobalVariable.LOG (TAG, "Click Cancel Button !", Model_GlobalVariable.INFO);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
	} // End DisplayOutputMethodDialog
	
	
	
	
	/**
	 * DisplaySpecifyPageRangeDialog
	 * @param context
	 * @param SpecifyPageRangeValueTv
	 */
	public static void DisplaySpecifyPageRangeDialog (final Context context, final TextView SpecifyPageRangeValueTv) {
		
		final String TAG = "==DisplaySpecifyPageRangeDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Specify Page Range Dialog.", Model_GlobalVariable.INFO);
		
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_specify_page_range);
		dialog.setCancelable(false);
		dialog.show();
		
		TextView PageRangeTitle = (TextView) dialog.findViewById(R.id.dialog_pagerange_to_page_title);
		// The title is the page-range label with a colon added, for example "Page Range" becomes
		// "Page Range:".
		String Title = context.getResources().getString(R.string.str_print_settings_specify_page_range) + ":";
		PageRangeTitle.setText(Title);
		
		final EditText FromPageEditText = (EditText) dialog.findViewById(R.id.dialog_pagerange_from_page_edittext);
		final EditText ToPageEditText = (EditText) dialog.findViewById(R.id.dialog_pagerange_to_page_edittext);
		
		String StartValue = "";
		String EndValue = "";
		
		// When nothing is stored, both ends default to "1", so the dialog first shows the range 1
		// to 1.
		StartValue = Model_GlobalVariable.Read_String_spEditor(context, "KM Page Range Start Value", "1");
		EndValue = Model_GlobalVariable.Read_String_spEditor(context, "KM Page Range End Value", "1");
		
		FromPageEditText.setText(StartValue);
		ToPageEditText.setText(EndValue);
		
		Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
		mOKButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Model_GlobalVariable.LOG (TAG, "Click OK Button !", Model_GlobalVariable.INFO);
				if (dialog != null) {
					
					// ToSetPageRange runs before the fields are read, so the label below shows the
					// field text as it stands after that call, for example "3 - 7".
					Model_GlobalVariable.ToSetPageRange(context, FromPageEditText, ToPageEditText);
					String PageRange = FromPageEditText.getText().toString() + " - " + ToPageEditText.getText().toString();
					
					SpecifyPageRangeValueTv.setText(PageRange);
					// Saving a range also switches the page-range option on; this dialog looks up
					// no cancel button, so OK is its only exit.
					Model_GlobalVariable.Write_Bool_spEditor(context, "KM Page Range Option", true);
					dialog.dismiss();
				}
			}
		});
		
	} // End DisplaySpecifyPageRangeDialog
	
	
	
	/**
	 * DisplayCopiesDialog
	 * @param context
	 * @param CopiesValueTv
	 */
	public static void DisplayCopiesDialog (final Context context, final TextView CopiesValueTv) {
		
		final String TAG = "==DisplayCopiesDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Copies Dialog.", Model_GlobalVariable.INFO);
		
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_copies);
		dialog.setCancelable(false);
		dialog.show();
		
		final NumberPicker mNumberPicker = (NumberPicker) dialog.findViewById(R.id.dialog_copise_numPicker);
		// Copies run from 1 to 99 and the wheel does not wrap, so scrolling past 99 stops there
		// instead of going back to 1.
		mNumberPicker.setMinValue(1);
		mNumberPicker.setMaxValue(99);
		mNumberPicker.setValue(1);
		mNumberPicker.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// count is changed with the wheel and not typed in.
		mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPicker.setOnValueChangedListener (new NumberPicker.OnValueChangeListener (){
			
		    @Override
		    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		    	// Changes are only logged here; nothing is saved until OK is pressed.
		    	Model_GlobalVariable.LOG (TAG, "NumberPicker onValueChange: " + String.valueOf(newVal), Model_GlobalVariable.INFO);
		    }
		});
		
		int CopiesCount = Model_GlobalVariable.Read_Int_spEditor(context, "KM Copies", 1);
		// The stored count replaces the 1 set above; with wrapping off, setValue clamps to the
		// range, so a stored 150 would show as 99.
		mNumberPicker.setValue(CopiesCount);
		
		Button mCancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Model_GlobalVariable.LOG (TAG, "Click Cancel Button !", Model_GlobalVariable.INFO);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
		Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
		mOKButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Model_GlobalVariable.LOG (TAG, "Click OK Button !", Model_GlobalVariable.INFO);
				if (dialog != null) {
					
					// The same picker value is shown in the caller's label and saved under "KM
					// Copies"; Cancel leaves both unchanged.
					CopiesValueTv.setText(String.valueOf(mNumberPicker.getValue()));
					Model_GlobalVariable.Write_Int_spEditor(context, "KM Copies", mNumberPicker.getValue());
					
					dialog.dismiss();
				}
			}
		});
		
	} // End DisplayCopiesDialog
	
	
	
	/**
	 * DisplayPrintErrorDialog
	 * @param context
	 */
	public static void DisplayPrintErrorDialog (final Context context) {
		
		final String TAG = "==DisplayPrintErrorDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Print Error Dialog.", Model_GlobalVariable.INFO);
		
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_printing_failed);
		dialog.setCancelable(false);
		dialog.show();
		
		final Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
		mOKButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// OK re-enables the caller's items through the Handler stored by StartPrintJob
				// before it closes the dialog.
				mHandlerCaller.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINTING_ENABLE_ITEM);
				
				if (dialog != null) {
					dialog.dismiss();
				}	
				
				
			}
		});
		
	} // End DisplayPrintErrorDialog
	
	
	
	/**
	 * DisplayPrintCancelDialog
	 * @param context
	 * @param CancelDialog
	 * @param handler1
	 */
	public static void DisplayPrintCancelDialog (final Context context, final Dialog CancelDialog, final Handler handler1) {
		
		final String TAG = "==DisplayPrintErrorDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Print Error Dialog.", Model_GlobalVariable.INFO);
		
		// The dialog comes from the caller, not made here, so the caller keeps a reference and can
		// close it later with ClosePrintCancelDialog.
		CancelDialog.setContentView(R.layout.dialog_printing_cancel);
		CancelDialog.setCancelable(false);
		CancelDialog.show();
		
		final Button mOKButton = (Button) CancelDialog.findViewById(R.id.ok_button);
		final TextView status_message = (TextView) CancelDialog.findViewById(R.id.status_message_text);
		
		String message = context.getResources().getString(R.string.str_process_dialog_cancel_message);
		String ReplaceString = context.getResources().getString(R.string.str_print);
		// Only the first "%@" in the message is replaced with the print label; for example "Cancel
		// %@?" would read "Cancel Print?" if the label were "Print".
		status_message.setText(message.replaceFirst("%@", ReplaceString));
		
		
		// Neither button dismisses the dialog; each only posts its result (OK or CANCEL) to
		// handler1, and the dialog stays on screen until the caller closes it.
		mOKButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if (CancelDialog != null) {
					handler1.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINTING_CANCEL_RESULT_OK);
				}
				
			}
		});
		
		final Button mCancelButton = (Button) CancelDialog.findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if (CancelDialog != null) {
					handler1.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINTING_CANCEL_RESULT_CANCEL);
				}	
				
			}
		});
		
	} // End DisplayPrintCancelDialog
	
	
	
	/**
	 * DisplayJobComplete
	 * @param mContext
	 */
	public static void DisplayJobComplete (final Context mContext) {
		
		final String TAG = "==DisplayPrintErrorDialog==";
		Model_GlobalVariable.LOG (TAG, "Display Print Error Dialog.", Model_GlobalVariable.INFO);
		
		// Shows the completion message; it does not close the progress dialog, which is done with
		// ClosePrintWarningDialog.
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(R.layout.dialog_printing_complete);
		dialog.setCancelable(false);
		dialog.show();
		
		final Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
		mOKButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// As in DisplayPrintErrorDialog, OK re-enables the caller's items through the
				// stored Handler before it dismisses the dialog.
				mHandlerCaller.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINTING_ENABLE_ITEM);
				
				if (dialog != null) {
					dialog.dismiss();
				}	
				
				
			}
		});
		
	} // End DisplayJobComplete

}
