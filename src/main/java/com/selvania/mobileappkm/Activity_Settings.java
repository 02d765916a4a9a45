/*
 * Shows the settings screen, where the only row wired up is the default paper size. Each onResume
 * redoes the toolbar, reads the stored paper size under "KM Default Paper Size Value" and shows
 * the A4 or Letter label. Tapping the row passes the label view to
 * PrintJob.DisplayDefaultPaperSizeDialog.
 */
package com.selvania.mobileappkm;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

public class Activity_Settings extends AppCompatActivity {
    private Context mContext;
    private final String ACTIVITY_TAG = this.getClass().getSimpleName();
    private TextView DefaultPaperSizeValueTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Set here so it is ready before onResume, which needs it for resources and the stored
        // value.
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setup is repeated on every resume, so the label is read again whenever the screen comes
        // back to the front.
        initToolbar();
        init_default_paper_size();
        init_listview();
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_settings_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);    // Disable showing title

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "exit !", Model_GlobalVariable.INFO);
                finish();
            }
        });
    }

    private void init_listview(){
        LinearLayout DefaultPaperSizeLinearLayout = (LinearLayout) findViewById(R.id.Settings_Default_Paper_Size_Ly);
        DefaultPaperSizeLinearLayout.setOnClickListener(listenerControl);
    }

    private void init_default_paper_size(){
        DefaultPaperSizeValueTv=(TextView)findViewById(R.id.Settings_Default_Paper_Size_tv);

        // A missing value defaults to A4, and any stored value other than A4 is shown as Letter.
        int i = Model_GlobalVariable.Read_Int_spEditor(mContext, "KM Default Paper Size Value", Model_GlobalVariable.g().Default_Paper_Size_A4);
        if(i==Model_GlobalVariable.g().Default_Paper_Size_A4)  //A4=0 / Letter=1
            DefaultPaperSizeValueTv.setText(mContext.getResources().getString(R.string.str_settings_a4));
        else
            DefaultPaperSizeValueTv.setText(mContext.getResources().getString(R.string.str_settings_letter));
    }

    private View.OnClickListener listenerControl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast relies on this listener being attached only to the paper size LinearLayout.
            LinearLayout Ly = (LinearLayout) v;
            switch (Ly.getId()) {
                case R.id.Settings_Default_Paper_Size_Ly:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Default Paper Size !", Model_GlobalVariable.INFO);
                    // The TextView is passed along so the dialog can change the label shown here.
                    PrintJob.DisplayDefaultPaperSizeDialog(mContext,DefaultPaperSizeValueTv);
                    break;
                default:
                    break;
            }
        }
    };
}
