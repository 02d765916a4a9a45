/*
 * Adapter for a checkable list of discovered devices, each row showing name and IP. A device for
 * which Model_GlobalVariable.checkPrinterInHistoryList returns true is drawn in the disabled
 * colour with the registration label and gets no tap listener. Any other row toggles a Boolean in
 * mCheckList on tap, recolours itself and passes the position and new state to the
 * recyclerViewItemClick listener. The constructor, addItem, removeItem and clear keep mCheckList
 * index-aligned with the device list, and callers read the choices through getCheckList.
 */
package com.selvania.mobileappkm.Model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvania.mobileappkm.R;

import java.util.ArrayList;
import java.util.List;

public class Adapter_DiscoverRecyclerAdapter extends RecyclerView.Adapter<Adapter_DiscoverRecyclerAdapter.DeviceViewHolder> {
    final private String ACTIVITY_TAG = getClass().getSimpleName();
    private Context cx;

    /**
     * Called after each toggle with the bind-time position and the new checked state.
     */
    public interface recyclerViewItemClick{
        void setOnClickItem(int position, boolean bCheck);
    }

    public interface OnItemClicked {
        void onItemClick(int position);

    }

    private recyclerViewItemClick mItemInnerClickListener;

    private List<Model_Device> mDevList;
    /**
     * One flag per device at the same index, false meaning not chosen. A registered row has no tap
     * listener, so taps never change its flag.
     */
    private List<Boolean> mCheckList;

    private int mDiscoveryType;
    private int mDiscoveryCurrentTab;

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView mDeviceName;
        TextView mID;
        TextView mIP;
        TextView mRegStatus;
        RelativeLayout mRelativeLayout_Item;
        ImageView mCheck;


