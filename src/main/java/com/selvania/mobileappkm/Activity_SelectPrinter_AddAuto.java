/*
 * Discovers network printers, lists them with checkboxes and saves the checked ones to the device
 * history. The first onResume calls start_discover, which runs NetworkPrint_Job.do_Discover; the
 * job reports back through handler_discover_job, which stores the result in mProbeList and
 * rebuilds the list through do_RefreshHistoryList. The adapter's check list lines up by position
 * with mProbeList, and both the Add button's visibility and the saving step read it that way.
 * Saving writes each checked device through Model_History and SetCurrentPrintSetting, then shows a
 * dialog whose OK button closes the activity.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Adapter_DiscoverRecyclerAdapter;
import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.Model.Model_History;
import com.selvania.mobileappkm.NetworkPrint.NetworkPrint_Job;

import java.util.List;

import static com.selvania.mobileappkm.Model.Model_GlobalVariable.LOG;
import static com.selvania.mobileappkm.Model.Model_GlobalVariable.SetCurrentPrintSetting;
import static com.selvania.mobileappkm.Model.Model_GlobalVariable.clearKeepScreenOn;
import static com.selvania.mobileappkm.Model.Model_GlobalVariable.setKeepScreenOn;

/**
 * Implements the adapter's click callback so checkbox changes come back through setOnClickItem and
 * can update the Add button.
 */
public class Activity_SelectPrinter_AddAuto extends AppCompatActivity implements Adapter_DiscoverRecyclerAdapter.recyclerViewItemClick
{
    private final String ACTIVITY_TAG = this.getClass().getSimpleName();

    private Context mContext;

    private LinearLayout mLinearLayoutAdd;
    private ProgressDialog mProgressDialog;
    private TextView mTextViewConnectInfo;

    private RecyclerView mRecyclerView;
    private Adapter_DiscoverRecyclerAdapter mDiscoverRecyclerAdapter;
    /**
     * Holds the result of the latest discovery. It is null before any discovery finishes and after
     * an error, and its indexes match the adapter's check list positions.
     */
    private List<Model_Device> mProbeList;

    /**
     * Starts false, so only the first onResume launches a discovery; later resumes only rebuild
     * the list.
     */
    private boolean isDoSearched;

