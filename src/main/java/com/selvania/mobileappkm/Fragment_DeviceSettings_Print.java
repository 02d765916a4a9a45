/*
 * Shows and edits print options (input tray, one- or two-sided, page range, output method with
 * PIN, collate) for the device object held by the parent settings activity. onCreateView inflates
 * the layout. init_data then takes the context and the parent's device, and init_screen binds each
 * view and calls update_screen to draw it from that device. Toggle clicks and dialog choices write
 * into the device at once through update_setting and then redraw through update_screen; both
 * methods are keyed by the DEF_SETTINGS_* indices. Typed page numbers and the PIN are copied in
 * only when the parent calls onParentSave, and onParentUpdate redraws every item from the device.
 */
package com.selvania.mobileappkm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;

public class Fragment_DeviceSettings_Print extends Fragment {

    /**
     * Tag taken from the runtime class's simple name and passed to every log call in this class.
     */
    private final String ACTIVITY_TAG = getClass().getSimpleName();

    /**
     * Same object as the parent's mHistoryDev, since assignment shares the reference, so every
     * setter call made here changes the device the parent holds.
     */
    public Model_Device mDev;

    private Context mContext;
    /**
     * Cast from getActivity() in init_data; hosting this fragment in any other activity type
     * throws ClassCastException there.
     */
    private Activity_DeviceSettings mParentActivity;

    private View mView;

    private LinearLayout mLinearLayout_Restore;

    /**
     * Item indices shared by the update_screen and update_setting switches, each tied to one
     * device field. The *_VALUE indices cover typed text (page numbers, PIN) and are kept apart
     * from their on/off item so they can be saved separately.
     */
    private final int DEF_SETTINGS_INPUT_TRAY = 0;
    private final int DEF_SETTINGS_PRINT_TYPE = 1;
    private final int DEF_SETTINGS_PAGE_RANGE = 2;
    private final int DEF_SETTINGS_PAGE_RANGE_VALUE = 3;
    private final int DEF_SETTINGS_OUTPUT_METHOD = 4;
    private final int DEF_SETTINGS_OUTPUT_METHOD_VALUE = 5;
    private final int DEF_SETTINGS_SORT = 6;

    private LinearLayout mLinearLayout_InputTray;
    private TextView mTextView_InputTray;

    private LinearLayout mLinearLayout_PrintType;
    private TextView mTextView_PrintType;

    private LinearLayout mLinearLayout_PageRange;
    private ImageView mImageView_PageRange_UnderLine;
    private ToggleButton mToggleButton_PageRange;

    private EditText mEditText_FromPage;
    private EditText mEditText_ToPage;

    private LinearLayout mLinearLayout_OutputMethod;
    private TextView mTextView_OutputMethod;
    private LinearLayout mLinearLayout_Password;
    private ImageView mImageView_Password_UnderLine;
    private EditText mEditText_Password;

    private ToggleButton mToggleButton_Sort;