        public DeviceViewHolder(View itemView) {
            super(itemView);
            mDeviceName =(TextView)itemView.findViewById(R.id.tv_sel_printer_name);
            mID =(TextView)itemView.findViewById(R.id.tv_sel_printer_id);
            mIP =(TextView)itemView.findViewById(R.id.tv_sel_printer_ip);
            mRegStatus =(TextView)itemView.findViewById(R.id.tv_sel_printer_reg_status);
            mRelativeLayout_Item =(RelativeLayout) itemView.findViewById(R.id.ll_discover_device);
            mCheck = (ImageView)itemView.findViewById(R.id.iv_discover_checkbox);
        }

    }

    /**
     * The caller's list is stored itself rather than copied; every device starts unchecked.
     */
    public Adapter_DiscoverRecyclerAdapter(Context context, List<Model_Device> device_list) {
        mDevList = device_list;
        cx = context;

        mCheckList = new ArrayList<Boolean>();
        for(int i=0;i<mDevList.size();i++)
        {
            mCheckList.add(i,false);
        }
    }

    @Override
    public Adapter_DiscoverRecyclerAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View childView = inflater.inflate(R.layout.list_discover, viewGroup, false);
        DeviceViewHolder holder = new DeviceViewHolder(childView);

        return holder;
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
        final Model_Device dev_entry = mDevList.get(position);

        holder.mRelativeLayout_Item.setBackground(cx.getResources().getDrawable(R.drawable.linearlayout_underline));

        holder.mDeviceName.setText(dev_entry.getDeviceName());
        holder.mIP.setText(Model_GlobalVariable.get_IP(dev_entry.getIP()));

        // The history check runs on each bind, so a row's registered look follows whatever the
        // check returns at the moment the row is bound.
        if(Model_GlobalVariable.checkPrinterInHistoryList(cx,dev_entry.getDeviceName(), dev_entry.getIP()))
        {
            Model_GlobalVariable.LOG(ACTIVITY_TAG,"onBindViewHolder: Item(" + dev_entry.getIP() + ") Status :" + dev_entry.getStatus() + " (Registered)",Model_GlobalVariable.INFO );


            holder.mRegStatus.setVisibility(View.VISIBLE);
            holder.mDeviceName.setTextColor(cx.getResources().getColor(R.color.ListTextDisabled));
            holder.mIP.setTextColor(cx.getResources().getColor(R.color.ListTextDisabled));
            // A recycled row may still carry an unregistered printer's check and tap.
            holder.mCheck.setImageDrawable(cx.getResources().getDrawable(R.drawable.i_checkbox_off));
            holder.mRelativeLayout_Item.setOnClickListener(null);
        }
        else
        {
            Model_GlobalVariable.LOG(ACTIVITY_TAG,"onBindViewHolder: Item(" + dev_entry.getIP() + ") Status :" + dev_entry.getStatus(),Model_GlobalVariable.INFO );
            holder.mRegStatus.setVisibility(View.GONE);
            // The checkbox and text colours follow the stored flag, whatever the row showed before.
            boolean bChecked = mCheckList.get(position);
            int colour = cx.getResources().getColor(bChecked ? R.color.ListTextChecked : R.color.black);
            holder.mCheck.setImageDrawable(cx.getResources().getDrawable(
                    bChecked ? R.drawable.i_checkbox_on : R.drawable.i_checkbox_off));
            holder.mDeviceName.setTextColor(colour);
            holder.mIP.setTextColor(colour);
            holder.mRelativeLayout_Item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The flag is read at tap time, not at bind time, so repeated taps alternate
                    // false → true → false. position is the bind-time value and stays correct only
                    // until the list changes without updateList.
                    boolean isChecked = mCheckList.get(position);
                    isChecked = (isChecked)?false:true;
                    if(isChecked)
                    {
                        holder.mCheck.setImageDrawable(cx.getResources().getDrawable(R.drawable.i_checkbox_on));
                        holder.mDeviceName.setTextColor(cx.getResources().getColor(R.color.ListTextChecked));
                        holder.mIP.setTextColor(cx.getResources().getColor(R.color.ListTextChecked));
                    }
                    else
                    {
                        holder.mCheck.setImageDrawable(cx.getResources().getDrawable(R.drawable.i_checkbox_off));
                        holder.mDeviceName.setTextColor(cx.getResources().getColor(R.color.black));
                        holder.mIP.setTextColor(cx.getResources().getColor(R.color.black));
                    }
                    mCheckList.set(position,isChecked);
                    // The colours were already changed above without a rebind; the listener must
                    // be set before the first tap, because the call is not guarded.
                    mItemInnerClickListener.setOnClickItem(position, isChecked);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mDevList == null ? 0 : mDevList.size();
    }



    /**
     * The device list and its check flag change and no notification is sent, so call updateList
     * afterwards.
     */
    public void removeItem(int position) {
        mDevList.remove(position);
        mCheckList.remove(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
    }

    /**
     * The device list and its check flag change and no notification is sent, so call updateList
     * afterwards.
     */
    public void addItem(Model_Device item, int position) {
        Model_GlobalVariable.LOG(ACTIVITY_TAG,"addItem("+ String.valueOf(position) + ") : " + item.getDeviceName(),Model_GlobalVariable.INFO );
        this.mDevList.add(position, item);
        mCheckList.add(position, false);
    }

    /**
     * Both lists are emptied together so they stay aligned; call updateList afterwards so the view
     * drops its rows.
     */
    public void clear()
    {
        this.mDevList.clear();
        mCheckList.clear();
    }

    public Model_Device getItem(int position)
    {
        return mDevList.get(position);
    }

    public void setListType(int type, int tab_type)
    {
        mDiscoveryType = type;
        mDiscoveryCurrentTab = tab_type;
    }

    /**
     * Full rebind: every visible row reruns the history check, rereads its flag and gets a
     * listener with a fresh position.
     */
    public void updateList()
    {
        Model_GlobalVariable.LOG(ACTIVITY_TAG,"update List !",Model_GlobalVariable.INFO );
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so true entries mark the chosen devices by index and
     * caller changes show on the next bind.
     */
    public List<Boolean> getCheckList()
    {
        return mCheckList;
    }

    public void setOnItemInnerClickListener(recyclerViewItemClick mItemInnerClickListener) {
        this.mItemInnerClickListener = mItemInnerClickListener;
    }



}
