/*
 * Shows a zoomable, swipeable preview of prepared page images, lets the user review print settings
 * in a pulldown dialog, and sends the output file to a network printer. Each resume with no print
 * dialog open sets up the toolbar and controls from stored values and queries the printer's
 * status. It also posts a layout-time step that computes the preview scale and only then builds
 * the page label and pager. The print button hands a progress dialog and handler1 to PrintJob,
 * whose dialog messages come back to handler1. The network print job reports to handler_KM and the
 * status query reports to handler_manual_job. The dialog references, the pulldown printer icon and
 * the scale ratio are static, so all instances of this activity share them.
 */
package com.selvania.mobileappkm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.NetworkPrint.NetworkPrint_Job;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tw.com.ortiz.touch.ExtendedViewPager;
import tw.com.ortiz.touch.TouchImageView;

public class Activity_Print_Preview extends AppCompatActivity {
    private final String ACTIVITY_TAG = this.getClass().getSimpleName();
    private Context mContext;
    private TextView Page;
    private TextView EmptyMessage;
    /**
     * Replaced in initViewPager; the adapter indexes it by pager position, so it must hold at
     * least TotalPage entries.
     */
    List<String> ShowImagePath = new ArrayList<String>();
    /**
     * Read from "Preview Total Page" in initPageinfo (default 1); used both as the adapter's page
     * count and as the denominator of the page label.
     */
    private int TotalPage = 0;

    /**
     * The handlers and click paths set each reference to null after closing its dialog, and
     * onResume skips all setup while either one is non-null, so these two fields mark a print or
     * cancel in progress.
     */
    private static Dialog CancelDialog = null;
    private static ProgressDialog PrintingDialog = null;
    /**
     * Set when the pulldown dialog is shown, so a status reply that arrives later in
     * handler_manual_job also updates the dialog's printer icon; it is not cleared when that
     * dialog closes.
     */
    private static ImageView PrinterImageView_pulldown = null;
    /**
     * Preview scale factor written by initScaledRatio and read by PDF_makeScaledImage and by the
     * blank placeholder page; it stays at 1.0 until the posted runnable first runs.
     */
    private static double ScaledRatio = 1.0;
    private ImageView PrinterImageView;

    /**
     * Print job created on the first StartKMPrintJob call and reused for every later print.
     */
    private NetworkPrint_Job mNP_Job;
    /**
     * Separate job used only for status queries from check_device_alive, so its replies go to
     * handler_manual_job and not to the print handler.
     */
    private NetworkPrint_Job mNetworkPrint_Job;

