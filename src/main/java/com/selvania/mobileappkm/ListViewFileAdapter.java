package com.selvania.mobileappkm;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter with two row layouts, one for files and one for folder headers. The subclass
 * decides the layout of each row with GetViewType (0 for the folder layout, any other value for
 * the file layout) and fills the row in bindView through the ViewHolder.
 */
public abstract class ListViewFileAdapter<T> extends BaseAdapter {

    private static final int VIEW_TYPE_FOLDER = 0;
    private static final int VIEW_TYPE_FILE   = 1;

    /**
     * The adapter keeps its own copy, so the caller's list can be replaced or changed without
     * touching the rows until addall is called.
     */
    private List<T> mData;
    private int mFileLayoutRes;
    private int mFolderLayoutRes;

    public ListViewFileAdapter(List<T> data, int fileLayoutRes, int folderLayoutRes) {
        mData = new ArrayList<T>();
        if (data != null) {
            mData.addAll(data);
        }
        mFileLayoutRes = fileLayoutRes;
        mFolderLayoutRes = folderLayoutRes;
    }

    /**
     * Returns 0 for an item shown with the folder layout and 1 for the file layout.
     */
    public abstract int GetViewType(T obj);

    /**
     * Fills one row. The holder belongs to a row inflated from the layout chosen by GetViewType.
     */
    public abstract void bindView(ViewHolder holder, T obj);

    /**
     * Replaces every row with the given list and refreshes the view. A null list empties it.
     */
    public void addall(List<T> data) {
        mData = new ArrayList<T>();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView only accepts types below getViewTypeCount, so anything other than the folder
        // type counts as a file.
        if (GetViewType(getItem(position)) == VIEW_TYPE_FOLDER) {
            return VIEW_TYPE_FOLDER;
        }
        return VIEW_TYPE_FILE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutRes = (getItemViewType(position) == VIEW_TYPE_FOLDER) ? mFolderLayoutRes : mFileLayoutRes;

        // ListView hands back only a row of the same view type, so a recycled row already has
        // the right layout and its holder in the tag.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(holder, getItem(position));
        return holder.mItemView;
    }

    /**
     * Holds one row and caches its child views by id, so each findViewById runs once per row.
     */
    public static class ViewHolder {
        private final View mItemView;
        private final SparseArray<View> mViews;

        ViewHolder(View itemView) {
            mItemView = itemView;
            mViews = new SparseArray<View>();
            mItemView.setTag(this);
        }

        @SuppressWarnings("unchecked")
        private <V extends View> V getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = mItemView.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }

        public ViewHolder setText(int id, CharSequence text) {
            TextView textView = getView(id);
            textView.setText(text);
            return this;
        }

        public ViewHolder setImageResource(int id, int drawableRes) {
            ImageView imageView = getView(id);
            imageView.setImageResource(drawableRes);
            return this;
        }
    }
}
