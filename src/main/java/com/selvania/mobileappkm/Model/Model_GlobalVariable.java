/*
 * Holds the app's shared constants and the static helpers that work on them. The constants cover
 * preference keys, folder and file names, and option codes. The helpers use one private
 * SharedPreferences file and app-private folders, and they also copy files, turn received URIs
 * into files, check page ranges and handle IP text. Instance constants are reached through the
 * lazily created singleton g(), and the static helpers read keys through it. The print-setting
 * methods copy a Model_Device's options into the current-device keys, either from a device passed
 * in or from one found by IP in the history database, and clear those keys when there is no match.
 * Page-range values are stored as strings; ToSetPageRange and Verify_Page_Range read them back and
 * clamp them to the stored total page count.
 */
package com.selvania.mobileappkm.Model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Model_GlobalVariable {
    // Singleton
    private static Model_GlobalVariable _instance = null;

    // **********
    // Debug message
    // **********
    public  static final boolean DEBUGTOLOG = false;
    public static final boolean DEBUGMODE = false;

    /**
     * INFO and ERROR are the values passed as the Type argument of LOG.
     */
    public static final int INFO = 0;
    public static final int ERROR = 1;

    // **********
    // MessageBox ID
    // **********
    public final static int MESSAGEBOX_PRINTING_CANCEL = 304;
    public final static int MESSAGEBOX_PRINTING_CANCEL_RESULT_OK = 305;
    public final static int MESSAGEBOX_PRINTING_CANCEL_RESULT_CANCEL = 306;

    public final static int MESSAGEBOX_PRINTING_ENABLE_ITEM = 301;
    public final static int MESSAGEBOX_PRINTING_DISABLE_ITEM = 302;
    public final static int MESSAGEBOX_PRINT_JOB = 303;

    // **********
    // Defaluat
    // **********
    public final String DEF_FOLDER_NAME = "eBRIDGE";//File Browser root folder
    //CONST
    public final static int DEF_WSDJOB_PRINT = 1;
    public final static int DEF_WSDJOB_SCAN = 2;

    //Key
    public final String DEF_KEY_BUNDLE_DEVICE_INDEX = "BUNDLE_DEVICE_INDEX";
    public final String DEF_KEY_BUNDLE_QR_RESULT = "BUNDLE_QR_RESULT";

    //KM Definition
    public final String DEF_WSD_DEFAULT_PORT = "80";

    // **********
    // SharedPreference Key Name
    // **********
    //Selected print device
    public final String SP_PRINT_DEVICE_NAME = "Print Device Name";
    /**
     * Every SP_ key names an entry in the one file returned by getSharedPreferences. A key must
     * always be written and read with the same typed method, because reading a stored value as a
     * different type throws ClassCastException.
     */
    public final String SP_PRINT_DEVICE_IP = "Print Device IP";
    public final String SP_PRINT_DEVICE_STATUS = "Print Device Status";
    public final String SP_PRINT_DEVICE_STATUS_LEVEL = "Print Device Status Level";
    public final String SP_PRINT_DEVICE_PDF = "Print Device Pdf";
    public final String SP_PRINT_DEVICE_DUPLEX = "Print Device Duplex";
    public final String SP_PRINT_DEVICE_COLOR = "Print Device Color";

    //Selected scan device
    public final String SP_SCAN_DEVICE_NAME = "Scan Device Name";
    public final String SP_SCAN_DEVICE_IP = "Scan Device IP";
    public final String SP_SCAN_DEVICE_STATUS = "Scan Device Status";
    public final String SP_SCAN_DEVICE_STATUS_LEVEL = "Scan Device Status Level";
    public final String SP_SCAN_DEVICE_PDF = "Scan Device Pdf";
    public final String SP_SCAN_DEVICE_DUPLEX = "Scan Device Duplex";
    public final String SP_SCAN_DEVICE_COLOR = "Scan Device Color";

    //Scan
    public final String SP_SCAN_PDF_CONVERT_CNT = "Scan PDF Convert Count";

    // **********
    // Definition
    // **********
    //Main folder
    public final String DEF_TEMP_FOLDER_NAME = "Altair-R_Temp";

    /**
     * This name also ends in .TMP, so DeleteTmpFile's suffix match covers it as well if it sits in
     * the temp folder.
     */
    public final String DEF_PDF_NAME = "pdftmp.TMP";
    //Converted page files end with this extension
    public final String DEF_FILE_NAME = ".TMP";

    //Output file
    public final String DEF_OUTPUT_TIFF = "output.tif";
    public final String DEF_OUTPUT_PRN = "output.prn";

    //PDF converted file name
    public final String DEF_PDF_CONVERTED_PREFIX = "pdf_page";

    //SNMP community default name
    public final String DEF_SNMP_COMMUNITY_DEFAULT = "public";

    //Device state
    public final String DEF_DEVICE_STATUS_ONLINE = "online";
    /**
     * ClearCurrentPrintSetting stores this status when no device is current.
     */
    public final String DEF_DEVICE_STATUS_OFFLINE = "offline";

    //KEY Name
    public final String SP_PICKER_FILE = "pickedFile";
    public final String SP_OUTPUT_FILE = "OutputFile";
    public final String SP_OUTPUT_TIFF = "OutputTiff";
    public final String SP_Original_PDF = "OriginalPDF";
    /**
     * SP_IMAGE_TYPE holds JPEG or PDF as an int, and GetShowImagePath reads it with JPEG as the
     * default.
     */
    public final String SP_IMAGE_TYPE = "ImageType";
    public final String SP_PREVIEW_SELECT_PAGE = "preview select page";
    public final String SP_PICKER_FILE_NAME = "pickedFilename";
    public final String SP_LICENSE_CHECK = "License Check";
    public final String SP_PRINT_RES = "Print Resolution";
    public final String SP_BYPASS_PDF = "Bypass PDF";
    public final String SP_SNMP_COMMUNITY = "SNMP_COMMUNITY";
    public final String SP_PDF_PASSWORD = "PDF PW";

    //PDF default
    public final String PDF_PREFIX = "pdf_page";

    //QRcode default image size
    public final int DEF_QRCODE_OUTPUT_WIDTH = 808;
    public final int DEF_QRCODE_OUTPUT_HEIGHT = 1144;

    //PDF preview resolution setting
    public final int DEF_PDF_PREVIEW_RESOLUTION = 98;

    // **********
    // Data Static Definition
    // **********
    public final int JPEG = 1;
    /**
     * GetShowImagePath lists page files for any stored image type other than JPEG, not only for
     * PDF.
     */
    public final int PDF = 2;

    //Print Resolution Define
    public final int DPI_200 = 200;
    public final int DPI_300 = 300;
    public final int DPI_400 = 400;

    //Print Resolution Index
    public final int DPI_200_ITEM = 0;
    /**
     * The index constants run parallel to the DPI values, so index n maps to 200 + 100 * n; for
     * example, item 2 is 400.
     */
    public final int DPI_300_ITEM = 1;
    public final int DPI_400_ITEM = 2;

    //Bypass PDF Define
    public final int BYPASS_PDF_ON = 0;
    /**
     * ON is 0 and OFF is 1, so code that compares this setting must use these constants rather
     * than assume a 1-means-on convention.
     */
    public final int BYPASS_PDF_OFF = 1;

    // **********
    // Important Shared-Preference Application Definition
    // **********
    public final String SP_PREVIEW_TOTAL_PAGE = "Preview Total Page";
    /**
     * The SP_CURRENT_DEVICE_ keys are separate from the SP_PRINT_DEVICE_ keys. IsSelectPrintDevice
     * checks SP_PRINT_DEVICE_IP, while the print-setting methods below write and clear only the
     * SP_CURRENT_DEVICE_ and KM keys.
     */
    public final String SP_CURRENT_DEVICE_NAME = "APPLY_DEVICE_NAME";
    public final String SP_CURRENT_DEVICE_IP = "APPLY_DEVICE_IP";
    public final String SP_CURRENT_DEVICE_STATUS = "APPLY_DEVICE_STATUS";
    /**
     * Each writer in this class stores the page-range start and end values as strings, not ints,
     * and the readers parse them back; a new writer must follow the same rule.
     */
    public final String SP_KM_COPIES_VALUE = "KM Copies";
    public final String SP_KM_ACCOUNT_TRACK_OPTION = "KM Account Track Option";
    public final String SP_KM_ACCOUNT_TRACK_VALUE = "KM Account Track Value";
    public final String SP_KM_PRINT_TYPE_VALUE = "KM Print Type Value";
    public final String SP_KM_PAGE_RANGE_OPTION = "KM Page Range Option";
    public final String SP_KM_PAGE_RANGE_START_VALUE = "KM Page Range Start Value";
    public final String SP_KM_PAGE_RANGE_END_VALUE = "KM Page Range End Value";
    public final String SP_KM_SORT_OPTION = "KM Sort Option";
    public final String SP_KM_SECURE_PRINT_OPTION = "KM Secure Print Option";
    public final String SP_KM_SECURE_PRINT_VALUE = "KM Secure Print Value";
    public final String SP_KM_DEFAULT_PAPER_SIZE_VALUE = "KM Default Paper Size Value";
    public final String SP_KM_LICENSE_AGREEMENT_VALUE = "KM License Agreement Value";
    public final String SP_KM_CANCEL_JOB_FLG = "KM Cancel Job Flag";
    public final String SP_KM_CHCEK_FILE_SELECT_FLG = "KM Check File Select Flag";


    // **********
    // Print Type
    // **********
    public final int Print_Type_One_Side = 0;
    /**
     * SP_KM_PRINT_TYPE_VALUE stores one of these values: a device with duplex enabled maps to
     * Two_Side (1), and any other device to One_Side (0).
     */
    public final int Print_Type_Two_Side = 1;

    // **********
    // Print Default Paper Size
    // **********
    public final int Default_Paper_Size_A4 = 0;
    public final int Default_Paper_Size_Letter = 1;

    /**
     * Created on the first call and reused afterwards. Most constants are instance fields, so the
     * static helpers reach them through this method.
     */
    public static Model_GlobalVariable g()
    {
        if(_instance==null)
            _instance =new Model_GlobalVariable();
        return _instance;
    }

    /**
     * Private, so g() is the only way to get an instance.
     */
    private Model_GlobalVariable()
    {
    }

    /**
     * Tests only the upper-cased ending of the whole string, so "a.pdf" and "A.PDF" both match,
     * and so does a name that merely ends in the letters pdf, such as "xpdf". A null file throws
     * NullPointerException.
     */
    public static boolean isPDF(String file)
    {
        if(file.toUpperCase().endsWith("PDF"))
        {
            return true;
        }
        else
            return false;
    }

    /**
     * Returns the app's internal files directory plus FolderName plus a trailing slash, so callers
     * can append a file name directly. The directory is created with mkdir, which makes only one
     * level, so FolderName must name a direct child. If mkdir fails the failure is only logged and
     * the path is still returned.
     */
    public static String getFolderPath(String FolderName,Context cx)
    {
        final String FUNCTION_TAG = "==getFolderPath==";
        String mFolderPath;
        mFolderPath = cx.getFilesDir().toString() + "/" + FolderName + "/";

        LOG(FUNCTION_TAG, "mFolderPath = " +  mFolderPath, INFO);

        // This File names the same directory as mFolderPath; only the string form carries the
        // trailing slash.
        File dirFile = new File(cx.getFilesDir().toString(), FolderName);

        if (false == dirFile.exists()) {
            LOG(FUNCTION_TAG, "mFolderPath is not exist !" + mFolderPath,INFO);
            if(dirFile.mkdir()) {
            } else {
                LOG(FUNCTION_TAG, "mFolderPath is mkdir fail !!" + mFolderPath, ERROR);
            }
        }
        return mFolderPath;
    }

    /**
     * Copies src to dst byte for byte through a 1 KB buffer. FileOutputStream creates dst or
     * truncates an existing one, and a missing src throws FileNotFoundException before dst is
     * opened.
     */
    public static void copy(File src, File dst) throws IOException {
        final String FUNCTION_TAG = "==copy==";
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        LOG(FUNCTION_TAG, "src Path = " + src.getAbsolutePath(), INFO);
        LOG(FUNCTION_TAG, "dst Path = " + dst.getAbsolutePath(), INFO);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at the end of a file stream, so the > 0 test ends the loop at end of
        // file.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Every preference helper here goes through this one private file, so all keys share a single
     * namespace and must be unique across features.
     */
    public static SharedPreferences getSharedPreferences(Context context)
    {
        return context.getSharedPreferences("MOBILEAPPFORALTAIRR",Context.MODE_PRIVATE);
    }


    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     * Passing a null Value removes the key; ClearCurrentPrintSetting uses this to drop the current
     * device name and IP.
     */
    @SuppressLint("LongLogTag")
    public static void Write_String_spEditor (Context context, String Index, String Value)
    {
        final String FUNCTION_TAG = "==Write_String_spEditor==";
        SharedPreferences sharedPreferences = getSharedPreferences(context);//取得SharedPreferences物件
        SharedPreferences.Editor spEditor = sharedPreferences.edit();//編輯檔案內容的物件

        LOG(FUNCTION_TAG, "Index = " + Index + ", Value = " + Value, INFO);

        spEditor.putString(Index, Value);
        spEditor.commit();//確認寫入
    }

    public static void Write_Int_spEditor (Context context, String Index, int Value)
    {
        final String FUNCTION_TAG = "==Write_Int_spEditor==";
        SharedPreferences sharedPreferences = getSharedPreferences(context);//取得SharedPreferences物件
        SharedPreferences.Editor spEditor = sharedPreferences.edit();//編輯檔案內容的物件

        LOG(FUNCTION_TAG, "Index = " + Index + ", Value = " + String.valueOf(Value), INFO);

        spEditor.putInt(Index, Value);
        spEditor.commit();//確認寫入
    }

    public static void Write_Bool_spEditor (Context context, String Index, boolean Value)
    {
        final String FUNCTION_TAG = "==Write_Bool_spEditor==";
        SharedPreferences sharedPreferences = getSharedPreferences(context);//取得SharedPreferences物件
        SharedPreferences.Editor spEditor = sharedPreferences.edit();//編輯檔案內容的物件

        LOG(FUNCTION_TAG, "Index = " + Index + ", Value = " + String.valueOf(Value), INFO);

        spEditor.putBoolean(Index, Value);
        spEditor.commit();//確認寫入
    }

    /**
     * Returns DefaultValue when the key is absent. A null default lets a caller such as
     * IsSelectPrintDevice detect an absent key.
     */
    @SuppressLint("LongLogTag")
    public static String Read_String_spEditor (Context context, String Index, String DefaultValue)
    {
        final String FUNCTION_TAG = "==Read_String_spEditor==";
        String tmp = "";

        SharedPreferences sharedPreferences = getSharedPreferences(context);//取得SharedPreferences物件
        tmp = sharedPreferences.getString(Index, DefaultValue);

        LOG(FUNCTION_TAG, "Index = " + Index + ", DefaultValue = " + DefaultValue + ", Get = " + tmp, INFO);

        return tmp;
    }

    public static int Read_Int_spEditor (Context context, String Index, int DefaultValue)
    {
        final String FUNCTION_TAG = "==Read_Int_spEditor==";
        // The -1 is always overwritten by getInt before it is used.
        int tmp = -1;

        SharedPreferences sharedPreferences = getSharedPreferences(context);//取得SharedPreferences物件
        tmp = sharedPreferences.getInt(Index, DefaultValue);

        LOG(FUNCTION_TAG, "Index = " + Index + ", DefaultValue = " + Integer.toString(DefaultValue) + ", Get = " + String.valueOf(tmp), INFO);

        return tmp;
    }

    public static boolean Read_Bool_spEditor (Context context, String Index, boolean DefaultValue)
    {
        final String FUNCTION_TAG = "==Read_Bool_spEditor==";
        boolean tmp = false;

        SharedPreferences sharedPreferences = getSharedPreferences(context);//取得SharedPreferences物件
        tmp = sharedPreferences.getBoolean(Index, DefaultValue);

        LOG(FUNCTION_TAG, "Index = " + Index + ", DefaultValue = " + String.valueOf(DefaultValue) + ", Get = " + String.valueOf(tmp), INFO);

        return tmp;
    }

    // Get show image path from SP
    public static List<String> GetShowImagePath(Context context)
    {
        // Returns the paths to preview. For the JPEG type the list holds one entry, the picked
        // file path stored under SP_PICKER_FILE, which is an empty string if none was stored. For
        // any other type it holds one path per page, numbered from 1: with TotalPage 3 it gives
        // folder + pdf_page1.TMP, pdf_page2.TMP and pdf_page3.TMP, the same .TMP files that
        // DeleteTmpFile removes. A stored total of 0 or less gives an empty list, and no path is
        // checked for existence.
        final String FUNCTION_TAG = "==GetShowImagePath==";
        String ImagePath = "";

        // Init image vector
        List<String> result = new ArrayList<String>();

        // Get temp folder path
        String FolderPath = getFolderPath(
                g().DEF_TEMP_FOLDER_NAME,
                context);

        //read image type (jpeg or PDF)
        int mCurrentImageType = Read_Int_spEditor(
                context,
                g().SP_IMAGE_TYPE,
                g().JPEG);

        //Read File Name
        String FilePath = Read_String_spEditor(
                context,
                g().SP_PICKER_FILE,
                "");

        // Defaults to one page when no total has been stored.
        int TotalPage = Read_Int_spEditor(
                context,
                g().SP_PREVIEW_TOTAL_PAGE,
                1);

        // Clear vector
        result.clear();

        if (mCurrentImageType == g().JPEG)
        {
            ImagePath = FilePath;
            LOG(FUNCTION_TAG, "GetShowImagePath: " + ImagePath, INFO);
            result.add(ImagePath);
        }
        else
        {
            for (int idx = 1; idx <= TotalPage; ++idx)
            {
                ImagePath =
                        FolderPath +
                                g().PDF_PREFIX +
                                String.valueOf(idx) +
                                g().DEF_FILE_NAME;

                LOG(FUNCTION_TAG, "GetShowImagePath: " + ImagePath, INFO);
                result.add(ImagePath);
            }
        }

        // Return path vector by pass by value
        return result;
    }

    /**
     * Builds a path under the external storage root, with a trailing slash; unlike getFolderPath,
     * this does not create the folder.
     */
    public String Get_File_Saved_Folder_Path()
    {
        String FolderPath =
                Environment.getExternalStorageDirectory().getAbsolutePath()+
                "/"+
                g().DEF_FOLDER_NAME+
                "/";
        return FolderPath;
    }

    /**
     * Returns the internal _scan_file folder, which getFolderPath creates on demand.
     */
    public String Get_File_Saved_Tmp_Folder_Path(Context cx)
    {
        String FolderName = "_scan_file";
        String pathSavedTmp = Model_GlobalVariable.getFolderPath(FolderName, cx);
        return pathSavedTmp;
    }

    public File Get_FILE_from_URI_for_rx_intent(Context cx, Uri uri, boolean isPDF)
    {
        final String FUNCTION_TAG = "==GetFILEfromURIforRXIntent==";

        if (uri == null)
        {
            LOG(FUNCTION_TAG, "URI is null !", ERROR);
            return null;
        }
        else
        {
            //case 1 : file manager
            if (uri.toString().contains(Environment.getExternalStorageDirectory().getAbsolutePath()))
            {
                // The URI's path is wrapped directly, with no copy and no existence check.
                LOG(FUNCTION_TAG, "URI is local !", INFO);
                File f = new File(uri.getPath());
                return f;
            }
            //case 2 : content provider
            else if (uri.toString().contains("content://"))
            {
                LOG(FUNCTION_TAG, "URI is Content Provider !", INFO);
                //copy the content into a local file named after its display name
                try
                {
                    InputStream is = cx.getContentResolver().openInputStream(uri);
                    String fullPath;
                    // A null stream counts as failure, and the method returns null before any file
                    // is created.
                    if (is == null)
                    {
                        //wrong
                        LOG(FUNCTION_TAG, "openInputStream is null !", ERROR);
                        return null;
                    }
                    else {

                        // All received files go to this one folder, so a later copy with the same
                        // name overwrites an earlier one.
                        fullPath = Model_GlobalVariable.getFolderPath("_tmp_intent",cx);
                        String filename = null;
                        String[] projection = {OpenableColumns.DISPLAY_NAME};
                        // Queries only the display name column; a null cursor or an empty result
                        // leaves filename null.
                        Cursor metaCursor = cx.getContentResolver().query(uri, projection, null, null, null);

                        if (metaCursor != null) {
                            try {
                                if (metaCursor.moveToFirst()) {
                                    filename = metaCursor.getString(0);
                                }
                            } finally {
                                metaCursor.close();
                            }
                        }
                        LOG(FUNCTION_TAG, "filename = " + filename, INFO);
                        // contains is case-sensitive, so a PDF request named "Scan.PDF" gets the
                        // fixed name _tmp_intent.pdf, while "report.pdf" keeps its own name. For
                        // images only names containing .jpg are kept, so "photo.png" becomes
                        // _tmp_intent.jpg.
                        if (isPDF && (filename == null || !filename.contains(".pdf"))) {
                            fullPath = fullPath + "_tmp_intent.pdf";
                        } else if (!isPDF && (filename == null || !filename.contains(".jpg"))) {
                            fullPath = fullPath + "_tmp_intent.jpg";
                        } else {
                            // keep only the last path segment of the provider's name
                            fullPath = fullPath + new File(filename).getName();
                        }
                        LOG(FUNCTION_TAG, "fullPath = " + fullPath, INFO);
                        // Any existing file at fullPath is overwritten; the copy runs through a 4
                        // KB buffer.
                        FileOutputStream os = new FileOutputStream(fullPath);
                        int count = 0, len = 4096;
                        byte[] buffer = new byte[len];
                        while ((count = is.read(buffer)) > 0) {
                            os.write(buffer, 0, count);
                        }
                        os.close();
                        is.close();

                        return new File(fullPath);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    LOG(FUNCTION_TAG, "err: FileNotFoundException", ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG(FUNCTION_TAG, "err: IOException", ERROR);
                }

            }

            // Reached for URIs that match neither case, and after an exception caught in the
            // content branch.
            LOG(FUNCTION_TAG, "URI is not support !", ERROR);
            return null;
        }
    }

    /**
     * The body is empty, so every LOG call in this class has no effect, although the message
     * strings are still built before each call.
     */
    @SuppressLint("LongLogTag")
    public static void LOG(String TAG, String Value, int Type)
    {
    }



    /**
     * Checks the From and To fields against the stored total page count. It stores the result
     * under the page-range keys as strings and writes the clamped numbers back into both fields.
     * The end is settled first because the start is checked against it. The fields are expected to
     * hold digits only, since parseInt throws on other text.
     */
    public static void ToSetPageRange(Context context, EditText start, EditText end)
    {
        final String FUNCTION_TAG = "==ToSetPageRange==";

        int page_range_start_value = 1;
        int page_range_end_value = 1;

        int TotalPage =
                Read_Int_spEditor(
                        context,
                        g().SP_PREVIEW_TOTAL_PAGE,
                        1);

        LOG(FUNCTION_TAG, "IN Total Page = " + String.valueOf(TotalPage), INFO);
        LOG(FUNCTION_TAG, "IN From Page = " + start.getText().toString(), INFO);
        LOG(FUNCTION_TAG, "IN To Page = " + end.getText().toString(), INFO);

        // Verify jobs info
        if (
                !end.getText().toString().isEmpty() &&
                        end.getText().toString().length() < 10)
        {
            // A length under 10 keeps parseInt within int range, and the digit-count test rejects
            // longer text before it is parsed. Example with TotalPage 12: "30" fails value <= 12
            // and "0" fails != 0, so both give 12; "7" is kept; an empty field also gives 12.
            if ((end.getText().toString().length() <= String.valueOf(TotalPage).length()) &&
                    Integer.parseInt(end.getText().toString()) <= TotalPage &&
                    Integer.parseInt(end.getText().toString()) != 0)
            {
                page_range_end_value = Integer.parseInt(end.getText().toString());
            }
            else
            {
                page_range_end_value = TotalPage;
            }
        }
        else
        {
            page_range_end_value = TotalPage;
        }

        if (
                !start.getText().toString().isEmpty() &&
                        start.getText().toString().length() < 10)
        {
            // The start must not exceed the end settled above. Example with TotalPage 12 and end
            // 8: "15" gives 8, "0" gives 1, "3" is kept, and an empty field gives 1.
            if ((start.getText().toString().length() <= String.valueOf(TotalPage).length()) &&
                    Integer.parseInt(start.getText().toString())
                            <=
                            page_range_end_value)
            {
                if (Integer.parseInt(start.getText().toString()) == 0)
                {
                    page_range_start_value = 1;
                }
                else
                {
                    page_range_start_value = Integer.parseInt(start.getText().toString());
                }

            }
            else
            {
                page_range_start_value = page_range_end_value;
            }
        }
        else
        {
            page_range_start_value = 1;
        }

        LOG(FUNCTION_TAG, "OUT From Page = " + String.valueOf(page_range_start_value), INFO);
        LOG(FUNCTION_TAG, "OUT To Page = " + String.valueOf(page_range_end_value), INFO);

        //Write to Save Page Range Value
        Write_String_spEditor(
                context,
                g().SP_KM_PAGE_RANGE_START_VALUE,
                String.valueOf(page_range_start_value));

        //Write to Save Page Range Value
        Write_String_spEditor(
                context,
                g().SP_KM_PAGE_RANGE_END_VALUE,
                String.valueOf(page_range_end_value));

        // Writing back makes the fields show exactly what was saved.
        start.setText(String.valueOf(page_range_start_value));
        end.setText(String.valueOf(page_range_end_value));
    }

    public static String get_IP(String WSD_IP_Text)
    {
        String str_pure_ip = "";
        if(WSD_IP_Text == null){
            str_pure_ip = null;//ip is not a valide format
        }else{
            Pattern pattern = Patterns.IP_ADDRESS; // match IP only
            Matcher matcher = pattern.matcher(WSD_IP_Text);
            if (matcher.find()) {
                str_pure_ip = matcher.group();
            }
        }
        return str_pure_ip;
    }

    public static String get_HTTP_IP (String WSD_IP_Text){
        String http_addr;
        if(WSD_IP_Text == null){
            http_addr = null;//ip is not a valide format
        }else{
            http_addr = "http://" + get_IP(WSD_IP_Text);
        }
        return http_addr;
    }

    public int get_IpAddrValue(String ip_addr)
    {
        final String ACTIVITY_TAG = "==get_IpAddrValue==";
        String tempArray[] = ip_addr.split(Pattern.quote("."));

        int result = 0;

        for (String tempElement : tempArray) {
            result = result << 8;
            result = result | Integer.parseInt(tempElement);
        }

        LOG(ACTIVITY_TAG, "IP String: " + ip_addr + " = " + String.valueOf(result), INFO);

        return result;
    }

    public String get_IpAddrString(int ip_val)
    {
        final String ACTIVITY_TAG = "==get_IpAddrString==";
        String result = "";
        result = String.format("%d.%d.%d.%d",
                (ip_val >> 24 & 0xff),
                (ip_val >> 16 & 0xff),
                (ip_val >> 8 & 0xff),
                (ip_val & 0xff));
        LOG(ACTIVITY_TAG, "get IP String: " + result, INFO);
        return result;
    }

    /**
     * Returns true when SP_PRINT_DEVICE_IP holds any stored string, even an empty one; the null
     * default marks a missing key.
     */
    public static boolean IsSelectPrintDevice(Context context)
    {
        boolean result = false;

        if (
                Read_String_spEditor(
                        context,
                        g().SP_PRINT_DEVICE_IP,
                        null)
                        != null)
        {
            result = true;
        }

        return result;
    }
    /**
     * Deletes every file in the internal temp folder whose upper-cased name ends in .TMP, which
     * covers the pdf_page files and pdftmp.TMP; other files are left alone. getFolderPath creates
     * the folder if it is missing, so an empty folder is the usual case with nothing to do.
     */
    public static void DeleteTmpFile(Context context)
    {
        final String TAG = "==DeleteTmpFile==";
        String MPDPath = g().getFolderPath(
                g().DEF_TEMP_FOLDER_NAME ,context);
        File directory = new File(MPDPath);

        if (directory.exists()) {//exists

            File[] files = directory.listFiles();//get all files in list
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Upper-casing only the file name works because DEF_FILE_NAME is already upper
                    // case, so "page.tmp" matches too.
                    if (files[i].getName().toUpperCase().endsWith(g().DEF_FILE_NAME))
                    {
                        //Delete
                        File tmp = new File(MPDPath + files[i].getName());
                        // Success is judged by checking existence afterwards, not by delete's
                        // return value.
                        tmp.delete();
                        if (!tmp.exists()) {
                            LOG(TAG, "Delete " + MPDPath + files[i].getName() + " SUCCESS", INFO);
                        } else {
                            LOG(TAG, "Delete " + MPDPath + files[i].getName() + " ERROR", ERROR);
                        }
                    }
                    LOG(TAG, "FileName: " + files[i].getName(), INFO);
                }
            }
        }
    }

    /**
     * Redirects System.out for the whole process into the given file, truncating it first. logfile
     * needs a directory part, because getParentFile is used to create missing folders; any
     * exception is only printed.
     */
    public static void logtoText(String logfile)
    {
        File file = new File(logfile);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            PrintStream printStream = new PrintStream(fileOutputStream);
            System.setOut(printStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void DisplayLicenseDialog(Context context)
    {
    }

    /**
     * Copies one device's job options into the current-device and KM keys and resets copies to 1.
     * Boolean options are stored as booleans, duplex becomes Print_Type_Two_Side or
     * Print_Type_One_Side, and page-range numbers are stored as strings so ToSetPageRange and
     * Verify_Page_Range can read them. dev must not be null.
     */
    public static void SetCurrentPrintSetting(Context cx, Model_Device dev)
    {
        final String ACTIVITY_TAG = "==SetCurrentPrintSetting==";

        LOG(ACTIVITY_TAG, "SetCurrentPrintSetting() with dev ip = " + dev.getIP(), INFO);

        Write_String_spEditor(
                cx,
                g().SP_CURRENT_DEVICE_NAME,
                dev.getDeviceName());

        Write_String_spEditor(
                cx,
                g().SP_CURRENT_DEVICE_IP,
                dev.getIP());

        Write_String_spEditor(
                cx,
                g().SP_CURRENT_DEVICE_STATUS,
                dev.getStatus());

        Write_Int_spEditor(
                cx,
                g().SP_KM_COPIES_VALUE,
                1);

        //Account Track Setting
        Write_Bool_spEditor(
                cx,
                g().SP_KM_ACCOUNT_TRACK_OPTION,
                dev.getDepCodeEnable());

        //Account Track Value
        Write_String_spEditor(
                cx,
                g().SP_KM_ACCOUNT_TRACK_VALUE,
                dev.getDepCodeString());

        //Duplex Setting
        Write_Int_spEditor(
                cx,
                g().SP_KM_PRINT_TYPE_VALUE,
                (dev.getDuplexPrintEnable())?
                        g().Print_Type_Two_Side:g().Print_Type_One_Side);

        //Page Range Enable Setting
        Write_Bool_spEditor(
                cx,
                g().SP_KM_PAGE_RANGE_OPTION,
                dev.getPageRangeEnable());

        //Page Range Start Value
        Write_String_spEditor(
                cx,
                g().SP_KM_PAGE_RANGE_START_VALUE,
                String.valueOf(dev.getPageRangeStart()));

        //Page Range End Value
        Write_String_spEditor(
                cx,
                g().SP_KM_PAGE_RANGE_END_VALUE,
                String.valueOf(dev.getPageRangeEnd()));

        //Secure Print Enable Setting
        Write_Bool_spEditor(
                cx,
                g().SP_KM_SECURE_PRINT_OPTION,
                dev.getSecurePrintEnable());

        //Secure Print Value
        Write_String_spEditor(
                cx,
                g().SP_KM_SECURE_PRINT_VALUE,
                dev.getSecurePrintCode());

        //Sort Enable Setting
        Write_Bool_spEditor(
                cx,
                g().SP_KM_SORT_OPTION,
                dev.getCollateEnable());
    }

    /**
     * Restores the defaults. A null string removes the current name and IP keys, status becomes
     * offline, copies become 1, and every option is turned off. The account and secure values
     * become empty, and the page range becomes 1 to 1.
     */
    public static void ClearCurrentPrintSetting(Context cx)
    {
        final String ACTIVITY_TAG = "==ClearCurrentPrintSetting==";

        LOG(ACTIVITY_TAG, "ClearCurrentPrintSetting()", INFO);

        Write_String_spEditor(
                cx,
                g().SP_CURRENT_DEVICE_NAME,
                null);

        Write_String_spEditor(
                cx,
                g().SP_CURRENT_DEVICE_IP,
                null);

        Write_String_spEditor(
                cx,
                g().SP_CURRENT_DEVICE_STATUS,
                g().DEF_DEVICE_STATUS_OFFLINE);

        Write_Int_spEditor(
                cx,
                g().SP_KM_COPIES_VALUE,
                1);

        //Account Track Setting
        Write_Bool_spEditor(
                cx,
                g().SP_KM_ACCOUNT_TRACK_OPTION,
                false);

        //Account Track Value
        Write_String_spEditor(
                cx,
                g().SP_KM_ACCOUNT_TRACK_VALUE,
                "");

        //Duplex Setting
        Write_Int_spEditor(
                cx,
                g().SP_KM_PRINT_TYPE_VALUE,
                g().Print_Type_One_Side);

        //Page Range Enable Setting
        Write_Bool_spEditor(
                cx,
                g().SP_KM_PAGE_RANGE_OPTION,
                false);

        //Page Range Start Value
        Write_String_spEditor(
                cx,
                g().SP_KM_PAGE_RANGE_START_VALUE,
                "1");

        //Page Range End Value
        Write_String_spEditor(
                cx,
                g().SP_KM_PAGE_RANGE_END_VALUE,
                "1");

        //Secure Print Enable Setting
        Write_Bool_spEditor(
                cx,
                g().SP_KM_SECURE_PRINT_OPTION,
                false);

        //Secure Print Value
        Write_String_spEditor(
                cx,
                g().SP_KM_SECURE_PRINT_VALUE,
                "");

        //Sort Enable Setting
        Write_Bool_spEditor(
                cx,
                g().SP_KM_SORT_OPTION,
                false);
    }

    /**
     * Looks up type-1 history entries by exact IP. On a match it writes that device's options just
     * as SetCurrentPrintSetting would; with no match it clears them. The loop does not stop at a
     * match, so with duplicate IPs the last entry wins, whereas getPrinterInHistoryListByIP
     * returns the first.
     */
    public static void getDefaultPrintSetting (Context cx, String ip)
    {
        final String ACTIVITY_TAG = "==getDefaultPrintSetting==";

        LOG(ACTIVITY_TAG, "getDefaultPrintSetting() with dev ip = " + ip, INFO);

        boolean isFind = false;
        boolean isSetDefault = false;
        Model_History recent_history = new Model_History(cx);
        recent_history.db_open();
        // The result may be null or empty; both cases lead to ClearCurrentPrintSetting.
        List<Model_Device> mDeviceList= recent_history.db_getByType(1);
        Model_Device mDev = null;

        if(mDeviceList==null || mDeviceList.size()== 0) {
            //There is no printer in history list
            isSetDefault = true;
        }else{
            for(int i=0;i<mDeviceList.size();i++)
            {
                if(mDeviceList.get(i).getIP().equals(ip))
                {
                    mDev = mDeviceList.get(i);
                    isFind = true;
                }
            }
            if(isFind == true){
                isSetDefault = false;
            }else{
                isSetDefault = true;
            }
        }

        // mDev is set whenever isSetDefault is false, since both depend on a match.
        if(isSetDefault == false) {
            //Set Current Print Setting
            Write_String_spEditor(
                    cx,
                    g().SP_CURRENT_DEVICE_NAME,
                    mDev.getDeviceName());

            Write_String_spEditor(
                    cx,
                    g().SP_CURRENT_DEVICE_IP,
                    mDev.getIP());

            Write_String_spEditor(
                    cx,
                    g().SP_CURRENT_DEVICE_STATUS,
                    mDev.getStatus());

            Write_Int_spEditor(
                    cx,
                    g().SP_KM_COPIES_VALUE,
                    1);

            //Account Track Setting
            Write_Bool_spEditor(
                    cx,
                    g().SP_KM_ACCOUNT_TRACK_OPTION,
                    mDev.getDepCodeEnable());

            //Account Track Value
            Write_String_spEditor(
                    cx,
                    g().SP_KM_ACCOUNT_TRACK_VALUE,
                    mDev.getDepCodeString());

            //Duplex Setting
            Write_Int_spEditor(
                    cx,
                    g().SP_KM_PRINT_TYPE_VALUE,
                    (mDev.getDuplexPrintEnable()) ?
                            g().Print_Type_Two_Side : g().Print_Type_One_Side);

            //Page Range Enable Setting
            Write_Bool_spEditor(
                    cx,
                    g().SP_KM_PAGE_RANGE_OPTION,
                    mDev.getPageRangeEnable());

            //Page Range Start Value
            Write_String_spEditor(
                    cx,
                    g().SP_KM_PAGE_RANGE_START_VALUE,
                    String.valueOf(mDev.getPageRangeStart()));

            //Page Range End Value
            Write_String_spEditor(
                    cx,
                    g().SP_KM_PAGE_RANGE_END_VALUE,
                    String.valueOf(mDev.getPageRangeEnd()));

            //Secure Print Enable Setting
            Write_Bool_spEditor(
                    cx,
                    g().SP_KM_SECURE_PRINT_OPTION,
                    mDev.getSecurePrintEnable());

            //Secure Print Value
            Write_String_spEditor(
                    cx,
                    g().SP_KM_SECURE_PRINT_VALUE,
                    mDev.getSecurePrintCode());

            //Sort Enable Setting
            Write_Bool_spEditor(
                    cx,
                    g().SP_KM_SORT_OPTION,
                    mDev.getCollateEnable());

        }else{
            ClearCurrentPrintSetting(cx);
        }
        recent_history.db_close();
    }

    /**
     * Opens the history database for this one update and closes it afterwards.
     */
    public static void setEntryUpdate (Context cx, Model_Device dev){
        final String ACTIVITY_TAG = "==setEntryUpdate==";

        LOG(ACTIVITY_TAG, "setEntryUpdate() with dev ip = " + dev.getIP(), INFO);

        Model_History recent_history = new Model_History(cx);
        recent_history.db_open();
        recent_history.db_UpdateEntry(dev);
        recent_history.db_close();
    }

    /**
     * Only the IP decides the result; name appears only in the log text. A null or empty list
     * gives false, and the database is closed before the list is scanned.
     */
    public static boolean checkPrinterInHistoryList(Context cx, String name, String ip){
        final String ACTIVITY_TAG = "==checkHistoryList==";
        List<Model_Device> mHistoryList;
        LOG(ACTIVITY_TAG, "setEntryUpdate() query {name,ip} = {"
                            + name +","+ ip +"}", INFO);
        Model_History history = new Model_History(cx);
        history.db_open();
        mHistoryList = history.db_getByType(1);
        history.db_close();
        //Compare history list
        if(mHistoryList == null )
        {
            LOG("==setEntryUpdate==", "No printer in historyList !!", ERROR);
            return false;
        }else if(mHistoryList.size() >= 1 ){
            for(int i=0; i < mHistoryList.size(); i++){
                Model_Device mDev = mHistoryList.get(i);
                if(mDev.getIP().equals(ip))
                    return true;
            }
            return false;
        }else{
            LOG("==setEntryUpdate==", "No printer in historyList !!", ERROR);
            return false;
        }
    }

    /**
     * Does the same lookup but returns the first entry whose IP equals ip. It returns null for a
     * null ip, a null or empty list, or no match.
     */
    public static Model_Device getPrinterInHistoryListByIP(Context cx, String ip){
        final String ACTIVITY_TAG = "==getPrinterInHistoryListByIP==";
        List<Model_Device> mHistoryList;

        if(ip == null) {
            LOG(ACTIVITY_TAG, "query ip = null", ERROR);
            return null;
        }
        LOG(ACTIVITY_TAG, "query ip = " + ip, INFO);
        Model_History history = new Model_History(cx);
        history.db_open();
        mHistoryList = history.db_getByType(1);
        history.db_close();
        //Compare history list
        if(mHistoryList == null )
        {
            LOG("==setEntryUpdate==", "No printer in historyList !!", ERROR);
            return null;
        }else if(mHistoryList.size() >= 1 ){
            for(int i=0; i < mHistoryList.size(); i++){
                Model_Device mDev = mHistoryList.get(i);
                if(mDev.getIP().equals(ip))
                    return mDev;
            }
            return null;
        }else{
            LOG("==setEntryUpdate==", "No printer in historyList !!", ERROR);
            return null;
        }
    }

    /**
     * Picks the unit from the whole part of size's logarithm base 1024, then formats with grouping
     * and up to two decimals in the default locale. Example: 500 gives group 0 and "500 B"; 1536
     * gives a ratio of about 1.06, so group 1 and 1536/1024 = 1.5, which is "1.5 KB". Zero or
     * negative sizes give "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Clamps the stored range to the stored total page count and rewrites a key only when its
     * value changes. The end is clamped first so the start is compared with the corrected end:
     * with TotalPage 5, start 7 and end 9, the end becomes 5 and then the start becomes 5. A start
     * below 1 is left as it is, and a stored value that is not a number throws
     * NumberFormatException.
     */
    public static void Verify_Page_Range(Context context)
    {
        int TotalPage =
                Read_Int_spEditor(
                        context,
                        g().SP_PREVIEW_TOTAL_PAGE,
                        1);

        int PageRangeStart = Integer.valueOf(
                Read_String_spEditor(
                        context,
                        g().SP_KM_PAGE_RANGE_START_VALUE,
                        "1")
        );

        int PageRangeEnd = Integer.valueOf(
                Read_String_spEditor(
                        context,
                        g().SP_KM_PAGE_RANGE_END_VALUE,
                        "1"));

        if(PageRangeEnd > TotalPage)
        {
            PageRangeEnd = TotalPage;

            //Write to Save Page Range Value
            Write_String_spEditor(
                    context,
                    g().SP_KM_PAGE_RANGE_END_VALUE,
                    String.valueOf(PageRangeEnd));
        }

        if(PageRangeStart > PageRangeEnd)
        {
            PageRangeStart = PageRangeEnd;

            //Write to Save Page Range Value
            Write_String_spEditor(
                    context,
                    g().SP_KM_PAGE_RANGE_START_VALUE,
                    String.valueOf(PageRangeStart));
        }

    }

    /**
     * Reads a text asset as UTF-8 and joins its lines with \n, so line endings become \n and there
     * is no trailing newline. Any exception while opening or reading, or while closing the reader,
     * makes the result an empty string.
     */
    public static String load_assets_txt_string(Context context, String filename)
    {
        String TAG = "load_assets_txt_string";
        BufferedReader reader = null;
        String contents = "";
        InputStream is = null;
        boolean result = true;

        try
        {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(filename), "UTF-8"));

            // Store content from asset file to contents
            contents = reader.readLine();
            // For an empty asset the first readLine above returns null, so the method returns null
            // rather than an empty string.
            String mLine=null;
            while((mLine = reader.readLine()) != null)
            {
                contents+="\n"+mLine;
            }

        }
        catch (Exception e)
        {
            LOG(TAG, "load_eula_info(1): " + e.toString(),ERROR);
            e.printStackTrace();
            result = false;
        }
        finally
        {
            if(is!=null)
            {
                //Close the input stream
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    LOG(TAG, "load_eula_info(2): " + e.toString(),ERROR);
                    result = false;
                }
            }
            if(reader!=null)
            {
                //Close the text stream
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    LOG(TAG, "load_eula_info(3): " + e.toString(),ERROR);
                    result = false;
                }
            }

        }

        if (result == false)
        {
            contents = "";
        }

        return  contents;
    }

    /**
     * cx must be an Activity, or the cast throws ClassCastException. The flag keeps the screen on
     * while this window is visible, until clearKeepScreenOn removes it.
     */
    public static void setKeepScreenOn(Context cx) {
        final String FUNCTION_TAG = "==setKeepScreenOn==";
        LOG(FUNCTION_TAG, "setKeepScreenOn !",INFO);
        ((Activity)cx).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clears the flag only on the window of the Activity passed in, so it must be the same
     * Activity that setKeepScreenOn received.
     */
    public static void clearKeepScreenOn(Context cx) {
        final String FUNCTION_TAG= "==clearKeepScreenOn==";
        LOG(FUNCTION_TAG, "clearKeepScreenOn !",INFO);
        ((Activity)cx).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
