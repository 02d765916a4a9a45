/*
 * Shows and edits one device's department-code setting, labelled account track, inside the device
 * settings screen. On view creation it takes the device object from the hosting
 * Activity_DeviceSettings, binds the code row, edit field and toggle, and fills them from that
 * device. A toggle click writes the enabled flag to the device at once, then reads it back to show
 * or hide the code row. The typed code is written back only when the parent calls onParentSave,
 * and onParentUpdate reloads both values from the device.
 */
package com.selvania.mobileappkm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;

public class Fragment_DeviceSettings_Auth extends Fragment
{
    /**
     * Tag passed to every log call so the messages can be traced to this fragment.
     */
    private final String ACTIVITY_TAG = this.getClass().getSimpleName();
    private Context mContext;
    private View mView;

    /**
     * Item selectors for the switches in update_screen and update_setting: 0 is the enabled flag
     * and 1 is the code text.
     */
    private final int DEF_SETTINGS_ACCOUNT_TRACK = 0;
    private final int DEF_SETTINGS_ACCOUNT_TRACK_VALUE = 1;

    private LinearLayout mLinearLayout_AccountTrack;
    private EditText mEditText_AccountTrack;
    private ToggleButton mToggleButton_AccountTrack;

    //For Data
    public Model_Device mDev;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_devicesettings_auth, container, false);

        // Must run before init_screen, because init_screen calls update_screen, which reads mDev.
        init_data();

        init_screen(view);

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "onCreateView() for Fragment_DeviceSettings_Auth", Model_GlobalVariable.INFO);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "onResume", Model_GlobalVariable.INFO);
    }

    private void init_data()
    {
        //--------------------------------------
        //[1]. Get context
        //--------------------------------------
        mContext = getContext();

        //--------------------------------------
        //[2]. Get device from the parent activity
        //--------------------------------------
        mDev = ((Activity_DeviceSettings) this.getActivity()).mHistoryDev;
    }

    private void init_screen(View view)
    {
        mLinearLayout_AccountTrack = (LinearLayout)view.findViewById(R.id.printsettings_department_name_Ly);
        mEditText_AccountTrack = (EditText)view.findViewById(R.id.printsettings_department_name_EditText);
        mToggleButton_AccountTrack = (ToggleButton)view.findViewById(R.id.printsettings_account_track_toggle_button);
        mToggleButton_AccountTrack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ToggleButton tb = (ToggleButton) v;
                if (tb.isChecked())
                {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Account Track is on", Model_GlobalVariable.INFO);
                }
                else
                {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Account Track is off", Model_GlobalVariable.INFO);
                }
                // The flag is stored first so that update_screen, which reads the device rather
                // than the button, shows the row according to the stored value.
                update_setting(DEF_SETTINGS_ACCOUNT_TRACK);
                update_screen(DEF_SETTINGS_ACCOUNT_TRACK);
            }
        });

        // Fills both the toggle and the code field from the device when the view is first built.
        update_screen(DEF_SETTINGS_ACCOUNT_TRACK);
        update_screen(DEF_SETTINGS_ACCOUNT_TRACK_VALUE);
    }

    private void update_screen(int item_index)
    {
        switch (item_index)
        {
            case DEF_SETTINGS_ACCOUNT_TRACK://Account Track
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_screen(DEF_SETTINGS_ACCOUNT_TRACK) !", Model_GlobalVariable.INFO);
                // The toggle is always reset from the device, so the screen follows the model
                // rather than the last click.
                mToggleButton_AccountTrack.setChecked(mDev.getDepCodeEnable());

                if(mToggleButton_AccountTrack.isChecked())
                {
                    mLinearLayout_AccountTrack.setVisibility(View.VISIBLE);
                }
                else
                {
                    // GONE removes the code row from the layout entirely, so it takes no space
                    // while account track is off.
                    mLinearLayout_AccountTrack.setVisibility(View.GONE);
                }
            }
            break;
            case DEF_SETTINGS_ACCOUNT_TRACK_VALUE://Account Track
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_screen(DEF_SETTINGS_ACCOUNT_TRACK_VALUE) !", Model_GlobalVariable.INFO);
                String value = mDev.getDepCodeString();
                mEditText_AccountTrack.setText(value);

            }
            break;
            default:
                break;
        }
    }

    private void update_setting(int item_index)
    {
        switch (item_index)
        {
            case DEF_SETTINGS_ACCOUNT_TRACK://Account Track
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_ACCOUNT_TRACK) !", Model_GlobalVariable.INFO);
                // Only the flag is stored on click; any text typed into the code field stays on
                // screen until onParentSave.
                mDev.setDepCodeEnable(mToggleButton_AccountTrack.isChecked());
            }
                break;
            case DEF_SETTINGS_ACCOUNT_TRACK_VALUE://Account Track
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_setting(DEF_SETTINGS_ACCOUNT_TRACK_VALUE) !", Model_GlobalVariable.INFO);
                String value = mEditText_AccountTrack.getText().toString();
                mDev.setDepCodeString(value);

            }
            break;
            default:
                break;
        }
    }

    //Store the entered department code in the device.
    public void onParentSave()
    {
        if(mDev == null)
        {
            //-----------------------------------------
            //[*]. Please return if error happens !
            //-----------------------------------------
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "update_input_data() fail due to entry is null !", Model_GlobalVariable.INFO);
            return;
        }
        else
        {
            // Only the code text is saved here, because the enabled flag has already been written
            // on every toggle click.
            update_setting(DEF_SETTINGS_ACCOUNT_TRACK_VALUE);
        }
    }

    //Refresh the screen from the device data.
    public void onParentUpdate()
    {
        //Initialize the screen of this module
        update_screen(DEF_SETTINGS_ACCOUNT_TRACK);
        // Both calls touch the widgets bound in init_screen, so this must only be called after
        // onCreateView has run.
        update_screen(DEF_SETTINGS_ACCOUNT_TRACK_VALUE);
    }
}
