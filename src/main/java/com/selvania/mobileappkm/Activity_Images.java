/*
 * Shows every non-empty JPG returned by the MediaStore external image query as a grid of
 * thumbnails, and lets the user reorder the grid by name, modification date or size. onCreate
 * builds the file list once, turns it into a sorted list of absolute paths and hands that list to
 * ImageAdapter. Each sort menu item rebuilds the path list from the same file list and swaps it
 * into the adapter. The column count is the screen width divided by the item layout's width,
 * worked out at start and again after a configuration change. Tapping a cell opens that file
 * through PrintFile only when a shared-preference flag is clear, and the flag is set before the
 * file is opened.
 */
package com.selvania.mobileappkm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/***********************************
 *
 * 目的 :
 *
 *        主機檔案列表
 *
 *
 *
 *  重點 :
 *
 *       1. Using 檔案庫
 *          a. https://github.com/bumptech/glide
 *
 *       2. 使用Grid View顯示
 *
 *
 *
 *
 ***********************************/



public class Activity_Images extends AppCompatActivity {
    private final String ACTIVITY_TAG = getClass().getSimpleName();

    private GridView gridview;

    private ImageAdapter MyAdapter;
    /**
     * Null when the MediaStore query returned no rows; every UI path checks it before touching the
     * grid or the adapter.
     */
    private List<File> NewImageFileList;//原始照片列表
    /**
     * Paths in the current display order. The adapter and the click listener both read this list,
     * so a grid position always maps to the path shown in that cell.
     */
    private List<String> NewImageIdList;//列表ID

    /**
     * Style codes tested by sortby; any value other than BY_NAME or BY_DATE falls through to the
     * size sort.
     */
    private int BY_NAME = 1;
    private int BY_DATE = 2;
    private int BY_SIZE = 3;
    // 圖片載入失敗時刷新GridView
    private Set<Object> FailedImages = new HashSet<Object>();
    /**
     * One listener shared by every Glide request that the adapter starts.
     */
    RequestListener mRequestListener = new RequestListener() {
        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            // Returning false lets Glide still put the error drawable into the ImageView after the
            // grid refresh. The grid is refreshed once per failing image: the refresh loads it
            // again, and a second failure must not start another refresh.
            if (FailedImages.add(model))
                MyAdapter.notifyDataSetChanged();
            return false;
        }

