/*
 * Shows an about screen with the installed app's version name and several blocks of third-party
 * legal text read from asset files, under a toolbar whose navigation button closes the screen.
 * onCreate only inflates the layout and keeps the context. The toolbar, version and legal text are
 * all filled in onResume, so they are rebuilt each time the screen returns to the foreground. Text
 * loading goes through Model_GlobalVariable.load_assets_txt_string, which needs mContext to have
 * been set in onCreate first.
 */
package com.selvania.mobileappkm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

public class Activity_About extends AppCompatActivity {
    /**
     * Set in onCreate and passed to the asset loader in load_legal_info; the lifecycle guarantees
     * onCreate runs before onResume.
     */
    private Context mContext;
    /**
     * Simple class name, used as the tag for each log call in this activity.
     */
    private final String ACTIVITY_TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mContext = this;
    }

    @Override
    protected void onResume(){
        super.onResume();
        initToolbar();
        initAboutInfo();
        load_legal_info();
    }

    /* Load legal info */
    private void load_legal_info(){
        TextView Legal_Info_3_tv = (TextView)findViewById(R.id.legal_info_3_tv);
        // Each asset file name is tied to one fixed TextView, and the loader's return value is set
        // on it as-is.
        String legal_info_string = Model_GlobalVariable.load_assets_txt_string(mContext, "glide_legal_Info.txt");
        Legal_Info_3_tv.setText(legal_info_string);

        TextView Legal_Info_4_tv = (TextView)findViewById(R.id.legal_info_4_tv);
        legal_info_string = Model_GlobalVariable.load_assets_txt_string(mContext, "zxing-android-embedded_legal_Info.txt");
        Legal_Info_4_tv.setText(legal_info_string);

        TextView Legal_Info_5_tv = (TextView)findViewById(R.id.legal_info_5_tv);
        legal_info_string = Model_GlobalVariable.load_assets_txt_string(mContext, "oritz_legal_Info.txt");
        Legal_Info_5_tv.setText(legal_info_string);

        TextView Legal_Info_6_tv = (TextView)findViewById(R.id.legal_info_6_tv);
        legal_info_string = Model_GlobalVariable.load_assets_txt_string(mContext, "snmp4j_legal_Info.txt");
        Legal_Info_6_tv.setText(legal_info_string);

        TextView Legal_Info_7_tv = (TextView)findViewById(R.id.legal_info_7_tv);
        legal_info_string = Model_GlobalVariable.load_assets_txt_string(mContext, "galaxy-nexus-khmer_legal_Info.txt");
        Legal_Info_7_tv.setText(legal_info_string);
    }

    /* Init toolbar */
    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_info_toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the title is hidden only when an action bar is
        // present.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "exit !", Model_GlobalVariable.INFO);
                finish();
            }
        });
    }

    /* init about info */
    private void initAboutInfo(){
        TextView Version; /* Version */
        // Stays null if the package lookup fails; TextView treats null text as empty, so the
        // version field is then shown blank.
        String appVersion = null;
        PackageInfo info;

        Version = (TextView)findViewById(R.id.Info_Ver);
        PackageManager manager = getPackageManager();
        try{
            // Looks up this app's own package with flags 0; only versionName is used from the
            // result.
            info = manager.getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName;
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "versionName = "+appVersion, Model_GlobalVariable.INFO);
        }
        catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "e.printStackTrace() = "+e.toString(), Model_GlobalVariable.ERROR);
        }
        Version.setText(appVersion);
    }
}
