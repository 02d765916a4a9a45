/*
 * Edits the settings of one stored device entry across two tabs, authentication and print, each a
 * fragment in a ViewPager. The entry's database ID arrives as the BUNDLE_DEVICE_INDEX extra, and
 * onCreate loads the entry into mHistoryDev through Model_History before building the tabs. On the
 * toolbar arrow or the back key, save_data has each fragment run onParentSave, writes the entry to
 * the database, and the entry's ID is returned to the caller as DEVICESETTINGS_ID.
 * restore_data_to_default resets and stores the entry, then calls each fragment's onParentUpdate.
 */
package com.selvania.mobileappkm;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.selvania.mobileappkm.Model.Adapter_DeviceSettings_FragmentPagerAdapter;
import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.Model.Model_History;

import java.util.ArrayList;
import java.util.List;

public class Activity_DeviceSettings extends AppCompatActivity {
    private Context mContext;
    private final String ACTIVITY_TAG = getClass().getSimpleName();
    /**
     * Database ID of the entry being edited; -1 when the caller supplied none.
     */
    private int mIndexOfEntry;
    /**
     * Filled once in init_data and null after a failed load, which save_data and the returned ID
     * both check for.
     */
    public Model_Device mHistoryDev;

    private TabLayout mTabs; /* TabLayout from resource */
    private ViewPager mViewPager; /* ViewPager from resource */
    private Adapter_DeviceSettings_FragmentPagerAdapter mFragmentAdapter; /* FragmentPagerAdapter */