    /**
     * Hold the choice made in the print-type and output-method dialogs until update_setting copies
     * it into mDev.
     */
    private boolean bPrintType_2Side;
    private boolean bOutputMethod_SecurePrint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_devicesettings_print, container, false);

        // init_data must run first, because the update_screen calls made throughout init_screen
        // read mDev and mContext.
        init_data();
        init_screen(view);

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "onCreateView() for Fragment_DeviceSettings_Print", Model_GlobalVariable.INFO);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "onResume", Model_GlobalVariable.INFO);
    }

    private void init_data() {
        // Context and activity are read during onCreateView, while the fragment is attached.
        mContext = getContext();
        mParentActivity = (Activity_DeviceSettings)getActivity();
        // Precondition: the parent's mHistoryDev must be set before this view is created, since
        // init_screen dereferences mDev at once.
        mDev = mParentActivity.mHistoryDev;
    }

    private void init_screen(View view) {

        mLinearLayout_InputTray = view.findViewById(R.id.printsettings_input_tray_Ly);
        mTextView_InputTray = view.findViewById(R.id.printsettings_inputtray_value_Tv);
        // Each row gets the shared listener, which dispatches on view id; update_screen then puts
        // the stored value on screen before any click.
        mLinearLayout_InputTray.setOnClickListener(listenerControl_LinearLayout);
        update_screen(DEF_SETTINGS_INPUT_TRAY);

        mLinearLayout_PrintType = view.findViewById(R.id.printsettings_printtype_Ly);
        mTextView_PrintType = view.findViewById(R.id.printsettings_printtype_value_Tv);
        mLinearLayout_PrintType.setOnClickListener(listenerControl_LinearLayout);
        update_screen(DEF_SETTINGS_PRINT_TYPE);

        mLinearLayout_PageRange = view.findViewById(R.id.printsettings_page_range_Ly);
        mImageView_PageRange_UnderLine = view.findViewById((R.id.printsettings_page_range_underline));
        mToggleButton_PageRange = view.findViewById(R.id.printsettings_page_range_toggle_button);
        mEditText_FromPage = view.findViewById(R.id.printsettings_from_page_edittext);
        mEditText_ToPage = view.findViewById(R.id.printsettings_to_page_edittext);
        mToggleButton_PageRange.setOnClickListener(listenerControl_ToggleButton);
        // Toggle and range inputs are drawn separately: PAGE_RANGE sets the toggle and shows or
        // hides the rows, and PAGE_RANGE_VALUE fills the From and To fields.
        update_screen(DEF_SETTINGS_PAGE_RANGE);
        update_screen(DEF_SETTINGS_PAGE_RANGE_VALUE);

        mLinearLayout_OutputMethod = view.findViewById(R.id.printsettings_output_method_Ly);
        mTextView_OutputMethod = view.findViewById(R.id.printsettings_output_method_value);

        mLinearLayout_Password = view.findViewById(R.id.printsettings_password_Ly);
        mImageView_Password_UnderLine = view.findViewById(R.id.printsettings_password_underline);
        mEditText_Password = view.findViewById(R.id.printsettings_password_EditText);

        // The row opens the output-method dialog; visibility of the password row follows the
        // secure-print flag in update_screen.
        mLinearLayout_OutputMethod.setOnClickListener(listenerControl_LinearLayout);
        update_screen(DEF_SETTINGS_OUTPUT_METHOD);
        update_screen(DEF_SETTINGS_OUTPUT_METHOD_VALUE);

        mToggleButton_Sort = view.findViewById(R.id.printsettings_sort_toggle_button);
        mToggleButton_Sort.setOnClickListener(listenerControl_ToggleButton);
        update_screen(DEF_SETTINGS_SORT);

        // Restoring is handed to the parent activity, after a confirmation dialog.
        mLinearLayout_Restore = view.findViewById(R.id.printsettings_restore_button_Ly);
        mLinearLayout_Restore.setOnClickListener(listenerControl_LinearLayout);
    }

    /**
     * Redraws one item from mDev without writing anything back; an index outside the seven cases
     * matches no case and does nothing.
     */
    private void update_screen(int item_index) {

        switch (item_index) {

            case DEF_SETTINGS_INPUT_TRAY:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_screen(DEF_SETTINGS_INPUT_TRAY) !", Model_GlobalVariable.INFO);
                if (mDev.getInputTray()==Model_Device.DEF_PRINT_INPUTTRAY_AUTO) {
                    mTextView_InputTray.setText(mContext.getResources().getString(R.string.str_auto));
                }
                else {
                    mTextView_InputTray.setText(mContext.getResources().getString(R.string.str_auto));
                }
                break;

            case DEF_SETTINGS_PRINT_TYPE:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_screen(DEF_SETTINGS_PRINT_TYPE) !", Model_GlobalVariable.INFO);
                if (mDev.getDuplexPrintEnable()) {
                    mTextView_PrintType.setText(mContext.getResources().getString(R.string.str_details_two_sided));
                }
                else {
                    mTextView_PrintType.setText(mContext.getResources().getString(R.string.str_details_one_sided));
                }
                break;

            case DEF_SETTINGS_PAGE_RANGE:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_screen(DEF_SETTINGS_PAGE_RANGE) !", Model_GlobalVariable.INFO);

                // setChecked from code does not fire the OnClickListener, so this redraw does not
                // loop back into update_setting.
                mToggleButton_PageRange.setChecked(mDev.getPageRangeEnable());

                // Visibility follows the toggle just set, so the range row and its underline match
                // the stored enable flag.
                if (mToggleButton_PageRange.isChecked()) {
                    mLinearLayout_PageRange.setVisibility(View.VISIBLE);
                    mImageView_PageRange_UnderLine.setVisibility(View.VISIBLE);
                }
                else {
                    mLinearLayout_PageRange.setVisibility(View.GONE);
                    mImageView_PageRange_UnderLine.setVisibility(View.GONE);
                }
                break;

            case DEF_SETTINGS_PAGE_RANGE_VALUE:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_screen(DEF_SETTINGS_PAGE_RANGE) !", Model_GlobalVariable.INFO);

                mEditText_FromPage.setText(String.valueOf(mDev.getPageRangeStart()));
                mEditText_ToPage.setText(String.valueOf(mDev.getPageRangeEnd()));
                break;

            case DEF_SETTINGS_OUTPUT_METHOD:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_screen(DEF_SETTINGS_OUTPUT_METHOD) !", Model_GlobalVariable.INFO);

                // The password row and its underline appear only for secure print; GONE removes
                // them from layout, so the rows below close up.
                if (mDev.getSecurePrintEnable()) {
                    mLinearLayout_Password.setVisibility(View.VISIBLE);
                    mImageView_Password_UnderLine.setVisibility(View.VISIBLE);

                    mTextView_OutputMethod.setText(mContext.getResources().getString(R.string.str_print_settings_output_method_secure_print));
                }
                else {
                    mLinearLayout_Password.setVisibility(View.GONE);
                    mImageView_Password_UnderLine.setVisibility(View.GONE);

                    mTextView_OutputMethod.setText(mContext.getResources().getString(R.string.str_print_settings_output_method_print));
                }
                break;

            case DEF_SETTINGS_OUTPUT_METHOD_VALUE:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_screen(DEF_SETTINGS_OUTPUT_METHOD) !", Model_GlobalVariable.INFO);

                // The field is filled even while the row is hidden, so the PIN is already in place
                // when secure print is turned on.
                String pin_code  = mDev.getSecurePrintCode();
                mEditText_Password.setText(pin_code);
                break;

            case DEF_SETTINGS_SORT:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_screen(DEF_SETTINGS_SORT) !", Model_GlobalVariable.INFO);

                mToggleButton_Sort.setChecked(mDev.getCollateEnable());
                break;

        }
    }

    /**
     * Copies one item from its view or dialog flag into mDev. Callers run update_screen for the
     * same index afterwards to show the stored value.
     */
    private void update_setting(int item_index) {

        switch (item_index) {

            case DEF_SETTINGS_INPUT_TRAY:
                // The input tray has no value to store, so this case only logs.
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_INPUT_TRAY) !", Model_GlobalVariable.INFO);
                break;

            case DEF_SETTINGS_PRINT_TYPE:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_PRINT_TYPE) !", Model_GlobalVariable.INFO);
                // Reads the flag that the print-type dialog's radio handler set just before this
                // call.
                mDev.setDuplexPrintEnable(bPrintType_2Side);
                break;

            case DEF_SETTINGS_PAGE_RANGE:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_PAGE_RANGE) !", Model_GlobalVariable.INFO);
                mDev.setPageRangeEnable(mToggleButton_PageRange.isChecked());
                break;

            case DEF_SETTINGS_PAGE_RANGE_VALUE:
                {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_PAGE_RANGE_VALUE) !", Model_GlobalVariable.INFO);

                    // Raw text is clamped below rather than rejected, so mDev always ends up with
                    // a start and an end.
                    String input_From = mEditText_FromPage.getText().toString();
                    String input_To = mEditText_ToPage.getText().toString();

                    int nTo;
                    int nFrom;

                    // Empty input or input of 10 or more characters falls back to the default. The
                    // cap leaves at most 9 characters, and 9 digits stay below the int limit in
                    // Integer.valueOf.
                    if (input_To.isEmpty() || input_To.length()>=10) {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_PAGE_RANGE_VALUE) fail due to invalid input ! input_To too long", Model_GlobalVariable.ERROR);
                        input_To = String.valueOf(Model_Device.DEF_PRINT_PAGERANGE_DEFAULT_TOTAL);
                    }

                    if (input_From.isEmpty() || input_From.length()>=10) {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_PAGE_RANGE_VALUE) fail due to invalid input ! input_From too long", Model_GlobalVariable.ERROR);
                        input_From = String.valueOf(Model_Device.DEF_PRINT_PAGERANGE_DEFAULT_FROM);
                    }

                    // Parsed only after both fallbacks, so neither string is empty here.
                    nFrom = Integer.valueOf(input_From);
                    nTo = Integer.valueOf(input_To);

                    // Values outside 1..9999 reset to the default total. For example, with From
                    // "0" and To "12000", nTo becomes DEF_PRINT_PAGERANGE_DEFAULT_TOTAL and nFrom
                    // becomes 1 below.
                    if (nTo < 1 || nTo > 9999) {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_PAGE_RANGE_VALUE) fail due to value error ! (nTo outbound)", Model_GlobalVariable.ERROR);
                        nTo = Model_Device.DEF_PRINT_PAGERANGE_DEFAULT_TOTAL;
                    }

                    // The start is raised to 1 or pulled down to the end, so a reversed range such
                    // as From 8, To 5 is stored as 5 to 5. Because the checks are else-if, a start
                    // raised to 1 is not then compared with nTo.
                    if (nFrom < 1) {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_PAGE_RANGE_VALUE) fail due to value error ! (nFrom < 1)", Model_GlobalVariable.ERROR);
                        nFrom = 1;
                    }
                    else if (nFrom > nTo) {
                        nFrom = nTo;
                    }

                    // Only the clamped values are stored; the edit fields keep the raw text until
                    // update_screen(DEF_SETTINGS_PAGE_RANGE_VALUE) runs, as it does in
                    // onParentUpdate.
                    mDev.setPageRangeStart(nFrom);
                    mDev.setPageRangeEnd(nTo);
                }
                break;

            case DEF_SETTINGS_OUTPUT_METHOD:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_OUTPUT_METHOD) !", Model_GlobalVariable.INFO);
                mDev.setSecurePrintEnable(bOutputMethod_SecurePrint);
                break;

            case DEF_SETTINGS_OUTPUT_METHOD_VALUE:
                {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_OUTPUT_METHOD_VALUE) !", Model_GlobalVariable.INFO);
                    String pin_code = mEditText_Password.getText().toString();
                    // Stored exactly as typed, including an empty string; this method makes no
                    // length or digit check.
                    mDev.setSecurePrintCode(pin_code);
                }
                break;

            case DEF_SETTINGS_SORT:
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_SORT) !", Model_GlobalVariable.INFO);
                // A ToggleButton has already changed state when its click listener runs, so this
                // reads the new value.
                mDev.setCollateEnable(mToggleButton_Sort.isChecked());
                break;
        }
    }

    /**
     * One listener for all clickable rows, dispatched by id; the cast holds because init_screen
     * attaches it only to LinearLayouts.
     */
    private View.OnClickListener listenerControl_LinearLayout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout Ly = (LinearLayout) v;
            switch(Ly.getId()) {
                // The input tray row only logs and opens nothing.
                case R.id.printsettings_input_tray_Ly:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Input Tray !", Model_GlobalVariable.INFO);

                    break;

                case R.id.printsettings_output_method_Ly:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Output Method !", Model_GlobalVariable.INFO);
                    display_OutputMethodDialog(mContext);

                    break;

                case R.id.printsettings_printtype_Ly:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Print Type !", Model_GlobalVariable.INFO);
                    display_PrintTypeDialog(mContext);

                    break;

                case R.id.printsettings_restore_button_Ly:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Restore Button !", Model_GlobalVariable.INFO);
                    display_RestoreDialog(mContext);

                    break;
            }
        }
    };

    /**
     * Shared by the page range and sort toggles, which flip their checked state before onClick, so
     * isChecked gives the new value.
     */
    private View.OnClickListener listenerControl_ToggleButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton tb = (ToggleButton) v;
            switch (tb.getId()) {

                case R.id.printsettings_page_range_toggle_button:
                    if (tb.isChecked())
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Page Range is on", Model_GlobalVariable.INFO);
                    else
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Page Range is off", Model_GlobalVariable.INFO);

                    // Store first, then redraw, so the range rows show or hide according to the
                    // stored flag.
                    update_setting(DEF_SETTINGS_PAGE_RANGE);
                    update_screen(DEF_SETTINGS_PAGE_RANGE);

                    break;

                case R.id.printsettings_sort_toggle_button:
                    if (tb.isChecked())
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Sort is on", Model_GlobalVariable.INFO);
                    else
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Sort is off", Model_GlobalVariable.INFO);

                    update_setting(DEF_SETTINGS_SORT);
                    update_screen(DEF_SETTINGS_SORT);

                    break;
            }
        }
    };

    /**
     * The dialog is not cancelable, so back or an outside touch does not close it; only a radio
     * pick or Cancel does. A radio pick both stores the choice and closes the dialog.
     */
    private void display_PrintTypeDialog(final Context context){

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Display Print Type Dialog.", Model_GlobalVariable.INFO);

        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_print_type);
        dialog.setCancelable(false);
        dialog.show();

        RadioGroup rgroup = (RadioGroup)dialog.findViewById(R.id.dialog_print_type_radiogroup);
        // The current value is checked before the listener is attached, so this preselection
        // triggers no save.
        if (!mDev.getDuplexPrintEnable()) {
            rgroup.check(R.id.dialog_print_type_radio_1);
        }
        else {
            rgroup.check(R.id.dialog_print_type_radio_2);
        }

        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.dialog_print_type_radio_1:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG,"Radio 1 !", Model_GlobalVariable.INFO);
                        if (dialog != null) {
                            bPrintType_2Side = false;
                            dialog.dismiss();
                        }
                        break;

                    case R.id.dialog_print_type_radio_2:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG,"Radio 2 !", Model_GlobalVariable.INFO);
                        if (dialog != null) {
                            bPrintType_2Side = true;
                            dialog.dismiss();
                        }
                        break;
                }
                // Runs after the switch; picking the radio that is already selected does not fire
                // onCheckedChanged, because the checked id does not change.
                update_setting(DEF_SETTINGS_PRINT_TYPE);
                update_screen(DEF_SETTINGS_PRINT_TYPE);
            }
        });

        // Cancel closes without touching bPrintType_2Side or mDev.
        Button mCancelButton = (Button)dialog.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG,"Click Cancel Button !", Model_GlobalVariable.INFO);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Same flow as the print-type dialog, choosing between plain and secure output.
     */
    private void display_OutputMethodDialog(final Context context){

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Display Output Method Dialog.", Model_GlobalVariable.INFO);

        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_output_method);
        dialog.setCancelable(false);
        dialog.show();

        RadioGroup rgroup = (RadioGroup)dialog.findViewById(R.id.dialog_output_method_radiogroup);
        // Preselecting before the listener is attached means that opening the dialog changes
        // nothing.
        if (!mDev.getSecurePrintEnable()) {
            rgroup.check(R.id.dialog_output_method_radio_1);
        }
        else {
            rgroup.check(R.id.dialog_output_method_radio_2);
        }

        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.dialog_output_method_radio_1:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG,"Radio 1 !", Model_GlobalVariable.INFO);
                        if (dialog != null) {
                            bOutputMethod_SecurePrint = false;
                            dialog.dismiss();
                        }
                        break;

                    case R.id.dialog_output_method_radio_2:
                        Model_GlobalVariable.LOG(ACTIVITY_TAG,"Radio 2 !", Model_GlobalVariable.INFO);
                        if (dialog != null) {
                            bOutputMethod_SecurePrint = true;
                            dialog.dismiss();
                        }
                        break;
                }
                // After storing, update_screen shows or hides the password row; the PIN text
                // itself is saved only in onParentSave.
                update_setting(DEF_SETTINGS_OUTPUT_METHOD);
                update_screen(DEF_SETTINGS_OUTPUT_METHOD);
            }
        });

        Button mCancelButton = (Button)dialog.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG,"Click Cancel Button !", Model_GlobalVariable.INFO);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks for confirmation before the reset: OK calls the parent's restore_data_to_default, and
     * Cancel only closes.
     */
    private void display_RestoreDialog(final Context context){

        Model_GlobalVariable.LOG(ACTIVITY_TAG,"Display Restore Dialog.", Model_GlobalVariable.INFO);

        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_restore);
        dialog.setCancelable(false);
        dialog.show();

        Button mOKButton = (Button)dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    // No redraw happens here; this fragment's views change only when
                    // onParentUpdate runs.
                    mParentActivity.restore_data_to_default();
                    dialog.dismiss();
                }
            }
        });

        Button mCancelButton = (Button)dialog.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Called by the parent on save to copy the typed page range and PIN into mDev; toggles and
     * dialog choices were already stored as they changed.
     */
    public void onParentSave() {
        if (this.mDev==null) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_input_data() fail due to entry is null !", Model_GlobalVariable.INFO);
            return;
        }

        // Page range values are clamped by update_setting before they are stored.
        update_setting(DEF_SETTINGS_PAGE_RANGE_VALUE);
        update_setting(DEF_SETTINGS_OUTPUT_METHOD_VALUE);
    }

    /**
     * Redraws every item from mDev. mDev is not re-read from the parent here, so this reflects
     * changes made to the same device object.
     */
    public void onParentUpdate() {

        update_screen(DEF_SETTINGS_INPUT_TRAY);
        update_screen(DEF_SETTINGS_PRINT_TYPE);
        update_screen(DEF_SETTINGS_PAGE_RANGE);
        update_screen(DEF_SETTINGS_PAGE_RANGE_VALUE);
        update_screen(DEF_SETTINGS_OUTPUT_METHOD);
        update_screen(DEF_SETTINGS_OUTPUT_METHOD_VALUE);
        update_screen(DEF_SETTINGS_SORT);
    }
}
