/*
 * Adapter that binds Model_Device entries into rows of the saved-device list, with a normal mode
 * and a delete mode. In normal mode, a row tap or an info-icon tap passes the bind position and
 * the device's DB id to the recyclerViewItemClick listener. A long press switches the adapter into
 * delete mode and tells the OnItemLongClickListener. In delete mode the info icon becomes a
 * checkbox backed by mCheckIDList, a list kept index-aligned with the device list, which the
 * caller reads through getCheckIDList. After adding, removing or clearing items, or changing the
 * mode, the caller must call updateList so rows rebind with fresh positions and listeners.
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

public class Adapter_DeviceRecyclerAdapter extends RecyclerView.Adapter<Adapter_DeviceRecyclerAdapter.DeviceViewHolder> {
    final private String ACTIVITY_TAG = getClass().getSimpleName();
    private Context cx;

    /**
     * Both callbacks receive the bind-time position and the device's DB id, so a listener can
     * identify the device without reading the list.
     */
    public interface recyclerViewItemClick{
        void setOnClickItem(int position, int devDbId);
        void setOnClickImageButtonInfo(int position, int devDbId);
    }

    /**
     * Called after the adapter has already switched itself to delete mode; the return value is
     * ignored and the long press is always consumed.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }


    private recyclerViewItemClick mItemInnerClickListener;
    private OnItemLongClickListener mItemInnerLongClickListener;

    private List<Model_Device> list;
    /**
     * One slot per device at the same index: 0 means unchecked, any other value is the DB id of
     * the checked device.
     */
    private List<Integer> mCheckIDList;

    private int mDiscoveryType;
    /**
     * Read during each bind, so a change shows only on rows bound after it.
     */
    private boolean bDeleteMode;


    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView mDeviceName;
        TextView mDeviceCustomName;
        TextView mID;
        TextView mIP;
        TextView mStatus;
        TextView mSelStatus;
        RelativeLayout mRelativeLayout_Item;
        ImageView mPrinterIcon;
        ImageView mPrinterInfo;


        public DeviceViewHolder(View itemView) {
            super(itemView);
            mDeviceCustomName=(TextView)itemView.findViewById(R.id.tv_sel_printer_custom_name);
            mDeviceName =(TextView)itemView.findViewById(R.id.tv_sel_printer_name);
            mID =(TextView)itemView.findViewById(R.id.tv_sel_printer_id);
            mIP =(TextView)itemView.findViewById(R.id.tv_sel_printer_ip);
            mSelStatus =(TextView)itemView.findViewById(R.id.tv_sel_printer_sel_status);
            mStatus =(TextView)itemView.findViewById(R.id.tv_sel_printer_status);
            mPrinterIcon =(ImageView)itemView.findViewById(R.id.iv_printer_icon);
            mPrinterInfo =(ImageView)itemView.findViewById(R.id.iv_printer_info);
            mRelativeLayout_Item =(RelativeLayout) itemView.findViewById(R.id.rl_device_field);

        }

    }

    /**
     * The caller's list is stored itself rather than copied, so it and mCheckIDList must change
     * together; every slot starts at 0 (unchecked).
     */
    public Adapter_DeviceRecyclerAdapter(Context context,List<Model_Device> device_list) {
        list = device_list;
        cx = context;

        bDeleteMode = false;

        mCheckIDList = new ArrayList<Integer>();
        for(int i=0;i<list.size();i++)
            mCheckIDList.add(i,0);
    }

    @Override
    public Adapter_DeviceRecyclerAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View childView = inflater.inflate(R.layout.list_device, viewGroup, false);
        DeviceViewHolder holder = new DeviceViewHolder(childView);

        return holder;
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
        final Model_Device dev_entry = list.get(position);
        final int dev_db_id = dev_entry.getDBID();

        Model_GlobalVariable.LOG(ACTIVITY_TAG,"onBindViewHolder: Item(" + dev_entry.getIP()
                + ") Status :" + dev_entry.getStatus(),Model_GlobalVariable.INFO );

        // The stored IP is read again on every bind, so a newly applied device shows as selected
        // once the rows are rebound.
        boolean isSelectedIndex = dev_entry.getIP().equals(Model_GlobalVariable.g().Read_String_spEditor(cx,"APPLY_DEVICE_IP",""));

        if(isSelectedIndex)
            holder.mRelativeLayout_Item.setBackgroundColor(cx.getResources().getColor(R.color.ListSelectBackground));
        else
            holder.mRelativeLayout_Item.setBackgroundColor(cx.getResources().getColor(R.color.white));

        // Clearing the listener matters because a recycled holder may still carry the normal-mode
        // listener from an earlier bind.
        if(getDeleteMode())
            holder.mRelativeLayout_Item.setOnClickListener(null);
        else
        {
            holder.mRelativeLayout_Item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time and stays correct only until the
                    // list changes without a rebind; the listener must be set before any tap,
                    // because the call is not guarded.
                    mItemInnerClickListener.setOnClickItem(position, dev_db_id );
                }
            });
        }

        if(getDeleteMode())
            holder.mRelativeLayout_Item.setOnLongClickListener(null);
        else
        {
            holder.mRelativeLayout_Item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the flag changes here; rows already on screen keep their normal-mode
                    // icons and listeners until the caller rebinds them, for example with
                    // updateList.
                    setDeleteMode(true);
                    mItemInnerLongClickListener.onItemLongClick(position);
                    return true;
                }
            });
        }
        holder.mDeviceName.setText(dev_entry.getDeviceName());
        // The custom-name view carries the DB id as text but is always hidden.
        holder.mDeviceCustomName.setText(String.valueOf(dev_entry.getDBID()));
        holder.mDeviceCustomName.setVisibility(View.GONE);
        holder.mIP.setText(Model_GlobalVariable.get_IP(dev_entry.getIP()));
        if(isSelectedIndex)
            holder.mSelStatus.setVisibility(View.VISIBLE);
        else
            holder.mSelStatus.setVisibility(View.GONE);

        // Any status other than exactly "online" counts as offline, and the status must not be
        // null because equals is called on it. An online device shows the error text only when its
        // error status equals DEF_PRINT_ERROR_ERROROCCUR; otherwise the line is hidden.
        if(dev_entry.getStatus().equals("online"))
        {
            if(dev_entry.getErrStatus() == Model_Device.DEF_PRINT_ERROR_ERROROCCUR) {
                holder.mStatus.setVisibility(View.VISIBLE);
                holder.mStatus.setText(cx.getResources().getString(R.string.str_selectprinter_errorstatus));
            }
            else
            {
                holder.mStatus.setVisibility(View.GONE);
                holder.mStatus.setText("");
            }
        }
        else
        {
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mStatus.setText(cx.getResources().getString(R.string.str_selectprinter_offline));
        }

        // The icon follows the same three-way choice as the text: online without error, online
        // with error, or anything else as offline.
        if(dev_entry.getStatus().equals("online"))
        {
            if(dev_entry.getErrStatus() == Model_Device.DEF_PRINT_ERROR_ERROROCCUR) {
                holder.mPrinterIcon.setImageDrawable(cx.getResources().getDrawable(R.drawable.i_list_printer_error));
            }
            else
            {
                holder.mPrinterIcon.setImageDrawable(cx.getResources().getDrawable(R.drawable.i_list_printer_online));
            }
        }
        else
        {
            holder.mPrinterIcon.setImageDrawable(cx.getResources().getDrawable(R.drawable.i_list_printer_offline));
        }

        if(getDeleteMode())
        {
            // The box shows the row's slot, so a rebound row keeps its check.
            holder.mPrinterInfo.setImageDrawable(cx.getResources().getDrawable(
                    (mCheckIDList.get(position) > 0) ? R.drawable.i_checkbox_on : R.drawable.i_checkbox_off));
            holder.mPrinterInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int checked_id = mCheckIDList.get(position);
                    // Toggle: a checked slot returns to 0 and an unchecked one takes the DB id.
                    // For example, slot 2 for a device with id 15 goes 0 → 15 → 0. A device whose
                    // id is 0 stays unchecked.
                    checked_id = (checked_id > 0)?0:dev_db_id;
                    mCheckIDList.set(position, checked_id);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG,"Check Item(id = " + String.valueOf(checked_id) + ") to " + ((mCheckIDList.get(position) > 0)?"ON":"OFF"),Model_GlobalVariable.INFO);
                    // Only this row's image is redrawn; no notification is sent.
                    if(checked_id > 0)
                        holder.mPrinterInfo.setImageDrawable(cx.getResources().getDrawable(R.drawable.i_checkbox_on));
                    else
                        holder.mPrinterInfo.setImageDrawable(cx.getResources().getDrawable(R.drawable.i_checkbox_off));
                }
            });
        }
        else
        {
            holder.mPrinterInfo.setImageDrawable(cx.getResources().getDrawable(R.drawable.i_info));
            holder.mPrinterInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemInnerClickListener.setOnClickImageButtonInfo(position, dev_db_id);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }



    /**
     * The device list and its check slot change and no notification is sent, so call updateList
     * afterwards.
     */
    public void removeItem(int position) {
        list.remove(position);
        mCheckIDList.remove(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
    }

    /**
     * The device list and its check slot change and no notification is sent, so call updateList
     * afterwards.
     */
    public void addItem(Model_Device item, int position) {
        Model_GlobalVariable.LOG(ACTIVITY_TAG,"addItem("+ String.valueOf(position) + ") : " + item.getDeviceName(),Model_GlobalVariable.INFO );
        this.list.add(position, item);
        mCheckIDList.add(position, 0);
    }

    public void clear()
    {
        this.list.clear();
        mCheckIDList.clear();
    }

    public Model_Device getItem(int position)
    {
        return list.get(position);
    }

    public void setListType(int type)
    {
        mDiscoveryType = type;
    }

    public void setDeleteMode(boolean mode)
    {
        bDeleteMode = mode;
    }

    public boolean getDeleteMode()
    {
        return bDeleteMode;
    }

    /**
     * Returns the live list, not a copy: the non-zero entries are the DB ids of checked devices,
     * and any change the caller makes alters the checks shown on the next bind.
     */
    public List<Integer> getCheckIDList()
    {
        return mCheckIDList;
    }

    /**
     * Full rebind: every visible row rereads the mode, the applied IP and its check slot, and gets
     * listeners with fresh positions.
     */
    public void updateList()
    {
        Model_GlobalVariable.LOG(ACTIVITY_TAG,"update List !",Model_GlobalVariable.INFO );
        this.notifyDataSetChanged();
    }

    public void setOnItemInnerClickListener(recyclerViewItemClick mItemInnerClickListener) {
        this.mItemInnerClickListener = mItemInnerClickListener;
    }

    public void setOnLongClick(OnItemLongClickListener onLongClick) {
        this.mItemInnerLongClickListener = onLongClick;
    }


}