    /**
     * Tab positions; they must match the order in which setViewPager adds the fragments, because
     * save_data and restore_data_to_default cast the adapter's getItem results by these indices.
     */
    private final int DEF_DEVICESETTINGS_TAB_AUTH=0;
    private final int DEF_DEVICESETTINGS_TAB_PRINT=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicesettings);

        Bundle bundle = getIntent().getExtras();
        // getExtras is null for an intent with no extras, so this line needs at least one extra to
        // be present; if only the key is missing, the default -1 is returned.
        mIndexOfEntry = bundle.getInt("BUNDLE_DEVICE_INDEX", -1);

        // With no ID, nothing else is built: no adapter, no tabs and no toolbar listener. The back
        // key still works, because save_data returns early on a null entry and -1 is sent back.
        if(mIndexOfEntry == -1){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Cannot retrieve entry ID from parent screen.", Model_GlobalVariable.ERROR);
        }else{
            Model_GlobalVariable.LOG(ACTIVITY_TAG,
                    "Loading entry from DB, ID = "+String.valueOf(mIndexOfEntry),
                    Model_GlobalVariable.INFO);
            init_data();
            init_screen();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    private void init_data()
    {
        Model_History mHistories;

        // mContext is assigned only here, so initToolbar and save_data depend on init_data having
        // run first.
        mContext = this;

        mHistories = new Model_History(mContext);
        mHistories.db_open();
        mHistoryDev = mHistories.db_getEntryByID(mIndexOfEntry);
        // finish() only schedules closing. onCreate still continues into init_screen, so the tabs
        // are built around a null entry until the activity goes away.
        if(mHistoryDev == null){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Load history("+String.valueOf(mIndexOfEntry)+") fail !", Model_GlobalVariable.ERROR);
            mHistories.db_close();
            finish();
        }else{
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Load parameter from history id = "+String.valueOf(mIndexOfEntry), Model_GlobalVariable.INFO);
            mHistories.db_close();
        }
    }

    private void init_screen()
    {
        /* Init TabLayout and ViewPager from resource */
        mTabs = (TabLayout) findViewById(R.id.tl_devicesettings_tabs);
        mViewPager = (ViewPager) findViewById(R.id.vp_devicesettings_viewpager);

        /* Init Toolbar */
        initToolbar();
        setViewPager();
        setTabLayout();
    }

    /* Init toolbar */
    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_devicesettings_toolbar);
        // Uses mContext, which init_data must already have set.
        toolbar.setTitle(mContext.getResources().getString(R.string.str_printer_settings));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same save-and-return sequence as the back key in onKeyDown. The ID is added to
                // this activity's own launching intent, which is then handed back as the result
                // data; -1 means no entry was loaded.
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "exit !", Model_GlobalVariable.INFO);

                /* Save parameters */
                save_data();

                /* Return Device_ID to parent */
                getIntent().putExtra("DEVICESETTINGS_ID", (mHistoryDev == null) ? -1 : mHistoryDev.getDBID());
                setResult(RESULT_OK, getIntent());

                finish();
            }
        });
    }

    /* Set view pager settings */
    private void setViewPager()
    {
        Fragment_DeviceSettings_Auth mFragment_Auth = new Fragment_DeviceSettings_Auth();
        Fragment_DeviceSettings_Print mFragment_Print = new Fragment_DeviceSettings_Print();

        /* Create and init fragment list */
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mFragment_Auth);
        mFragmentList.add(mFragment_Print);

        /* Create fragment adapter */
        mFragmentAdapter = new Adapter_DeviceSettings_FragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mFragmentAdapter);
        // Opens on the authentication tab; the page listener below only logs selection changes.
        mViewPager.setCurrentItem(DEF_DEVICESETTINGS_TAB_AUTH);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Now onPageSelected: " + String.valueOf(position), Model_GlobalVariable.INFO);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /* Set Tab layout */
    private void setTabLayout()
    {
        // setupWithViewPager creates one tab per adapter page, so the titles have to be set after
        // linking. getTabAt relies on there being exactly the two pages added in setViewPager.
        mTabs.setupWithViewPager(mViewPager);
        mTabs.getTabAt(DEF_DEVICESETTINGS_TAB_AUTH).setText(R.string.str_authentication);
        mTabs.getTabAt(DEF_DEVICESETTINGS_TAB_PRINT).setText(R.string.str_print);
    }

    /**
     * Guard: with no loaded entry, nothing is saved and the fragments are not touched.
     */
    private void save_data(){
        if(mHistoryDev == null){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "save_data() fail due to entry is null !", Model_GlobalVariable.INFO);
            return;
        }

        /* Save data in authentication fragment */
        Fragment_DeviceSettings_Auth mFragment_Auth = (Fragment_DeviceSettings_Auth) mFragmentAdapter.getItem(DEF_DEVICESETTINGS_TAB_AUTH);
        // Both fragments run onParentSave before the single database update below, so that update
        // carries the edits from both tabs.
        mFragment_Auth.onParentSave();

        /* Save data in printer fragment */
        Fragment_DeviceSettings_Print mFragment_Print = (Fragment_DeviceSettings_Print) mFragmentAdapter.getItem(DEF_DEVICESETTINGS_TAB_PRINT);
        mFragment_Print.onParentSave();

        /* Update database */
        Model_History mHistories = new Model_History(mContext);
        // Each save opens a fresh Model_History, updates this one entry and closes it again.
        mHistories.db_open();
        mHistories.db_UpdateEntry(mHistoryDev);
        mHistories.db_close();
    }

    /* Override back key behavior */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same save-and-return path as the toolbar arrow and consumes the
        // event; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            /* Save parameters */
            save_data();

            /* Return Device_ID to parent */
            getIntent().putExtra("DEVICESETTINGS_ID", (mHistoryDev == null) ? -1 : mHistoryDev.getDBID());
            setResult(RESULT_OK, getIntent());

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* Set all devices setting to default */
    public void restore_data_to_default(){
        // Requires a loaded entry, because mHistoryDev is used here without a null check. Unsaved
        // fragment edits are not written first. The entry is reset, stored, and then each
        // fragment's onParentUpdate is called so both tabs redraw from it.
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "restore_data_to_default()", Model_GlobalVariable.INFO);

        /* Restore data to default */
        mHistoryDev.setDeviceSettingDefault();

        /* Update database */
        Model_History mHistories = new Model_History(mContext);
        mHistories.db_open();
        mHistories.db_UpdateEntry(mHistoryDev);
        mHistories.db_close();

        /* Update UI*/
        Fragment_DeviceSettings_Auth mFragment_Auth = (Fragment_DeviceSettings_Auth) mFragmentAdapter.getItem(DEF_DEVICESETTINGS_TAB_AUTH);
        mFragment_Auth.onParentUpdate();
        Fragment_DeviceSettings_Print mFragment_Print = (Fragment_DeviceSettings_Print) mFragmentAdapter.getItem(DEF_DEVICESETTINGS_TAB_PRINT);
        mFragment_Print.onParentUpdate();
    }
}