    /**
     * Receives the outcome of the network print job started in StartKMPrintJob. Finish and error
     * both close whichever print dialogs are open and show a result dialog. Both then set the
     * static dialog references to null, which lets the next onResume run its setup again.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_KM = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handler_KM Message(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);
            switch(msg.what)
            {
                case NetworkPrint_Job.DEF_NPMSG_PRINTJOB_FINISH:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "DEF_NPMSG_PRINTJOB_FINISH !", Model_GlobalVariable.INFO);
                    PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
                    PrintJob.ClosePrintCancelDialog(CancelDialog);
                    PrintJob.DisplayJobComplete(mContext);
                    CancelDialog = null;
                    PrintingDialog = null;
                    break;
                case NetworkPrint_Job.DEF_NPMSG_PRINTJOB_ERROR:
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "DEF_NPMSG_PRINTJOB_ERROR !", Model_GlobalVariable.ERROR);
                    PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
                    PrintJob.ClosePrintCancelDialog(CancelDialog);
                    PrintJob.DisplayPrintErrorDialog(mContext);
                    CancelDialog = null;
                    PrintingDialog = null;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends a prepared file to the device whose address is stored under "APPLY_DEVICE_IP". The job
     * object is built with the handler from the first call, so later calls keep reporting to that
     * first handler even if they pass another. A missing address or missing file closes the
     * dialogs, shows the print error at once and clears both references. Otherwise the result
     * arrives later as a handler_KM message.
     */
    public void StartKMPrintJob(Context cx, Handler handler_caller, File send_file)
    {
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Start KM Print Job !!", Model_GlobalVariable.INFO);
        if(mNP_Job == null)
        {
            mNP_Job = new NetworkPrint_Job(cx, handler_caller);
        }
        String Print_Device_IP = Model_GlobalVariable.Read_String_spEditor(cx, "APPLY_DEVICE_IP", null);
        // A null or empty stored address is treated as invalid and goes to the error branch below.
        if(Print_Device_IP != null && !Print_Device_IP.equals(""))
        {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Print_Device_IP = " + Print_Device_IP, Model_GlobalVariable.INFO);
            // A missing file is handled the same way as a missing address: dialogs closed, error
            // shown, references cleared.
            if(send_file.exists() == false)
            {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "send_file is not exist !", Model_GlobalVariable.ERROR);
                PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
                PrintJob.ClosePrintCancelDialog(CancelDialog);
                PrintJob.DisplayPrintErrorDialog(mContext);
                PrintingDialog = null;
                CancelDialog = null;
            }
            else if( false == mNP_Job.startPrint(Model_GlobalVariable.get_IP(Print_Device_IP), send_file))
            {
                // A false return is only logged here; the open dialogs stay as they are.
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Start Printing fail !!!", Model_GlobalVariable.INFO);
            }
        }
        else
        {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Print_Device_IP is invalid !" + Print_Device_IP, Model_GlobalVariable.ERROR);
            PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
            PrintJob.ClosePrintCancelDialog(CancelDialog);
            PrintJob.DisplayPrintErrorDialog(mContext);
            PrintingDialog = null;
            CancelDialog = null;
        }
    }

    /**
     * Handles the MESSAGEBOX codes. initItem posts the enable and disable codes here, and this
     * handler is passed to PrintJob.StartPrintJob and to the PrintJob dialog helpers. The cancel
     * codes swap the progress dialog and the cancel dialog, so at most one of them is created by
     * this handler at a time.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler1 = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handleMessage(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);
            switch(msg.what)
            {
                case Model_GlobalVariable.MESSAGEBOX_PRINTING_ENABLE_ITEM:// Refresh the print button from the saved device status
                    // Re-reads the stored status instead of trusting the sender, so a message
                    // posted before a status change still applies the newest value; any value
                    // other than "online" disables printing.
                    String status_saved = Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "offline");
                    if(status_saved.equals("online"))
                    {
                        PrinterImageView.setImageResource(R.drawable.i_printer_online);
                        EnableorDisableItem(true);
                    }
                    else
                    {
                        PrinterImageView.setImageResource(R.drawable.i_printer_offline);
                        EnableorDisableItem(false);
                    }
                    break;
                case Model_GlobalVariable.MESSAGEBOX_PRINTING_DISABLE_ITEM:// Disable the print button
                    EnableorDisableItem(false);
                    break;
                case Model_GlobalVariable.MESSAGEBOX_PRINT_JOB:// Send the output file to the printer
                    // The output path must be stored under "OutputFile" before this message is
                    // sent.
                    String OutputFile = Model_GlobalVariable.Read_String_spEditor(mContext, "OutputFile", null);
                    File OutputPrnFile = new File(OutputFile);
                    // The file is checked here first, so the error dialog appears without a
                    // network job being created.
                    if(OutputPrnFile.exists() == false)
                    {
                        PrintJob.ClosePrintCancelDialog(CancelDialog);
                        CancelDialog = null;
                        PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
                        PrintingDialog = null;
                        PrintJob.DisplayPrintErrorDialog(mContext);
                    }
                    else
                    {
                        StartKMPrintJob(mContext, handler_KM, OutputPrnFile);
                    }
                    break;
                case Model_GlobalVariable.MESSAGEBOX_PRINTING_CANCEL:// Replace the progress dialog with the cancel dialog
                    PrintJob.ClosePrintWarningDialog(mContext, PrintingDialog);
                    PrintingDialog = null;
                    // Reuses an existing cancel dialog, so repeated cancel requests don't create a
                    // new dialog each time.
                    if(CancelDialog == null) {
                        CancelDialog = new Dialog(mContext, R.style.dialog);
                    }
                    PrintJob.DisplayPrintCancelDialog(mContext, CancelDialog, handler1);
                    break;
                case Model_GlobalVariable.MESSAGEBOX_PRINTING_CANCEL_RESULT_OK:// Cancel the job and show the progress dialog
                    // Records the confirmed cancel under "KM Cancel Job Flag"; nothing in this
                    // handler stops the job directly, and the progress dialog is shown again.
                    Model_GlobalVariable.Write_Bool_spEditor(mContext, "KM Cancel Job Flag", true);
                    PrintJob.ClosePrintCancelDialog(CancelDialog);
                    CancelDialog = null;
                    if(PrintingDialog == null) {
                        PrintingDialog = new ProgressDialog(mContext, R.style.dialog);
                    }
                    // Uses the same progress dialog as the plain "back" path below, but passes
                    // false as the flag argument where that path passes true.
                    PrintJob.DisplayPrintWarningDialog(mContext, PrintingDialog, false, handler1);
                    break;
                case Model_GlobalVariable.MESSAGEBOX_PRINTING_CANCEL_RESULT_CANCEL:// Close the cancel dialog and show the progress dialog
                    PrintJob.ClosePrintCancelDialog(CancelDialog);
                    CancelDialog = null;
                    if(PrintingDialog == null) {
                        PrintingDialog = new ProgressDialog(mContext, R.style.dialog);
                    }
                    PrintJob.DisplayPrintWarningDialog(mContext, PrintingDialog, true, handler1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_preview);
        // The activity itself serves as the context for the handlers, listeners and dialogs in
        // this class.
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a print or cancel dialog reference is held, returning to the activity leaves the
        // screen and dialogs untouched.
        if(PrintingDialog == null && CancelDialog == null)
        {
            // initScaledRatio only posts its work. initItem and the status query therefore run
            // first, and the page label and pager are built once layout has finished.
            initToolbar();
            initScaledRatio(mContext);
            initItem();

            String ip = Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_IP", null);
            check_device_alive(ip);
        }
    }

    /**
     * Finds the three bars of the screen, sets the printer icon from the stored status, and routes
     * all three clicks to listenerControl. It also shows the stored device name. Because it runs
     * on every qualifying resume, a printer chosen in Activity_SelectPrinter is picked up when the
     * user returns.
     */
    private void initItem()
    {
        LinearLayout PulldownLinearLayout = (LinearLayout)findViewById(R.id.print_preview_pulldown_Ly);
        LinearLayout PrintLinearLayout = (LinearLayout)findViewById(R.id.print_preview_Print_Ly);
        LinearLayout PrinterLinearLayout = (LinearLayout)findViewById(R.id.print_preview_Printer_Ly);
        PrinterImageView =(ImageView)findViewById(R.id.print_preview_Printer_ImageView);
        String status_saved = Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "offline");
        if(status_saved.equals("online"))
        {
            PrinterImageView.setImageResource(R.drawable.i_printer_online);
            // The message is sent rather than calling EnableorDisableItem directly; the handler
            // re-reads the same stored status, so the outcome matches this branch.
            handler1.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINTING_ENABLE_ITEM);
        }
        else
        {
            PrinterImageView.setImageResource(R.drawable.i_printer_offline);
            handler1.sendEmptyMessage(Model_GlobalVariable.MESSAGEBOX_PRINTING_DISABLE_ITEM);
        }

        PulldownLinearLayout.setOnClickListener(listenerControl);
        PrintLinearLayout.setOnClickListener(listenerControl);
        PrinterLinearLayout.setOnClickListener(listenerControl);

        String Device_Name = Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_NAME", null);
        TextView mDeviceName = (TextView) findViewById(R.id.print_preview_Model_tv);
        mDeviceName.setText(Device_Name);

        Model_GlobalVariable.Verify_Page_Range(mContext);
    }

    /**
     * Changes the enabled state, the clickable state and the background colour together, so a
     * disabled print button both looks different and ignores clicks.
     */
    private void EnableorDisableItem(boolean flag) {
        LinearLayout PrintLinearLayout = (LinearLayout)findViewById(R.id.print_preview_Print_Ly);
        PrintLinearLayout.setEnabled(flag);
        PrintLinearLayout.setClickable(flag);
        if(flag)
            PrintLinearLayout.setBackgroundColor(Color.parseColor("#1A75A2"));
        else
            PrintLinearLayout.setBackgroundColor(Color.parseColor("#555555"));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_print_preview_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The navigation icon only finishes this activity, whereas the pulldown dialog's icon
        // restarts MainActivity in a fresh task.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "exit !", Model_GlobalVariable.INFO);
                finish();
            }
        });
    }

    /**
     * Builds the page label from stored values. It must run before the pager's listener can call
     * setPageinfo, since that writes to Page; initScaledRatio's runnable keeps that order.
     * Example: a stored selection of 2 with a total of 5 shows "3/5", because the stored index is
     * zero-based.
     */
    private void initPageinfo() {
        TotalPage = Model_GlobalVariable.Read_Int_spEditor(mContext, "Preview Total Page", 1);

        LinearLayout PageBackGround = (LinearLayout)findViewById(R.id.print_preview_Page_background_Ly);
        Page = (TextView) findViewById(R.id.print_preview_Page_tv);
        EmptyMessage = (TextView) findViewById(R.id.print_preview_ErrorMessage_tv);
        int page_switch = Model_GlobalVariable.Read_Int_spEditor(mContext, "preview select page", 0);
        setPageinfo(page_switch+1, TotalPage);

        // JPEG input hides the page label and its background; any other image type shows them.
        if(Model_GlobalVariable.Read_Int_spEditor(mContext, "ImageType", Model_GlobalVariable.g().JPEG) == Model_GlobalVariable.g().JPEG)
        {
            PageBackGround.setVisibility(View.GONE);
            Page.setVisibility(View.GONE);
        }
        else
        {
            PageBackGround.setVisibility(View.VISIBLE);
            Page.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the image list, attaches the adapter and restores the page stored under "preview
     * select page" by the listener below. This is how the same page comes back after the activity
     * resumes.
     */
    private void initViewPager()
    {
        ShowImagePath = Model_GlobalVariable.GetShowImagePath(mContext);
        ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.PrintPreview_view_pager);
        mViewPager.setAdapter(new TouchImageAdapter(mContext));
        int page_switch = Model_GlobalVariable.Read_Int_spEditor(mContext, "preview select page", 0);
        mViewPager.setCurrentItem(page_switch);

        // Converts a 10 dp gap between pages to pixels for this screen; for example, density 2.625
        // gives 26.25, which is truncated to 26 px.
        mViewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()));

        mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Only onPageSelected does work: it stores the zero-based position and shows it as a one-based
     * number. Example: position 0 of 4 is stored as 0 and shown as "1/4".
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            Model_GlobalVariable.LOG(ACTIVITY_TAG, "onPageSelected: " + String.valueOf(position), Model_GlobalVariable.INFO);
            Model_GlobalVariable.Write_Int_spEditor(mContext, "preview select page", position);
            setPageinfo(position+1, TotalPage);
        }
    }

    /**
     * Builds one zoomable image view per page when the pager needs it. destroyItem removes that
     * view, and isViewFromObject matches a page to its view by identity, because instantiateItem
     * returns the view itself as the page object.
     */
    private class TouchImageAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public TouchImageAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Uses the stored page total, not ShowImagePath.size(), so the list length and the
            // stored total must agree.
            return TotalPage;
        }

        /**
         * For a missing file, adds a blank placeholder the size of a scaled page and shows the
         * empty message. Otherwise decodes the image by type, turns it upright from its EXIF
         * orientation and adds it at its own pixel size.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String ImagePath = ShowImagePath.get(position);
            TouchImageView img = new TouchImageView(container.getContext());
            View view = null;

            File imageFile = new File(ImagePath);
            // EmptyMessage is shared by all pages. Each instantiation hides it and only a missing
            // file shows it, so it reflects the page instantiated last, which can be a neighbour
            // that the pager builds ahead of the visible one.
            EmptyMessage.setVisibility(View.GONE);
            if (imageFile.exists() == false) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Can't find file: " + ImagePath, Model_GlobalVariable.ERROR);
                view = mLayoutInflater.inflate(R.layout.pager_item, container, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.pager_item_imageView);
                // The placeholder uses a fixed base size times the preview ratio; a ratio of 0.57
                // gives 627 x 855 px after truncation.
                int emptyBitmapWidth = (int)(1100*ScaledRatio);
                int emptyBitmapHeight = (int)(1500*ScaledRatio);
                Bitmap blankBitmap = Bitmap.createBitmap( emptyBitmapWidth, emptyBitmapHeight, Bitmap.Config.ARGB_8888);
                blankBitmap.eraseColor(mContext.getResources().getColor(R.color.NoSelectBackground));
                imageView.setImageBitmap(blankBitmap);
                container.addView(view, blankBitmap.getWidth(), blankBitmap.getHeight());
                EmptyMessage.setVisibility(View.VISIBLE);
            } else {
                int ImageType = Model_GlobalVariable.Read_Int_spEditor(mContext, "ImageType", Model_GlobalVariable.g().JPEG);
                Bitmap bitmapImage = null;
                // JPEG images are fitted to the screen by a whole divisor; every other type is
                // scaled by the static ratio from initScaledRatio.
                if( ImageType == Model_GlobalVariable.g().JPEG)
                    bitmapImage = JPEG_makeScaledImage(mContext, ImagePath);
                else
                    bitmapImage = PDF_makeScaledImage(ImagePath);
                if (bitmapImage == null) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Decode bitmapImage File Error", Model_GlobalVariable.ERROR);
                } else {

                    // The angle stays 0 when the file has no orientation tag, has an unlisted
                    // orientation value, or cannot be read, so the bitmap is then copied
                    // unrotated.
                    int degree = 0;
                    try
                    {
                        ExifInterface exif = new ExifInterface(ImagePath);
                        if (exif != null)
                        {
                            // 讀取圖片中相機方向資訊
                            int ori = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, -1);
                            if( ori != -1)
                            {
                                switch (ori)
                                {
                                    // Only the three plain rotation values are mapped; mirrored
                                    // orientations fall to the default and keep 0.
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        degree = 90;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        degree = 180;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        degree = 270;
                                        break;
                                    default:
                                        degree = 0;
                                }
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
                    }

                    // A rotated copy is made with filtering. At 90 or 270 degrees the width and
                    // height swap, so the sizes passed to addView below are taken after rotation.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    bitmapImage = Bitmap.createBitmap(bitmapImage, 0, 0, bitmapImage.getWidth(), bitmapImage.getHeight(), matrix, true);

                    // FIT_CENTER can enlarge a tiny bitmap to fill the view, while CENTER_INSIDE
                    // only shrinks; a side below 50 px therefore gets the enlarging mode.
                    if (bitmapImage.getWidth() < 50 || bitmapImage.getHeight() < 50) {
                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    img.setImageBitmap(bitmapImage);
                    container.addView(img, bitmapImage.getWidth(), bitmapImage.getHeight());
                    view = img;
                }
            }

            // Null when decoding failed; in that case nothing was added to the container.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Page must already be set by initPageinfo before this is called.
     */
    private void setPageinfo(int page, int totalpage) {
        Page.setText(String.valueOf(page)+"/"+String.valueOf(totalpage));
    }

    /**
     * Posts a runnable to the preview area so that it runs after layout, when the area's height is
     * known. The runnable computes the static ScaledRatio that fits the reference paper page into
     * the screen width and the preview height. It then builds the page label and the pager, so
     * those two always use the new ratio.
     */
    private void initScaledRatio(final Context context)
    {
        Model_GlobalVariable.LOG("initScaledRatio", "IN", Model_GlobalVariable.INFO);
        final LinearLayout PrintPreviewPewviewLinearLayout = (LinearLayout)findViewById(R.id.print_preview_Preview_Ly);
        // Runs after layout so that the preview area height is known
        PrintPreviewPewviewLinearLayout.post(new Runnable() {
            public void run() {
                Model_GlobalVariable.LOG("initScaledRatio", "Runnable IN", Model_GlobalVariable.INFO);

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                float ScreenWidth_dp = dm.widthPixels/dm.density;
                // Divides the entry's size at index 20 of PrintFile.PaperSizeList by 25.4 to get
                // inches, then multiplies by the preview DPI to get the page size in pixels.
                double oriWidth = PrintFile.PaperSizeList.get(20).PaperSizeWidth/25.4 * Model_GlobalVariable.g().DEF_PDF_PREVIEW_RESOLUTION;// inch x DPI
                double oriHeight = PrintFile.PaperSizeList.get(20).PaperSizeHeight/25.4 * Model_GlobalVariable.g().DEF_PDF_PREVIEW_RESOLUTION;
                float PrintPreviewPreivewHeight_dp = PrintPreviewPewviewLinearLayout.getHeight()/dm.density;

                Model_GlobalVariable.LOG("initScaledRatio", "ScreenWidth_dp = " + String.valueOf(ScreenWidth_dp), Model_GlobalVariable.INFO);
                Model_GlobalVariable.LOG("initScaledRatio", "oriWidth = " + String.valueOf(oriWidth), Model_GlobalVariable.INFO);
                Model_GlobalVariable.LOG("initScaledRatio", "oriHeight = " + String.valueOf(oriHeight), Model_GlobalVariable.INFO);

                Model_GlobalVariable.LOG("initScaledRatio", "PrintPreviewPreivewHeight_dp = " + String.valueOf(PrintPreviewPreivewHeight_dp), Model_GlobalVariable.INFO);
                Model_GlobalVariable.LOG("initScaledRatio", "dm.density = " + String.valueOf(dm.density), Model_GlobalVariable.INFO);

                // The density cancels out, so each ratio is really available pixels over page
                // pixels. Example: a 720 px wide screen and a 1240 px wide page give 0.58; a 1000
                // px high preview and a 1754 px high page give 0.57.
                double ScaledRatio_Width_Temp = (double) ScreenWidth_dp/(oriWidth/dm.density);
                double ScaledRatio_Height_Temp = (double) PrintPreviewPreivewHeight_dp/(oriHeight/dm.density);

                Model_GlobalVariable.LOG("initScaledRatio", "ScaledRatio_Width_Temp = " + String.valueOf(ScaledRatio_Width_Temp), Model_GlobalVariable.INFO);
                Model_GlobalVariable.LOG("initScaledRatio", "ScaledRatio_Height_Temp = " + String.valueOf(ScaledRatio_Height_Temp), Model_GlobalVariable.INFO);

                // The smaller ratio is kept so the page fits both across and down; in the example
                // above 0.57 is chosen.
                if(ScaledRatio_Width_Temp > ScaledRatio_Height_Temp)
                    ScaledRatio = ScaledRatio_Height_Temp;
                else
                    ScaledRatio = ScaledRatio_Width_Temp;

                Model_GlobalVariable.LOG("initScaledRatio", "ScaledRatio = " + String.valueOf(ScaledRatio), Model_GlobalVariable.INFO);

                // The label and the pager are built only here, after the ratio exists, so the
                // first pages are already scaled with it.
                initPageinfo();
                initViewPager();
                Model_GlobalVariable.LOG("initScaledRatio", "Runnable OUT", Model_GlobalVariable.INFO);
            }
        });
        Model_GlobalVariable.LOG("initScaledRatio", "OUT", Model_GlobalVariable.INFO);
    }

    /**
     * Returns the JPEG decoded at full size when it already fits the screen width and the preview
     * height. Otherwise it shrinks the image by the smallest whole divisor that makes both sides
     * fit. It reads the preview area's height, so it depends on being called after layout, which
     * holds because the adapter is created from initScaledRatio's runnable. It returns null for an
     * empty or missing path.
     */
    private Bitmap JPEG_makeScaledImage(Context context, String imageFilePath){

        String TAG = "JPEG_makeScaledImage";
        Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);

        if( imageFilePath == null || imageFilePath.equals(""))
        {
            Model_GlobalVariable.LOG(TAG, "No valid ImageFilePath", Model_GlobalVariable.ERROR);
            return null;
        }

        final File imageFile = new File(imageFilePath);
        if(imageFile.exists()==false) {
            Model_GlobalVariable.LOG(TAG, "No valid ImageFile", Model_GlobalVariable.ERROR);
            return null;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final LinearLayout PrintPreviewPewviewLinearLayout = (LinearLayout)findViewById(R.id.print_preview_Preview_Ly);
        float PrintPreviewPreivewHeight_dp = PrintPreviewPewviewLinearLayout.getHeight()/dm.density;
        float ScreenWidth_dp = dm.widthPixels/dm.density;

        //BitmapFactory.Options based on the idea is calculate the scaling and aspect ratio to approximate image size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode reads the image size without loading its pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, opts);

        int oriWidth = opts.outWidth;
        int oriHeight = opts.outHeight;
        int newWidth = oriWidth;
        int newHeight = oriHeight;
        // A local int with the same name as the static ratio; this method steps through whole
        // divisors and does not use initScaledRatio's value.
        int ScaledRatio = 1;

        Model_GlobalVariable.LOG(TAG, "PrintPreviewPreivewHeight_dp = " + String.valueOf(PrintPreviewPreivewHeight_dp), Model_GlobalVariable.INFO);
        Model_GlobalVariable.LOG(TAG, "ScreenWidth_dp = " + String.valueOf(ScreenWidth_dp), Model_GlobalVariable.INFO);
        Model_GlobalVariable.LOG(TAG, "oriWidth = " + String.valueOf(oriWidth), Model_GlobalVariable.INFO);
        Model_GlobalVariable.LOG(TAG, "oriHeight = " + String.valueOf(oriHeight), Model_GlobalVariable.INFO);
        Model_GlobalVariable.LOG(TAG, "oriWidth_dp = " + String.valueOf(oriWidth/dm.density), Model_GlobalVariable.INFO);
        Model_GlobalVariable.LOG(TAG, "oriHeight_dp = " + String.valueOf(oriHeight/dm.density), Model_GlobalVariable.INFO);

        // Example: a 4000 x 3000 image at density 2, with 360 dp of width and 500 dp of height.
        // Divisors 2 to 5 still leave the width too wide; 6 gives 666 x 500 px, which is 333 x 250
        // dp, so the loop stops at 6.
        while(newWidth/dm.density > ScreenWidth_dp || newHeight/dm.density > PrintPreviewPreivewHeight_dp)
        {
            ScaledRatio++;
            newWidth = oriWidth/ScaledRatio;
            newHeight = oriHeight/ScaledRatio;
            Model_GlobalVariable.LOG(TAG, "newWidth = " + String.valueOf(newWidth), Model_GlobalVariable.INFO);
            Model_GlobalVariable.LOG(TAG, "newHeight = " + String.valueOf(newHeight), Model_GlobalVariable.INFO);
            Model_GlobalVariable.LOG(TAG, "newWidth_dp = " + String.valueOf(newWidth/dm.density), Model_GlobalVariable.INFO);
            Model_GlobalVariable.LOG(TAG, "newHeight_dp = " + String.valueOf(newHeight/dm.density), Model_GlobalVariable.INFO);
        }

        //Original
        Bitmap bitmapImage = BitmapFactory.decodeFile(imageFilePath);
        if( ScaledRatio == 1)
        {
            Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
            return bitmapImage;
        }
        //Scale
        Bitmap bitmapImageScale = Bitmap.createScaledBitmap(bitmapImage, newWidth, newHeight, true);

        Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
        return bitmapImageScale;
    }

    /**
     * Applies the static ratio from initScaledRatio to a decoded page image. It returns the
     * decoded bitmap unchanged when the ratio is exactly 1.0, and null for an empty or missing
     * path.
     */
    private Bitmap PDF_makeScaledImage(String imageFilePath)
    {
        String TAG = "PDF_makeScaledImage";
        Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);

        if( imageFilePath == null || imageFilePath.equals(""))
        {
            Model_GlobalVariable.LOG(TAG, "No valid ImageFilePath", Model_GlobalVariable.ERROR);
            return null;
        }

        final File imageFile = new File(imageFilePath);
        if(imageFile.exists()==false) {
            Model_GlobalVariable.LOG(TAG, "No valid ImageFile", Model_GlobalVariable.ERROR);
            return null;
        }

        //Original
        Bitmap bitmapImage = BitmapFactory.decodeFile(imageFilePath);
        if( ScaledRatio == 1)
        {
            Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
            return bitmapImage;
        }
        //Scale
        Bitmap bitmapImageScale = Bitmap.createScaledBitmap(bitmapImage, (int)(bitmapImage.getWidth()*ScaledRatio), (int)(bitmapImage.getHeight()*ScaledRatio), true);

        Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
        return bitmapImageScale;
    }

    /**
     * Builds a full-width dialog at the top of the screen that summarises the stored print
     * settings. Copies, authentication, print type and page range each open a PrintJob editor,
     * which is given the value TextView to update. Details and printer selection dismiss the
     * dialog and open another activity. Back and the navigation icon restart MainActivity in a
     * cleared task, and tapping the pulldown bar only closes the dialog.
     */
    private static void DisplaypulldownDialog(final Context Context1) {
        String ACTIVITY_TAG = "==DisplaypulldownDialog==";
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Display Pull Down Dialog.", Model_GlobalVariable.INFO);

        final Dialog dialog = new Dialog(Context1, R.style.dialog) {
            // 捕捉返回事件按鈕
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The dialog is not cancelable, so the back key would not close it on its own; it
                // is handled here and restarts MainActivity in a new, cleared task.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "exit !", Model_GlobalVariable.INFO);
                    dismiss();
                    Intent intent_main = new Intent();
                    intent_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent_main.setClass(Context1, MainActivity.class);
                    Context1.startActivity(intent_main);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        dialog.setContentView(R.layout.dialog_pulldown);
        dialog.setCancelable(false);
        //讓 dialog 顯示在手機螢幕上方
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP); // 顯示在畫面的上方
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //使dialog填滿螢幕寬度
        dialogWindow.setAttributes(lp);
        dialog.show();

        // Kept in the static field so that a status reply from handler_manual_job can update this
        // icon while the dialog is open.
        PrinterImageView_pulldown = (ImageView) dialog.findViewById(R.id.pulldown_Printer_ImageView);
        String status_saved = Model_GlobalVariable.Read_String_spEditor(Context1, "APPLY_DEVICE_STATUS", "offline");
        if(status_saved.equals("online"))
        {
            PrinterImageView_pulldown.setImageResource(R.drawable.i_printer_online);
        }
        else
        {
            PrinterImageView_pulldown.setImageResource(R.drawable.i_printer_offline);
        }

        TextView PrinterNameTv = (TextView)dialog.findViewById(R.id.pulldown_Model_tv);
        String PrinterName = Model_GlobalVariable.Read_String_spEditor(Context1, "APPLY_DEVICE_NAME", "");
        PrinterNameTv.setText(PrinterName);

        TextView CopiesTitle = (TextView)dialog.findViewById(R.id.pulldown_copies_Tv);
        String CopiesString = Context1.getResources().getString(R.string.str_details_copies)+":";
        CopiesTitle.setText(CopiesString);

        LinearLayout CopiesLinearLayout = (LinearLayout)dialog.findViewById(R.id.pulldown_copies_Ly);
        final TextView CopiesValueTv = (TextView) dialog.findViewById(R.id.pulldown_copies_value_tv);
        // Copies default to 1 when nothing is stored.
        int CopiesValue = Model_GlobalVariable.Read_Int_spEditor(Context1, "KM Copies", 1);
        CopiesValueTv.setText(String.valueOf(CopiesValue));
        CopiesLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Copies !", Model_GlobalVariable.INFO);
                PrintJob.DisplayCopiesDialog(Context1, CopiesValueTv);
            }
        });

        TextView AuthenticationTitle = (TextView)dialog.findViewById(R.id.pulldown_authentication_Tv);
        String AuthenticationString = Context1.getResources().getString(R.string.str_authentication)+":";
        AuthenticationTitle.setText(AuthenticationString);

        LinearLayout AuthenticationLinearLayout = (LinearLayout)dialog.findViewById(R.id.pulldown_authentication_Ly);
        final TextView AccountTrackOptionTv = (TextView) dialog.findViewById(R.id.pulldown_authentication_value_tv);
        // Authentication is shown as ON or OFF from the stored "KM Account Track Option" flag,
        // defaulting to OFF.
        if(Model_GlobalVariable.Read_Bool_spEditor(Context1, "KM Account Track Option", false) == true)
            AccountTrackOptionTv.setText(Context1.getResources().getString(R.string.str_ON));
        else
            AccountTrackOptionTv.setText(Context1.getResources().getString(R.string.str_OFF));
        AuthenticationLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Authentication !", Model_GlobalVariable.INFO);
                PrintJob.DisplayAuthenticationDialog(Context1, AccountTrackOptionTv);
            }
        });

        TextView InputTrayTitle = (TextView)dialog.findViewById(R.id.pulldown_input_tray_Tv);
        String InputTrayString = Context1.getResources().getString(R.string.str_print_settings_input_tray)+":";
        InputTrayTitle.setText(InputTrayString);

        TextView PrintTypeTitle = (TextView)dialog.findViewById(R.id.pulldown_print_type_Tv);
        String PrintTypeString = Context1.getResources().getString(R.string.str_print_settings_print_type)+":";
        PrintTypeTitle.setText(PrintTypeString);

        LinearLayout PrintTypeLinearLayout = (LinearLayout)dialog.findViewById(R.id.pulldown_printtype_Ly);
        final TextView PrintTypeValueTv = (TextView) dialog.findViewById(R.id.pulldown_printtype_value_tv);
        int PrintTypeValue = Model_GlobalVariable.Read_Int_spEditor(Context1, "KM Print Type Value", Model_GlobalVariable.g().Print_Type_One_Side);
        // Any stored value other than the one-sided constant is shown as two-sided.
        if (PrintTypeValue == Model_GlobalVariable.g().Print_Type_One_Side)
            PrintTypeValueTv.setText(Context1.getResources().getString(R.string.str_details_one_sided));
        else
            PrintTypeValueTv.setText(Context1.getResources().getString(R.string.str_details_two_sided));
        PrintTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Print Type !", Model_GlobalVariable.INFO);
                PrintJob.DisplayPrintTypeDialog(Context1, PrintTypeValueTv);
            }
        });

        TextView SpecifyPageRangeTitle = (TextView)dialog.findViewById(R.id.pulldown_specift_page_range_Tv);
        String SpecifyPageRangeString = Context1.getResources().getString(R.string.str_print_settings_specify_page_range)+":";
        SpecifyPageRangeTitle.setText(SpecifyPageRangeString);

        LinearLayout SpecifyPageRangeLinearLayout = (LinearLayout)dialog.findViewById(R.id.pulldown_pagerange_Ly);
        final TextView SpecifyPageRangeValueTv = (TextView) dialog.findViewById(R.id.pulldown_pagerange_value_tv);
        // Both bounds are stored as strings and parsed to ints, defaulting to "1".
        int PageRangeStart = Integer.valueOf(Model_GlobalVariable.Read_String_spEditor(Context1, "KM Page Range Start Value", "1"));
        int PageRangeEnd = Integer.valueOf(Model_GlobalVariable.Read_String_spEditor(Context1, "KM Page Range End Value", "1"));
        // When the option is on, the range is shown as "start - end", for example "3 - 7"; when it
        // is off, the row shows OFF.
        if(Model_GlobalVariable.Read_Bool_spEditor(Context1, "KM Page Range Option", false) == true )
        {
            String PageRange = String.valueOf(PageRangeStart)+" - "+String.valueOf(PageRangeEnd);
            SpecifyPageRangeValueTv.setText(PageRange);
        }
        else
        {
            SpecifyPageRangeValueTv.setText(Context1.getResources().getString(R.string.str_OFF));
        }
        SpecifyPageRangeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Specify Page Range !", Model_GlobalVariable.INFO);
                PrintJob.DisplaySpecifyPageRangeDialog(Context1, SpecifyPageRangeValueTv);
            }
        });

        // Details dismisses the dialog before opening Activity_PrintSettings; returning from there
        // resumes this activity, which reruns its setup when no print dialog is held.
        LinearLayout DetailsLinearLayout = (LinearLayout)dialog.findViewById(R.id.pulldown_details_Ly);
        DetailsLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Details !", Model_GlobalVariable.INFO);
                if (dialog != null) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "dismiss !", Model_GlobalVariable.INFO);
                    dialog.dismiss();
                    Intent intent_settings = new Intent();
                    intent_settings.setClass(Context1, Activity_PrintSettings.class);
                    Context1.startActivity(intent_settings);
                }
            }
        });

        // Tapping the pulldown bar inside the dialog only closes it.
        LinearLayout PulldownLinearLayout = (LinearLayout)dialog.findViewById(R.id.pulldown_Ly);
        PulldownLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Pulldown !", Model_GlobalVariable.INFO);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.tb_pulldown_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "exit !", Model_GlobalVariable.INFO);
                if (dialog != null) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "dismiss !", Model_GlobalVariable.INFO);
                    dialog.dismiss();
                    Intent intent_main = new Intent();
                    intent_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent_main.setClass(Context1, MainActivity.class);
                    Context1.startActivity(intent_main);
                }
            }
        });

        // Opens printer selection after dismissing the dialog; the new choice is applied by this
        // activity's next onResume.
        LinearLayout PrinterLinearLayout = (LinearLayout)dialog.findViewById(R.id.pulldown_Printer_Ly);
        PrinterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Click Printer !", Model_GlobalVariable.INFO);
                if (dialog != null) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "dismiss !", Model_GlobalVariable.INFO);
                    dialog.dismiss();
                    Intent intent_sel_printer = new Intent();
                    intent_sel_printer.setClass(Context1, Activity_SelectPrinter.class);
                    Context1.startActivity(intent_sel_printer);
                }
            }
        });
    }

    /**
     * Shared by the three bars registered in initItem and dispatched on view id; the cast relies
     * on every registered view being a LinearLayout, which holds for those three.
     */
    private View.OnClickListener listenerControl = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            LinearLayout Ly = (LinearLayout) v;
            switch (Ly.getId()) {
                case R.id.print_preview_pulldown_Ly:
                {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Pulldown !", Model_GlobalVariable.INFO);
                    DisplaypulldownDialog(mContext);
                    break;
                }

                case R.id.print_preview_Print_Ly:
                {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Print !", Model_GlobalVariable.INFO);
                    boolean Account_opt = Model_GlobalVariable.Read_Bool_spEditor(mContext, "KM Account Track Option", false);
                    String Account_value = Model_GlobalVariable.Read_String_spEditor(mContext, "KM Account Track Value", "");
                    boolean Password_opt = Model_GlobalVariable.Read_Bool_spEditor(mContext, "KM Secure Print Option", false);
                    String Password_value = Model_GlobalVariable.Read_String_spEditor(mContext, "KM Secure Print Value", "");

                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Account option = "+ String.valueOf(Account_opt), Model_GlobalVariable.INFO);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Account value = "+ Account_value, Model_GlobalVariable.INFO);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Password option = "+ String.valueOf(Password_opt), Model_GlobalVariable.INFO);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Password value = ****", Model_GlobalVariable.INFO);

                    // Blocks printing when authentication is on and the account value isn't
                    // exactly 3 characters or is "000", or when secure print is on and the
                    // password isn't exactly 4 characters. Example: account "012" passes, while
                    // "12" and "000" fail. A value is ignored when its option is off.
                    if( (Account_opt && (Account_value.length()!=3 || Account_value.equals("000"))) ||
                        (Password_opt && Password_value.length()!=4) )
                    {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Account or Password Error !!", Model_GlobalVariable.ERROR);
                        PrintJob.DisplayErrorMessageDialog(mContext, mContext.getResources().getString(R.string.str_err_invalid_id_password));
                        // On invalid credentials no print dialog is shown, and both references are
                        // cleared so the next onResume runs its setup normally.
                        PrintingDialog = null;
                        CancelDialog = null;
                    }
                    else
                    {
                        // Creates the progress dialog only if none exists, then hands it and
                        // handler1 to PrintJob.StartPrintJob.
                        if(PrintingDialog == null) {
                            PrintingDialog = new ProgressDialog(mContext, R.style.dialog);
                        }
                        PrintJob.StartPrintJob(mContext, PrintingDialog, handler1);
                    }
                    break;
                }

                case R.id.print_preview_Printer_Ly:
                {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Press Printer !", Model_GlobalVariable.INFO);
                    Intent intent_sel_printer = new Intent();
                    intent_sel_printer.setClass(mContext, Activity_SelectPrinter.class);
                    startActivity(intent_sel_printer);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Receives the reply to the status query from check_device_alive. A reply updates the print
     * button, this screen's printer icon and, if the pulldown dialog has been shown, its icon too.
     * It also stores the status under "APPLY_DEVICE_STATUS", which initItem and handler1 read
     * later.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_manual_job = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "handleMessage(" + String.valueOf(msg.what) + ")", Model_GlobalVariable.INFO);
            switch(msg.what)
            {
                case NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_FINISH:
                {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GETPRINTERELEMENT FINISH ... !", Model_GlobalVariable.INFO);

                    Model_Device mDev = mNetworkPrint_Job.get_PrinterInfo();
                    // The returned device record is stored before its status is checked, so the
                    // stored entry matches what the screen then shows.
                    Model_GlobalVariable.setEntryUpdate(mContext, mDev);

                    // Any status other than "online" is treated as offline.
                    if(mDev.getStatus().equals("online"))
                    {
                        EnableorDisableItem(true);
                        PrinterImageView.setImageResource(R.drawable.i_printer_online);
                        if(PrinterImageView_pulldown != null)
                            PrinterImageView_pulldown.setImageResource(R.drawable.i_printer_online);
                        Model_GlobalVariable.Write_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "online");
                    }
                    else
                    {
                        EnableorDisableItem(false);
                        PrinterImageView.setImageResource(R.drawable.i_printer_offline);
                        if(PrinterImageView_pulldown != null)
                            PrinterImageView_pulldown.setImageResource(R.drawable.i_printer_offline);
                        Model_GlobalVariable.Write_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "offline");
                    }
                    break;
                }

                case NetworkPrint_Job.DEF_NPMSG_GETPRINTERELEMENT_ERROR:
                    // A failed query counts as offline in the UI and in stored settings, and is
                    // then written to the stored entry for the same address below.
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GETPRINTERELEMENT ERROR ... !", Model_GlobalVariable.ERROR);

                    EnableorDisableItem(false);
                    PrinterImageView.setImageResource(R.drawable.i_printer_offline);
                    if(PrinterImageView_pulldown != null)
                        PrinterImageView_pulldown.setImageResource(R.drawable.i_printer_offline);
                    Model_GlobalVariable.Write_String_spEditor(mContext, "APPLY_DEVICE_STATUS", "offline");

                    //Check Original Entry Status
                    String device_ip = Model_GlobalVariable.Read_String_spEditor(mContext, "APPLY_DEVICE_IP", null);
                    // The entry is looked up by the stored address; if none exists, only the
                    // settings value above changes.
                    Model_Device history_entry = Model_GlobalVariable.getPrinterInHistoryListByIP(mContext, device_ip);
                    if(history_entry != null)
                    {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Set \""+history_entry.getIP()+"\" offline in DB", Model_GlobalVariable.ERROR);
                        history_entry.setStatus("offline");
                        Model_GlobalVariable.setEntryUpdate(mContext, history_entry);
                    }
                    else
                    {
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "NO \""+device_ip+"\" entry in DB, something is unexpectedly wrong !", Model_GlobalVariable.ERROR);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts an asynchronous status query for the given address; the answer arrives in
     * handler_manual_job. A null or empty address returns without a query, which leaves the button
     * state that initItem set from the stored status.
     */
    private void check_device_alive(String ip)
    {
        if(ip == null || ip.equals(""))
        {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "check_device_alive(): The target IP is null !", Model_GlobalVariable.ERROR);
            return;
        }

        if(mNetworkPrint_Job == null)
        {
            // Created once with handler_manual_job and reused for every later query.
            mNetworkPrint_Job = new NetworkPrint_Job(mContext, handler_manual_job);
        }

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "check_device_alive(): "+ip, Model_GlobalVariable.INFO);
        mNetworkPrint_Job.do_GetPrinterInfo(ip);
    }
}
