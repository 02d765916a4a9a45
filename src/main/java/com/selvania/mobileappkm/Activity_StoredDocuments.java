/*
 * Scans /sdcard/ recursively for non-empty PDF files and shows them in a ListView, either grouped
 * under folder header rows or as a flat list of files sorted by name, newest date or size, with a
 * search bar that filters file names. initFileList builds the full list mFileAndFolder once and
 * derives the file-only list mFileOnly from it. Every later sort, search or cancel rebuilds mData
 * from those two lists and hands it to the adapter. SortStyle holds the active order and is read
 * again whenever the search text becomes empty. Tapping a file row passes it to
 * PrintFile.toPrintFile, gated by a shared preference flag.
 */
package com.selvania.mobileappkm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Activity_StoredDocuments extends AppCompatActivity {

    /**
     * Simple class name, passed as the tag of every log call here.
     */
    private final String ACTIVITY_TAG = getClass().getSimpleName(); // Activity Tag

    ////////// Tool Bar ///////////
    private Toolbar toolbar;

    ////////// Search /////////////

    private RelativeLayout SearchRelativeLayout;
    /**
     * Row shown when mData is empty and hidden otherwise; its visibility is set at the end of
     * initSearch and after each text change.
     */
    private LinearLayout SearchNoResultLayout;
    /**
     * Cancel control of the search bar; it also takes focus in dispatchTouchEvent when the search
     * field gives focus up.
     */
    private LinearLayout CancelLinearLayout;
    /**
     * Icon whose tint follows the search field's focus: black while focused, white otherwise.
     */
    private ImageView SearchImageView;
    private EditText SearchEditText;
    /**
     * Icon of the search menu item, captured in onCreateOptionsMenu; it is tinted gray while the
     * search bar is open and white when the bar closes.
     */
    private Drawable menuSearchdrawable;
    /**
     * Search menu item, null until onCreateOptionsMenu has run; it is disabled while the search
     * bar is shown so it cannot be chosen again.
     */
    private MenuItem menuSearchItem;

    /////// Files and Folder ////////

    private File currentDir;

    /**
     * Result of the scan: folder header rows, each followed by that folder's PDF files; built once
     * in initFileList.
     */
    private List<ListViewCustomFileItem> mFileAndFolder = null;
    /**
     * Only the file rows of mFileAndFolder, as the same objects in the same order; source for the
     * flat sorts and for search.
     */
    private List<ListViewCustomFileItem> mFileOnly = null;
    /**
     * List currently shown; each sort or search replaces it and then passes it to
     * myFileAdapter.addall.
     */
    private List<ListViewCustomFileItem> mData = null;
    private ListViewFileAdapter<ListViewCustomFileItem> myFileAdapter = null;
    private ListView list_FileItemView;

    /**
     * Active order, one of the BY_ constants; initFileList starts it at BY_FOLDER.
     */
    private int SortStyle;
    /**
     * Item type values stored in each ListViewCustomFileItem and also returned as the adapter's
     * view type.
     */
    private int TYPE_FOLDER = 0;
    private int TYPE_FILE   = 1;
    /**
     * Sort styles; they differ from the menu ids 2 to 5 that select them, e.g. menu id 3 sets
     * BY_NAME, which is 2.
     */
    private int BY_FOLDER   = 1;
    private int BY_NAME     = 2;
    private int BY_TIME     = 3;
    private int BY_SIZE     = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stored_documents);
        initToolbar();
        // initFileList must run before initSearch, which reads mData.size() to set the no-result
        // row.
        initFileList();
        initSearch();
    }

    /**
     * Hides the search bar, wires its cancel control and the text and focus listeners, and sets
     * the no-result row from the list initFileList has already built.
     */
    private void initSearch() {

        SearchRelativeLayout = (RelativeLayout)findViewById(R.id.stored_document_search_Ly);
        SearchRelativeLayout.setVisibility(View.GONE);

        CancelLinearLayout = (LinearLayout)findViewById(R.id.stored_document_cancel_Ly);
        CancelLinearLayout.setOnClickListener(listenerControl);

        SearchImageView = (ImageView)findViewById(R.id.stored_document_search_imageview);

        SearchEditText = (EditText)findViewById(R.id.stored_document_search_et);
        // Only afterTextChanged changes the list; the other two callbacks just log.
        SearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "SearchEditText onTextChanged: " + s.toString(), Model_GlobalVariable.INFO);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "SearchEditText beforeTextChanged: " + s.toString(), Model_GlobalVariable.INFO);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "SearchEditText afterTextChanged: " + s.toString(), Model_GlobalVariable.INFO);
                // Empty text restores the full list in the current SortStyle; this also runs when
                // the sort and cancel handlers call setText("").
                if (s.length() == 0) {
                    if (SortStyle == BY_FOLDER) {
                        // BY_FOLDER is applied twice: the outer pass renumbers folder indices
                        // along the inner result's grouped order and groups again.
                        mData = sortby(sortby(mFileAndFolder, SortStyle), SortStyle);
                    } else {
                        mData = sortby(mFileOnly, SortStyle);
                    }
                } else {
                    // Search runs over file rows only, so results never include folder headers and
                    // keep mFileOnly's scan order rather than the active sort.
                    mData = search(mFileOnly, s.toString());
                }

                myFileAdapter.addall(mData);

                if (mData.size() != 0) {
                    SearchNoResultLayout.setVisibility(View.GONE);
                } else {
                    SearchNoResultLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        SearchEditText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "SearchEditText no Focus !", Model_GlobalVariable.INFO);
                    SearchImageView.setColorFilter(Color.WHITE);
                } else {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "SearchEditText Focus !", Model_GlobalVariable.INFO);
                    SearchImageView.setColorFilter(Color.BLACK);
                }
            }
        });

        SearchNoResultLayout = (LinearLayout)findViewById(R.id.stored_document_no_result_Ly);
        // mData already holds the initial list here, so the row starts hidden unless the scan kept
        // no PDF.
        if (mData.size() != 0) {
            SearchNoResultLayout.setVisibility(View.GONE);
        } else {
            SearchNoResultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the toolbar the action bar without a title; its navigation button closes the activity.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.stored_document_toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_stored_docs);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.i_other));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "onClick menu item !", Model_GlobalVariable.INFO);
        if (item.getItemId() == 2) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "onClick menu item : Sort by folder", Model_GlobalVariable.INFO);
            item.setChecked(true);

            if (menuSearchdrawable != null) {
                // mutate() before tinting keeps the color filter from reaching other users of the
                // same shared drawable state.
                menuSearchdrawable.mutate();
                menuSearchdrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }

            SearchRelativeLayout.setVisibility(View.GONE);
            menuSearchItem.setEnabled(true);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(SearchEditText.getWindowToken(), 0);
            // Clearing the text fires afterTextChanged with the old SortStyle, so mData is rebuilt
            // once in the old order before the lines below replace it with the new one.
            SearchEditText.setText("");

            SortStyle = BY_FOLDER;
            mData = sortby(sortby(mFileAndFolder, SortStyle), SortStyle);
            myFileAdapter.addall(mData);
        } else if (item.getItemId() == 3) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "onClick menu item : Sort By name", Model_GlobalVariable.INFO);
            item.setChecked(true);

            if (menuSearchdrawable != null) {
                menuSearchdrawable.mutate();
                menuSearchdrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }

            SearchRelativeLayout.setVisibility(View.GONE);
            menuSearchItem.setEnabled(true);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(SearchEditText.getWindowToken(), 0);
            SearchEditText.setText("");

            SortStyle = BY_NAME;
            // Flat sorts use file rows only, so folder headers drop out of the list.
            mData = sortby(mFileOnly, SortStyle);
            myFileAdapter.addall(mData);
        } else if (item.getItemId() == 4) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "onClick menu item : Sort by date modified", Model_GlobalVariable.INFO);
            item.setChecked(true);

            if (menuSearchdrawable != null) {
                menuSearchdrawable.mutate();
                menuSearchdrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }

            SearchRelativeLayout.setVisibility(View.GONE);
            menuSearchItem.setEnabled(true);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(SearchEditText.getWindowToken(), 0);
            SearchEditText.setText("");

            SortStyle = BY_TIME;
            // BY_TIME lists the newest modification date first.
            mData = sortby(mFileOnly, SortStyle);
            myFileAdapter.addall(mData);
        } else if (item.getItemId() == 5) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "onClick menu item : Sort by size", Model_GlobalVariable.INFO);
            item.setChecked(true);

            if (menuSearchdrawable != null) {
                menuSearchdrawable.mutate();
                menuSearchdrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }

            SearchRelativeLayout.setVisibility(View.GONE);
            menuSearchItem.setEnabled(true);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(SearchEditText.getWindowToken(), 0);
            SearchEditText.setText("");

            SortStyle = BY_SIZE;
            // BY_SIZE lists the smallest file first.
            mData = sortby(mFileOnly, SortStyle);
            myFileAdapter.addall(mData);
        } else if (item.getItemId() == R.id.menu_md_search) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "onClick menu item : Search", Model_GlobalVariable.INFO);

            // Opens the search bar and disables the search item until a sort item or the cancel
            // control closes the bar; the list stays as it is until text is typed.
            if (menuSearchdrawable != null) {
                menuSearchdrawable.mutate();
                menuSearchdrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            }

            SearchRelativeLayout.setVisibility(View.VISIBLE);
            menuSearchItem.setEnabled(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The XML menu supplies the search item; the four sort items are added in code with ids 2
        // to 5, which onOptionsItemSelected matches as plain numbers.
        this.getMenuInflater().inflate(R.menu.menu_activity_stored_docs, menu);

        menu.add(0, 2, 0, getResources().getString(R.string.str_by_folder));

        menu.add(0, 3, 0, getResources().getString(R.string.str_by_name));

        menu.add(0, 4, 0, getResources().getString(R.string.str_by_date));

        menu.add(0, 5, 0, getResources().getString(R.string.str_by_size));

        menuSearchItem = menu.findItem(R.id.menu_md_search);
        menuSearchdrawable = menuSearchItem.getIcon();

        return true;
    }

    /**
     * Sets up the adapter and click handling, then scans /sdcard/ and shows the folder-grouped
     * list, since SortStyle starts as BY_FOLDER.
     */
    private void initFileList() {
        mFileAndFolder = new ArrayList<ListViewCustomFileItem>();
        mFileOnly = new ArrayList<ListViewCustomFileItem>();
        SortStyle = BY_FOLDER;

        list_FileItemView = (ListView) findViewById(R.id.fileslistview);
        mData = new ArrayList<ListViewCustomFileItem>();
        // Adapter given two row layouts, one for files and one for folder headers; bindView fills
        // a row and GetViewType tells the adapter which kind the item is.
        myFileAdapter = new ListViewFileAdapter<ListViewCustomFileItem>(mData,
                R.layout.list_file, R.layout.list_folder) {
            @Override
            public void bindView(ViewHolder holder, ListViewCustomFileItem obj) {
                // Folder headers carry only a name, with null time, size, date and path, so only
                // the name is set for them.
                if (obj.getaType() == TYPE_FILE) {
                    holder.setImageResource(R.id.ListviewIcon, obj.getaIcon());
                    holder.setText(R.id.ListviewName, obj.getaName());
                    holder.setText(R.id.ListviewTime, obj.getaTime());
                    holder.setText(R.id.ListviewSize, obj.getaSize());
                } else {
                    holder.setText(R.id.ListviewFolderName, obj.getaName());
                }
            }

            @Override
            public int GetViewType(ListViewCustomFileItem obj) {
                // Returns TYPE_FOLDER (0) or TYPE_FILE (1).
                return obj.getaType();
            }
        };
        list_FileItemView.setAdapter(myFileAdapter);
        list_FileItemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps on folder header rows do nothing.
                if (myFileAdapter.getItem(position).getaType() == TYPE_FILE) {

                    // A tap goes through only while the shared preference flag reads false
                    // (default false); it is set to true before the print call, so further taps
                    // are ignored while it stays true.
                    if (!Model_GlobalVariable.g().Read_Bool_spEditor(
                            Activity_StoredDocuments.this, "KM Check File Select Flag", false)) {

                        Model_GlobalVariable.g().Write_Bool_spEditor(
                                Activity_StoredDocuments.this, "KM Check File Select Flag", true);

                        File select = new File(myFileAdapter.getItem(position).getaPath());
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Select file: " + select.toString(), Model_GlobalVariable.INFO);
                        PrintFile.toPrintFile(Activity_StoredDocuments.this, select, false);
                    }
                }
            }
        });


        // Fixed scan root; its own name becomes a folder header if it directly holds PDF files.
        currentDir = new File("/sdcard/");
        mFileAndFolder = getListFiles(currentDir);
        mFileOnly = ListFileOnly(mFileAndFolder);

        if (SortStyle == BY_FOLDER) {
            mData = sortby(sortby(mFileAndFolder, SortStyle), SortStyle);
        } else {
            mData = sortby(mFileOnly, SortStyle);
        }
        myFileAdapter.addall(mData);
    }

    /**
     * Depth-first scan of parentDir. Hidden folders are skipped, and a plain file counts only if
     * isPDF accepts its name. Everything from subfolders comes first, then, only when parentDir
     * itself holds a kept PDF, its header and its files. Example: /sdcard with a.pdf and folder
     * Docs holding c.pdf and b.pdf gives Docs, b, c, sdcard, a; the order of subfolders follows
     * listFiles.
     */
    List<ListViewCustomFileItem> getListFiles(File parentDir){
        List<ListViewCustomFileItem> mFileAndFoldertemp = new ArrayList<ListViewCustomFileItem>();
        List<ListViewCustomFileItem> mFiletemp = new ArrayList<ListViewCustomFileItem>();
        // listFiles returns null for an unreadable folder, which then contributes nothing.
        File[] files = parentDir.listFiles();

        Date lastModDate = null;
        String parentDirname = null;

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    if (file.isHidden()) {
                        continue;
                    }
                    mFileAndFoldertemp.addAll(getListFiles(file));
                } else if(Model_GlobalVariable.isPDF(file.getName())) {

                    // Zero-byte PDFs are left out entirely.
                    if (file.length() == 0) continue;

                    // parentDirname is set only when a PDF is kept, so it also serves as the
                    // condition for adding this folder's header below.
                    parentDirname = parentDir.getName();
                    lastModDate = new Date(file.lastModified());
                    // Time text uses the default locale's date-time format.
                    DateFormat formater = DateFormat.getDateTimeInstance();
                    String time = formater.format(lastModDate);
                    String size = Model_GlobalVariable.readableFileSize(file.length());
                    String name = file.getName();
                    String path = file.getAbsolutePath();
                    long length = file.length();
                    int IconResId = R.drawable.pdf_36;
                    mFiletemp.add(new ListViewCustomFileItem(
                            IconResId, //Icon
                            name, //name
                            time, //date
                            size, //size
                            lastModDate,
                            path,
                            length,
                            TYPE_FILE,
                            0));
                }
            }
        }
        // A folder entry followed by its PDF files sorted by name
        if (parentDirname != null) {
            // Header row with no icon, time, size, date or path; its length is Long.MIN_VALUE.
            mFileAndFoldertemp.add(new ListViewCustomFileItem(0, parentDir.getName(), null, null, null, null, Long.MIN_VALUE, TYPE_FOLDER, 0));
            mFileAndFoldertemp.addAll(sortby(mFiletemp, BY_NAME));
        }
        return mFileAndFoldertemp;
    }

    /**
     * Returns a new list in the given style, or null for a null input; items are shared with the
     * input, not copied. BY_NAME and BY_FOLDER compare lower-cased names, BY_TIME puts the newest
     * date first and BY_SIZE the smallest length first.
     */
    private List<ListViewCustomFileItem> sortby(final List<ListViewCustomFileItem> arraylist, int style) {
        List changemData = null;

        if (arraylist == null) return null;

        changemData = new ArrayList<ListViewCustomFileItem>();
        List<ListViewCustomFileItem> changemDataTmp = new ArrayList<ListViewCustomFileItem>();

        // Each item gets the count of headers seen so far as its index, so files take the index of
        // the header just before them; this writes into the caller's items.
        if (style == BY_FOLDER) {
            int i;
            int index = 0;

            for (i = 0; i < arraylist.size(); i++) {
                if (arraylist.get(i).getaType() == TYPE_FOLDER)
                    index++;

                arraylist.get(i).setaIndex(index);
            }

            changemDataTmp.addAll(arraylist);

            Collections.sort(changemDataTmp, new Comparator<ListViewCustomFileItem>() {
                public int compare(ListViewCustomFileItem o1, ListViewCustomFileItem o2) {
                    return o1.getaName().toLowerCase().compareTo(o2.getaName().toLowerCase());
                }
            });

            String Tmp = null;

            // For each header in name order, append it and then its files, which arrive in name
            // order from the sorted copy. Example: Docs, b, c, sdcard, a gets indices 1, 1, 1, 2,
            // 2, sorts to a, b, c, Docs, sdcard, and groups back to Docs, b, c, sdcard, a.
            for (i = 0; i < changemDataTmp.size(); i++) {
                if (changemDataTmp.get(i).getaType() == TYPE_FOLDER) {
                    changemData.add(changemDataTmp.get(i));
                    for (int j = 0; j < changemDataTmp.size(); j++) {

                        if ((changemDataTmp.get(j).getaType() == TYPE_FILE)
                                && (changemDataTmp.get(i).getaIndex() == changemDataTmp.get(j).getaIndex())) {
                            changemData.add(changemDataTmp.get(j));
                        }
                    }
                }
            }

            // Drop repeated folder entries that share a name
            for (i = 0; i < changemData.size(); i++) {
                // The grouped list always begins with a header, so Tmp starts as that name; a
                // later header equal to Tmp is removed, leaving its files after the earlier header
                // of the same name.
                if (i == 0) {
                    Tmp = ((ListViewCustomFileItem)changemData.get(0)).getaName();
                }

                if((i != 0) && (Tmp.equals(((ListViewCustomFileItem)changemData.get(i)).getaName())) &&
                        (((ListViewCustomFileItem)changemData.get(i)).getaType() == TYPE_FOLDER)) {
                    changemData.remove(i);
                }

                // A header with a new name becomes the one later headers are compared against.
                if((!Tmp.equals(((ListViewCustomFileItem)changemData.get(i)).getaName())) &&
                        (((ListViewCustomFileItem)changemData.get(i)).getaType() == TYPE_FOLDER)) {
                    Tmp = ((ListViewCustomFileItem)changemData.get(i)).getaName();
                }
            }

        } else if (style == BY_NAME) {
            changemData.addAll(arraylist);
            // Case-insensitive name order.
            Collections.sort(changemData, new Comparator<ListViewCustomFileItem>() {
                public int compare(ListViewCustomFileItem o1, ListViewCustomFileItem o2) {
                    return o1.getaName().toLowerCase().compareTo(o2.getaName().toLowerCase());
                }
            });
        } else if (style == BY_TIME) {
            changemData.addAll(arraylist);
            Collections.sort(changemData, new Comparator<ListViewCustomFileItem>() {
                public int compare(ListViewCustomFileItem o1, ListViewCustomFileItem o2) {
                    return o1.getaDate().compareTo(o2.getaDate());
                }
            });
            // The sort is ascending by date, so reversing puts the newest first; equal dates end
            // up in the reverse of their prior order.
            Collections.reverse(changemData);
        } else { //BY_SIZE
            changemData.addAll(arraylist);
            Collections.sort(changemData, new Comparator<ListViewCustomFileItem>() {
                public int compare(ListViewCustomFileItem o1, ListViewCustomFileItem o2) {

                    // Maps the length difference to -1, 0 or 1, putting smaller files first.
                    long diff = o1.getaLength() - o2.getaLength();

                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }

                @Override
                public boolean equals(Object object) {
                    return true;
                }
            });
        }

        return changemData;
    }

    /**
     * Keeps items whose name contains keyword as a case-sensitive substring, in SrcData's order; a
     * null SrcData gives null.
     */
    private List<ListViewCustomFileItem> search(List<ListViewCustomFileItem> SrcData, String keyword) {
        List DstData = null;

        if (SrcData == null) return null;

        DstData = new ArrayList<ListViewCustomFileItem>();

        for (int i = 0; i < SrcData.size(); i++) {
            if (SrcData.get(i).getaName().indexOf(keyword) != -1) {
                DstData.add(SrcData.get(i));
            }
        }

        return DstData;
    }

    /**
     * Keeps only TYPE_FILE items, in order; a null input gives null.
     */
    private List<ListViewCustomFileItem> ListFileOnly(List<ListViewCustomFileItem> SrcData) {
        List DstData = null;

        if (SrcData == null) return null;

        DstData = new ArrayList<ListViewCustomFileItem>();

        for (int i = 0; i < SrcData.size(); i++) {
            if (SrcData.get(i).getaType() == TYPE_FILE) {
                DstData.add(SrcData.get(i));
            }
        }

        return DstData;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean touch;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v == SearchEditText) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SearchEditText.getWindowToken(), 0);
                SearchEditText.clearFocus();
                CancelLinearLayout.requestFocus();
            }
            touch = super.dispatchTouchEvent(ev);
        } else {
            // Other events go to the window first and fall back to onTouchEvent when the window
            // does not consume them.
            touch = getWindow().superDispatchTouchEvent(ev) ? true :onTouchEvent(ev);
        }
        return touch;
    }
    /**
     * Click handler for the search bar's cancel control; it closes the bar like the sort items do
     * but keeps SortStyle, and clearing the text restores the list in that order through
     * afterTextChanged.
     */
    private View.OnClickListener listenerControl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The cast holds because initSearch attaches this listener only to a LinearLayout.
            LinearLayout Ly = (LinearLayout) v;

            switch (Ly.getId()) {
                case R.id.stored_document_cancel_Ly: {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Cancel !", Model_GlobalVariable.INFO);
                    if (menuSearchdrawable != null) {
                        menuSearchdrawable.mutate();
                        menuSearchdrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    }

                    SearchRelativeLayout.setVisibility(View.GONE);
                    menuSearchItem.setEnabled(true);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchEditText.getWindowToken(), 0);
                    SearchEditText.setText("");
                    break;
                }
            }
        }
    };
}