        @Override
        public boolean onResourceReady(final Object resource, final Object model, final Target target, final boolean isFromMemoryCache, final boolean isFirstResource) {
            // Returning false leaves Glide to put the loaded bitmap into the ImageView itself.
            return false;
        }
    };

    //==============================================================
    //  功能 : Activity 生命週期
    //==============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init methods below, because they look up views in it
        // with findViewById.
        setContentView(R.layout.activity_images);

        initToolbar();//Toolbar 初始

        // Must run before initGridView, which reads NewImageFileList to decide whether to build
        // the adapter at all.
        initPhotoList();//初始所有JPG照片
        initGridView();//初始GridView 顯示
    }

    //==============================================================
    //  功能 : 初始toolbar
    //==============================================================
    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.images_toolbar);

        //加入overflow icon
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.i_other));

        // Making the toolbar the support action bar is what lets it host the items added in
        // onCreateOptionsMenu.
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowTitleEnabled(false); //不顯示預設的title
        }


        //--- 返回前頁 ---
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG ,"exit !",Model_GlobalVariable.INFO);
                finish();//結束activity

            }
        });


    }

    //==============================================================
    //  功能 : toolbar的右邊的內容
    //==============================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Model_GlobalVariable.LOG(ACTIVITY_TAG ,"onClick menu item !",Model_GlobalVariable.INFO);

        // When the query found nothing, neither the path list nor MyAdapter was created, so the
        // sort items do nothing instead of using a null adapter.
        if(NewImageFileList != null)
        {
            //-- 此處使用id來判斷，item還可以使用其他方法，如tittle等 --
            if (item.getItemId() == 2)
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG ,"onClick menu item : Sort by Name",Model_GlobalVariable.INFO);

                NewImageIdList = sortby(NewImageFileList,BY_NAME);//依名字排序

                //更新顯示頁面
                MyAdapter.refresh(NewImageIdList);
                // The whole order changes, so the grid returns to the top instead of keeping an
                // offset that now points at different images.
                gridview.smoothScrollToPosition(0);
            }else if (item.getItemId() == 3)
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG ,"onClick menu item : Sort by date modified",Model_GlobalVariable.INFO);

                NewImageIdList = sortby(NewImageFileList,BY_DATE);//依修改日期排序

                //更新頁面
                MyAdapter.refresh(NewImageIdList);
                gridview.smoothScrollToPosition(0);

            }else if (item.getItemId() == 4)
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG ,"onClick menu item : Sort by size",Model_GlobalVariable.INFO);

                NewImageIdList = sortby(NewImageFileList,BY_SIZE);//依檔案大小排序

                //更新頁面
                MyAdapter.refresh(NewImageIdList);
                gridview.smoothScrollToPosition(0);

            }
        }


        // The sort is handled above; the super call still decides the returned value.
        return super.onOptionsItemSelected(item);
    }

    //==============================================================
    //  功能 : 加入MENU
    //==============================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu.add 第一個參數groupId
        // menu.add 第二個參數itemId
        // menu.add 第三個參數order
        // menu.add 第四個參數title

        menu.add(0, 2, 0, getResources().getString(R.string.str_by_name));
        // The item ids 2, 3 and 4 are the ones onOptionsItemSelected tests, so a change here needs
        // the same change there.
        menu.add(0, 3, 0, getResources().getString(R.string.str_by_date));
        menu.add(0, 4, 0, getResources().getString(R.string.str_by_size));

        // Returning true makes the three items appear in the overflow menu.
        return true;
    }

    //==============================================================
    //  功能 : 畫面手機旋轉
    //==============================================================
    @Override
    public  void onConfigurationChanged(Configuration newConfig) {
        // This runs only when the activity handles the configuration change itself instead of
        // being recreated.
        super.onConfigurationChanged(newConfig);

        //螢幕旋轉要重新計算一列會有幾個ImageView
        ChangeGridView();
    }

    //==============================================================
    //  功能 :  初始所有JPG照片
    //==============================================================
    private void initPhotoList()
    {
        //取得圖片檔案列表
        NewImageFileList = getSystemPhotoList(Activity_Images.this);
    }

    //==============================================================
    //  功能 : 初始GridView 顯示
    //==============================================================
    private void initGridView() {
        gridview = findViewById(R.id.Image_GridView);//找到GridView 顯示
        // With no images the grid is still looked up, but no adapter or click listener is
        // attached, so it stays empty.
        if(NewImageFileList != null)
        {
            NewImageIdList = sortby(NewImageFileList,BY_NAME);//依名字排序

            //取得resource
            DisplayMetrics dm = getResources().getDisplayMetrics();
            //取得View
            View view = LayoutInflater.from(this).inflate(R.layout.images_item, null);
            //取得View裡的ImageView
            ImageView imageView = view.findViewById(R.id.Images_ImageView);

            //取得此螢幕的密度
            float density = dm.density;

            //取得螢幕的寬度(dp)
            float ScreenWidth_dp = dm.widthPixels / density;

            //取得此ImageView的寬度(dp)
            float ImageViewWidth_dp = imageView.getLayoutParams().width / density;

            //計算一列會有幾個
            int NumColumns = (int)(ScreenWidth_dp/ImageViewWidth_dp);

            // The item width comes from the inflated layout's params in pixels, so dividing both
            // widths by density only changes units. Example: a 1080 px screen at density 3 is 360
            // dp; a 300 px item is 100 dp; 360 / 100 = 3.6, and the int cast truncates it to 3
            // columns.
            gridview.setNumColumns(NumColumns);

            // The adapter keeps the same list reference, and refresh replaces it later with each
            // newly sorted list.
            MyAdapter = new ImageAdapter(this,NewImageIdList);

            gridview.setAdapter(MyAdapter);

            //建立點擊listener
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    // 在這裡，position就代表你所點選到的項目
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Select the image: " + String.valueOf(position), Model_GlobalVariable.INFO);

                    // The position is a direct index into NewImageIdList, which is always the list
                    // the adapter is showing.
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "The image path: " + NewImageIdList.get(position), Model_GlobalVariable.INFO);

                    //確認判斷是否可以開啟新頁面 (判斷跳頁元件，被選過一次之後，就要經MainActivity跳回之後，才能再選，所以這邊使用保持參數)
                    if(!Model_GlobalVariable.Read_Bool_spEditor(Activity_Images.this, Model_GlobalVariable.g().SP_KM_CHCEK_FILE_SELECT_FLG,false))
                    {
                        // The flag is written before the next screen opens, so a second tap during
                        // the transition is ignored; later taps stay ignored until the flag reads
                        // false again.
                        Model_GlobalVariable.Write_Bool_spEditor(Activity_Images.this,Model_GlobalVariable.g().SP_KM_CHCEK_FILE_SELECT_FLG,true);
                        //------換頁------
                        File select_file = new File(NewImageIdList.get(position));
                        PrintFile.toPrintFile(Activity_Images.this, select_file,false);
                    }
                }
            });
        }
    }


    //==============================================================
    //  功能 : 螢幕旋轉GridView要重新排版
    //==============================================================
    private void ChangeGridView() {

        //先記錄改變之前，目前看到的ImageView位置
        int index = gridview.getFirstVisiblePosition();


        //取得resource
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //取得View
        View view = LayoutInflater.from(this).inflate(R.layout.images_item, null);
        //取得View裡的ImageView
        ImageView imageView = view.findViewById(R.id.Images_ImageView);

        //取得此螢幕的密度
        float density = dm.density;

        //取得螢幕的寬度(dp)
        float ScreenWidth_dp = dm.widthPixels / density;

        //取得此ImageView的寬度(dp)
        float ImageViewWidth_dp = imageView.getLayoutParams().width / density;

        //計算一列會有幾個
        int NumColumns = (int)(ScreenWidth_dp/ImageViewWidth_dp);

        // The same width calculation as in initGridView, now done with the new screen width.
        gridview.setNumColumns(NumColumns);

        //移動到轉換之前的位置
        gridview.setSelection(index);
    }

    //==============================================================
    //  功能 : 取得Android 系統指定目錄底下的所有圖片
    //==============================================================
    private static List<File> getSystemPhotoList(Context context) {
        // The result only gains files that exist, are non-empty and pass the JPG test.
        List<File> result = new ArrayList<File>();

        // The query covers the shared external image store, not the app's own folders.
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver mContentResolver = context.getContentResolver();

        // 查詢所有圖片，之後只保留jpg檔
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                null, null, null);

        // Null comes back only when the cursor is null or has no rows; when rows exist but none
        // pass the filters, the result is an empty list.
        if (mCursor != null && mCursor.getCount() > 0) {

            while (mCursor.moveToNext()) {
                int index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String path = mCursor.getString(index);

                File pFile = new File(path);
                // Skips rows whose file is gone or has zero length, so every listed file can be
                // sized and dated.
                if ((!pFile.exists()) || (pFile.length() == 0))
                    continue;

                // The test matches ".jpg" or ".JPG" anywhere in the path, not only as the
                // extension, and mixed case such as ".Jpg" is not matched.
                if ((path.indexOf(".jpg") > -1) || (path.indexOf(".JPG") > -1)) {
                    result.add(pFile);
                }
            }

        } else {
            result = null;
        }
        // The cursor is closed on both branches before returning.
        if (mCursor != null)
            mCursor.close();

        return result;
    }

    //==============================================================
    //  功能 : 以指定的形式 sort
    //==============================================================
    private List<String> sortby(List<File> arraylist,int style) {
        // A null file list gives a null path list, which callers guard against with their own null
        // checks.
        if(arraylist == null) return null;

        List<File> changemData = new ArrayList<File>();
        List<String> DataPath =new ArrayList<String>();

        // Sorting a copy leaves the caller's list in its original query order.
        changemData.addAll(arraylist);

        if (style == BY_NAME)
        {
            Collections.sort(changemData, new Comparator<File>() {

                @Override
                public int compare(File f1, File f2)
                {
                    // Names are compared in lower case, so "a.jpg", "B.jpg", "c.jpg" stay in that
                    // order instead of capitals first.
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                }

            });
        }else if (style == BY_DATE)
        {
            Collections.sort(changemData, new Comparator<File>() {

                @Override
                public int compare(File f1, File f2)
                {
                    // The long difference is reduced to its sign instead of being cast to int,
                    // which could flip the sign for large timestamp gaps.
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }
                public boolean equals(Object obj)
                {
                    return true;
                }

            });

            // The sort above is oldest first, so reversing it shows the newest files first.
            Collections.reverse(changemData);//日期從新到舊
        }else
        {
            Collections.sort(changemData, new Comparator<File>() {

                @Override
                public int compare(File f1, File f2)
                {
                    // Sizes are compared by sign, giving smallest files first; there is no reverse
                    // here, unlike the date sort.
                    long diff = f1.length() - f2.length();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }
                public boolean equals(Object obj)
                {
                    return true;
                }

            });
        }

        // The sorted files become absolute paths for the adapter, and each one is logged with the
        // key it was sorted by.
        for (int i = 0; i < changemData.size(); i++) {
            DataPath.add(changemData.get(i).getAbsolutePath());

            if (style == BY_NAME)
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG ,"Image Name: " + changemData.get(i).getName(),Model_GlobalVariable.INFO);
            }else if (style == BY_DATE)
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG ,"Image Time: " + new java.util.Date(changemData.get(i).lastModified()),Model_GlobalVariable.INFO);
            }else
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG ,"Image Size: " + Model_GlobalVariable.readableFileSize(changemData.get(i).length()),Model_GlobalVariable.INFO);
            }
        }

        return DataPath;

    }

    //==============================================================
    //  功能 : GridView 的Adapter
    //==============================================================
    private class ImageAdapter extends BaseAdapter {
        private Context context;
        /**
         * Holds the path strings; each one is passed to Glide as the load source.
         */
        private List coll;

        public ImageAdapter(Context context, List coll) {
            this.context = context;
            this.coll = coll;
        }

        /**
         * Reuses the recycled cell and its ViewHolder when one is given, and inflates a new cell
         * only when convertView is null.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.images_item,parent,false);

                //取得LAYOUT裡的物件
                vh = new ViewHolder();
                vh.layout= convertView.findViewById(R.id.Images_item);
                vh.imageView= convertView.findViewById(R.id.Images_ImageView);

                // The holder is stored on the view so later recycling skips the findViewById
                // lookups.
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();

            }

            //設定圖片縮放方式
            vh.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


            //使用Glide 來顯示ImageView
            Glide
                    .with(context)
                    .load(coll.get(position))//指定圖片檔案路徑
                    .asBitmap()
                    .skipMemoryCache(false)//不跳過內存Cache
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(mRequestListener)
                    .placeholder(R.color.black)//指定Loading顯示圖
                    .error(R.color.black)//指定錯誤顯示圖片
                    .dontAnimate()//刪除所有動畫
                    .thumbnail(0.02f)//0.02左右的縮圖
                    .priority(Priority.HIGH)//指定優先權
                    .into(vh.imageView);

            // Glide loads asynchronously, so the cell is returned at once with the black
            // placeholder.
            return convertView;
        }

        /**
         * Swapping the list and calling notifyDataSetChanged makes the grid redraw every visible
         * cell in the new order.
         */
        public void refresh(List list) {
            this.coll = list;
            this.notifyDataSetChanged();
        }

        public int getCount() {
            // coll is never null here, because the adapter is only built when the path list
            // exists.
            return coll.size();
        }

        public Object getItem(int position) {
            return coll.get(position);
        }

        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever the list is re-sorted.
            return position;
        }

        private class ViewHolder {
            ImageView imageView ;
            ViewGroup layout ;
        }
    }

}