    // NetworkPrint Job
    private NetworkPrint_Job mNetworkPrint_Job;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_printer_addauto);
        init_Data();
        init_screen();

        isDoSearched = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Later resumes, such as coming back from another screen, rebuild the list from the stored
        // mProbeList without probing the network again.
        if (isDoSearched == false)
        {
            start_discover();
            isDoSearched = true;
        }
        else
            do_RefreshHistoryList();
    }

    private void init_Data()
    {
        mContext = this;
    }

    /**
     *  Initial Toolbar
     */
    private void initToolbar()
    {
        Toolbar toolbar = findViewById(R.id.tb_select_printer_addauto_toolbar);
        // The title is the add string followed by the auto string in parentheses.
        toolbar.setTitle(mContext.getResources().getString(R.string.str_selectprinter_title_add) + "(" + mContext.getResources().getString(R.string.str_selectprinter_auto) + ")");
        toolbar.inflateMenu(R.menu.menu_activity_selectprinter_auto);

        // Menu item Click 監聽
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                LOG(ACTIVITY_TAG, "exit !", Model_GlobalVariable.INFO);
                finish();
            }
        });

    }

    /**
     * The clicked item is not inspected, so any menu item starts a new discovery.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            LOG(ACTIVITY_TAG, "Click menu !", Model_GlobalVariable.INFO);
            start_discover();
            return true;
        }
    };


    private void init_screen()
    {
        initToolbar();

        mLinearLayoutAdd = (LinearLayout) findViewById(R.id.ll_select_printer_add_button);
        mLinearLayoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                LOG(ACTIVITY_TAG, "Click Add button !", Model_GlobalVariable.INFO);

                // mDiscoverRecyclerAdapter is set only in do_RefreshHistoryList, and this button
                // stays hidden until that refresh has run with a non-null list.
                List<Boolean> mCheckList = mDiscoverRecyclerAdapter.getCheckList();
                if ( (mCheckList == null) || (mCheckList.size() == 0) )
                {
                    LOG(ACTIVITY_TAG, "Check List Error !", Model_GlobalVariable.ERROR);
                }
                else
                {
                    for (int i = 0; i < mCheckList.size(); i++)
                    {
                        if (mCheckList.get(i) == true)
                        {
                            // Entry i of the check list is paired with mProbeList.get(i), so both
                            // lists must keep the same order.
                            do_SaveSelectDeviceToHistory(mProbeList.get(i));
                        }
                    }
                    // Shown whenever the check list is non-empty, after every checked device has
                    // been saved.
                    display_PrinterAddOKDialog(mContext);
                }
            }
        });

        mTextViewConnectInfo = (TextView) findViewById(R.id.tv_select_printer_addauto_connect_info);
        mTextViewConnectInfo.setText("");

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_device_discover_list);

        // Hidden until a discovery result holds at least one checked device.
        set_AddButtonAppear(false);
    }

    /**
     * ORs every entry, so it returns true if any device is checked: [false, true, false] gives
     * true. A null or empty list gives false.
     */
    private boolean check_checklist_for_Add_button()
    {
        boolean ret = false;
        List<Boolean> mCheckList = mDiscoverRecyclerAdapter.getCheckList();
        if ( (mCheckList != null) && (mCheckList.size() != 0) )
        {
            for (int i = 0; i < mCheckList.size(); i++)
            {
                ret |= mCheckList.get(i);
            }
        }
        return ret;
    }

    private void do_RefreshHistoryList()
    {
        LOG(ACTIVITY_TAG, "do_RefreshHistoryList()", Model_GlobalVariable.INFO);
        // A null list means no result yet or a failed discovery, so the list and the Add button
        // are both hidden.
        if (mProbeList != null)
        {
            // A new adapter and layout manager are built on every refresh, and this activity is
            // registered again as the click listener.
            mDiscoverRecyclerAdapter = new Adapter_DiscoverRecyclerAdapter(mContext, mProbeList);
            mDiscoverRecyclerAdapter.setOnItemInnerClickListener(this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(mDiscoverRecyclerAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
            // The Add button follows the check state of the adapter that was just built.
            set_AddButtonAppear(check_checklist_for_Add_button());
        }
        else
        {
            mRecyclerView.setVisibility(View.GONE);
            set_AddButtonAppear(false);
        }
    }

    private void start_discover()
    {
        // The job is bound to handler_discover_job, so results arrive as messages on that handler
        // rather than as return values.
        if (mNetworkPrint_Job == null)
            mNetworkPrint_Job = new NetworkPrint_Job(mContext, handler_discover_job);

        displayWaitingDialog();

        set_ConnectInfoSearching();

        // Returns before discovery completes; the outcome comes back as DEF_NPMSG_DISCOVERY_FINISH
        // or DEF_NPMSG_DISCOVERY_ERROR.
        mNetworkPrint_Job.do_Discover(1);
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread, so handleMessage may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_discover_job = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            LOG(ACTIVITY_TAG, "handler_discover_job Message(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);

            switch (msg.what)
            {
                case NetworkPrint_Job.DEF_NPMSG_DISCOVERY_FINISH:
                    LOG(ACTIVITY_TAG, "Discover OK !", Model_GlobalVariable.INFO);
                    // The finished list replaces any earlier result before the wait state ends and
                    // the list is rebuilt.
                    mProbeList = mNetworkPrint_Job.getDeviceList();
                    closeWaitingDialog();

                    set_ConnectInfoEnd();

                    LOG(ACTIVITY_TAG, "Retrieve " + String.valueOf(mProbeList.size()) + " devices !", Model_GlobalVariable.INFO);
                    // The list is rebuilt before the emptiness check. An empty result therefore
                    // shows an empty list with the Add button hidden, and then the no-result text.
                    do_RefreshHistoryList();
                    if ((mProbeList == null) || (mProbeList.size() < 1))
                    {
                        // No Printer Found !
                        set_ConnectInfoPrinterNotFound();
                    }
                    break;

                case NetworkPrint_Job.DEF_NPMSG_DISCOVERY_ERROR:
                    LOG(ACTIVITY_TAG, "Discover fail !", Model_GlobalVariable.ERROR);
                    // Dropping the old result makes the refresh hide both the list and the Add
                    // button.
                    mProbeList = null;
                    closeWaitingDialog();
                    set_ConnectInfoEnd();
                    do_RefreshHistoryList();
                    set_ConnectInfoPrinterNotFound();
                    break;
            }
        }
    };

    private void displayWaitingDialog()
    {
        LOG(ACTIVITY_TAG, "displayWaitingDialog()", Model_GlobalVariable.INFO);
    }

    private void closeWaitingDialog()
    {
        LOG(ACTIVITY_TAG, "closeWaitingDialog()", Model_GlobalVariable.INFO);
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * The dialog cannot be cancelled, so only its OK button closes it. That button also finishes
     * the activity and returns to the previous screen.
     */
    public void display_PrinterAddOKDialog(Context mContext)
    {
        LOG(ACTIVITY_TAG, "display_PrinterAddOKDialog()", Model_GlobalVariable.INFO);

        Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(R.layout.dialog_discover_add_ok);
        dialog.setCancelable(false);
        dialog.show();

        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (dialog != null)
                    dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Same layout pattern, but OK only dismisses the dialog and the activity stays open.
     */
    public void displayNoPrinterFound(Context mContext)
    {
        LOG(ACTIVITY_TAG, "display No Printer Found !", Model_GlobalVariable.ERROR);

        Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(R.layout.dialog_discover_no_result);
        dialog.setCancelable(false);
        dialog.show();

        Button mOKButton = (Button) dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    private void set_ConnectInfoSearching()
    {
        LOG(ACTIVITY_TAG, "set_ConnectInfoSearching()", Model_GlobalVariable.INFO);
        mTextViewConnectInfo.setVisibility(View.VISIBLE);
        mTextViewConnectInfo.setText(mContext.getResources().getString(R.string.str_selectprinter_manual_searching));

        // Keeps the screen awake during the search. set_ConnectInfoEnd clears this, and both
        // handler branches call it.
        setKeepScreenOn(mContext);
    }

    private void set_ConnectInfoEnd()
    {
        LOG(ACTIVITY_TAG, "set_ConnectInfoEnd()", Model_GlobalVariable.INFO);
        mTextViewConnectInfo.setVisibility(View.GONE);
        mTextViewConnectInfo.setText("");

        clearKeepScreenOn(mContext);
    }

    /**
     * Called after set_ConnectInfoEnd, so the hidden text is shown again with the no-result
     * message while the screen-on flag stays cleared.
     */
    private void set_ConnectInfoPrinterNotFound()
    {
        LOG(ACTIVITY_TAG, "set_ConnectInfoPrinterNotFound()", Model_GlobalVariable.INFO);
        mTextViewConnectInfo.setVisibility(View.VISIBLE);
        mTextViewConnectInfo.setText(mContext.getResources().getString(R.string.str_selectprinter_discover_no_result));
    }

    private void set_AddButtonAppear(boolean isAppear)
    {
        if (isAppear == true)
            mLinearLayoutAdd.setVisibility(View.VISIBLE);
        else
            mLinearLayoutAdd.setVisibility(View.GONE);
    }

    /**
     * Each saved device opens and closes its own history database connection.
     */
    private void do_SaveSelectDeviceToHistory(Model_Device dev)
    {
        Model_History mHistory = new Model_History(mContext);
        mHistory.db_open();

        LOG(ACTIVITY_TAG, "Save " + dev.getDeviceName() + "to history !", Model_GlobalVariable.INFO);
        mHistory.db_add(dev);
        mHistory.db_close();

        // Print Setting for choosed device -----------------
        SetCurrentPrintSetting(mContext, dev);
    }

    @Override
    public void setOnClickItem(int index, boolean isCheck)
    {
        // The index comes from the adapter and is used directly on mProbeList.
        LOG(ACTIVITY_TAG, "IP = " + mProbeList.get(index).getIP() + " at position " + String.valueOf(index) + " ," + ((isCheck == true) ? "ON" : "OFF"), Model_GlobalVariable.INFO);
        // The button is recomputed from the whole check list rather than from isCheck. Unchecking
        // one of several checked devices therefore keeps it visible.
        set_AddButtonAppear(check_checklist_for_Add_button());
    }
}
