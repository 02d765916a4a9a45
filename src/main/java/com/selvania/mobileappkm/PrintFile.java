/*
 * Turns a picked PDF or image file into preview pages and then into a printer job: a TIFF holding
 * one JPEG page per image file directory, wrapped in PJL commands in a .prn file. toPrintFile
 * starts the flow. It stores the file's details in shared preferences and opens the preview
 * screen. For PDFs it first opens the document, asks for a password when needed, checks the print
 * permission and renders each page at preview resolution to pdf_pageN.TMP. TIS_Make_Print_File
 * later reads those preferences back, renders print_pageN.TMP files at the print resolution, and
 * has Make_Tiff_File and MakePrn build the TIFF and .prn files; with the PDF bypass setting at 0
 * it instead trims the PDF to the page range and saves it. Apart from the fixed paper table,
 * methods share no fields: preference keys such as "pickedFile", "OriginalPDF", "PDF PW",
 * "OutputTiff" and "OutputFile", and files in the temp folder, carry state between calls, so each
 * key must be written before the method that reads it runs.
 */
package com.selvania.mobileappkm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.radaee.pdf.BMP;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and PaperSizeList is the only field. Methods that cast cx to Activity
 * (for resources, finish or starting the preview) need an Activity context, not an application
 * one.
 */
public class PrintFile {
        
    //(index , width at 72 dpi , height at 72 dpi , width in mm , height in mm)
    public static List<PaperSize> PaperSizeList = new ArrayList<PaperSize>() {
        {        
            // Each entry's index must equal its position in the list, because PDF_Search_PaperSize
            // returns PaperSizeIndex and TIS_Page_Render passes that value to PaperSizeList.get.
            // Entries run in non-decreasing 72 dpi width, and by height within equal widths, so
            // the search's first match is the narrowest, then shortest, size that fits. Index 23
            // is the last row and the search's fallback.
            add(new PaperSize(0  , 396 , 612  , 140 , 216));
            add(new PaperSize(1  , 419 , 595  , 148 , 210));
            add(new PaperSize(2  , 516 , 728  , 182 , 257));
            add(new PaperSize(3  , 552 , 765  , 195 , 270));
            add(new PaperSize(4  , 576 , 936  , 203 , 330));
            add(new PaperSize(5  , 585 , 954  , 206 , 337));
            add(new PaperSize(6  , 595 , 419  , 210 , 148));
            add(new PaperSize(7  , 595 , 842  , 210 , 297));
            add(new PaperSize(8  , 595 , 935  , 210 , 330));
            add(new PaperSize(9  , 612 , 396  , 216 , 140));
            add(new PaperSize(10 , 612 , 792  , 216 , 280));
            add(new PaperSize(11 , 612 , 936  , 216 , 330));
            add(new PaperSize(12 , 612 , 972  , 216 , 343));
            add(new PaperSize(13 , 612 , 1008 , 216 , 356));
            add(new PaperSize(14 , 623 , 935  , 220 , 330));
            add(new PaperSize(15 , 728 , 515  , 257 , 182));
            add(new PaperSize(16 , 728 , 1031 , 257 , 364));
            add(new PaperSize(17 , 756 , 522  , 267 , 184));
            add(new PaperSize(18 , 765 , 552  , 270 , 195));
            add(new PaperSize(19 , 765 , 1105 , 270 , 390));
            add(new PaperSize(20 , 792 , 612  , 280 , 216));
            add(new PaperSize(21 , 792 , 1224 , 280 , 432));
            add(new PaperSize(22 , 842 , 595  , 297 , 210));
            add(new PaperSize(23 , 842 , 1191 , 297 , 420));
        }};
    
    /**
     * Entry point for a chosen file. It resets the preview page, loads the default print settings
     * for the device stored under "APPLY_DEVICE_IP" (null when none was applied), then branches on
     * the file name. qrcode_flg only matters on the image branch.
     */
    public static void toPrintFile(Context cx , File f , Boolean qrcode_flg)
    {
    	String FUNCTION_TAG = "==toPrintFile==";
	    
	    String FilePath = f.getAbsolutePath();
	    String FolderPath = Model_GlobalVariable.getFolderPath("Altair-R_Temp", cx);
	    
	    Model_GlobalVariable.LOG(FUNCTION_TAG, "FilePath = " + FilePath, Model_GlobalVariable.INFO);
	    
	    int selectPageIdx = 0; //default select page
	    // Page index 0 is stored so the preview opens on the first page for every new file,
	    // whatever page was selected for the previous one.
	    Model_GlobalVariable.Write_Int_spEditor(cx, "preview select page", selectPageIdx);
	    
	    //set KM default setting
	    String ApplyedDeviceIP = Model_GlobalVariable.Read_String_spEditor(cx, "APPLY_DEVICE_IP", null);
        Model_GlobalVariable.getDefaultPrintSetting(cx , ApplyedDeviceIP);
	    
	    // The choice rests on Model_GlobalVariable.isPDF applied to the file name alone. Any other
	    // file goes down the image path, where TIS_Page_Render later copies it and decodes it as a
	    // bitmap.
	    if(Model_GlobalVariable.isPDF(f.getName())==true) {
	    	processPdfFile(cx , f , FolderPath);
	    } else {
	    	processJPGFile(cx , f , qrcode_flg);
	    }
    }
    
    /**
     * Stores what the preview and TIS_Make_Print_File need for a single-image job, then opens the
     * preview. When qrcode_flg is true, "pickedFilename" is written as null instead of the name.
     * "pickedFile" always holds the absolute path that TIS_Page_Render later copies.
     */
    private static void processJPGFile(Context cx , File JPGFILE , Boolean qrcode_flg)
    {
    	String FUNCTION_TAG = "==processJPGFile==";
    	String Filename = null;
    	if(!qrcode_flg) {
    		Filename = JPGFILE.getName();
    	}
    	Model_GlobalVariable.Write_String_spEditor(cx, "pickedFilename", Filename); 
    	Model_GlobalVariable.Write_String_spEditor(cx, "pickedFile", JPGFILE.getAbsolutePath());
    	// An image is always treated as one page. ImageType JPEG makes TIS_Make_Print_File take
    	// its image branch.
    	Model_GlobalVariable.Write_Int_spEditor(cx, "Preview Total Page", 1);
    	Model_GlobalVariable.Write_Int_spEditor(cx, "ImageType", Model_GlobalVariable.g().JPEG);
    	
    	Model_GlobalVariable.LOG(FUNCTION_TAG, "pickedFile = " + JPGFILE.getAbsolutePath(), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(FUNCTION_TAG, "Preview Totalpage = 1", Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(FUNCTION_TAG, "ImageType = 1", Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(FUNCTION_TAG, "Page Range Start = 1", Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(FUNCTION_TAG, "Page Range end = 1", Model_GlobalVariable.INFO);
    	// The preference writes come first so the preview screen started here finds them in place.
    	gotoPrintSettingsPage(cx);
    }
    
    
    /**
     * Clears any password left from an earlier PDF, so DecodePDF first tries the empty stored
     * password. DecodePDF then opens the password dialog itself if the document needs one.
     */
    private static void processPdfFile(Context cx , File pdfFile , String FolderPath)
    {
    	String FUNCTION_TAG = "==processPdfFile==";
        
        String mPdfFilePath = pdfFile.getAbsolutePath();
        Model_GlobalVariable.Write_String_spEditor(cx, "PDF PW", ""); //clear old pdf password
        
        if(mPdfFilePath != null)
        {
        	DecodePDF(cx , pdfFile , FolderPath , true);     	         
        }
        else
        {
        	Model_GlobalVariable.LOG(FUNCTION_TAG, "PDF File Path null.", Model_GlobalVariable.ERROR);
        }
    }
    
	/**
	 * Renders every page of a PDF opened without a password to JPEG files in OutputFolderPath, at
	 * one pixel per PDF unit. It returns the number of pages written, or 0 when the file cannot be
	 * opened or a write fails. Output names continue from the "Scan PDF Convert Count" preference,
	 * which this method reads but does not update. If that count is not advanced between calls, a
	 * later call overwrites earlier pdf_page files. OutputFolderPath needs a trailing separator,
	 * since names are appended to it directly.
	 */
	public static int processScanPdfFile(Context cx , File pdfFile , String OutputFolderPath , int intPdfWidth , int intPdfHeight)
    {
    	String FUNCTION_TAG = "==processScanPdfFile==";
        int ret = 0;
        String mPdfFilePath = pdfFile.getAbsolutePath();
        
        if(mPdfFilePath != null)
        {
        	Document m_doc = null;
        	Boolean pdfflg = false;
    	    // Global.Init runs before each Document is created here. Every method in this class
    	    // that opens a PDF repeats the call rather than counting on an earlier one.
    	    Global.Init(cx);
    	    m_doc = new Document();
    	    ret = TIS_Open_PDF(m_doc , mPdfFilePath , null);
    	    
    	    // Only code 0 continues. A password request or any other error closes the document,
    	    // and ret is reset to 0 further down.
    	    if(ret == 0) //No Password protected
    		{
    			pdfflg = true;
    		}
    		else
    		{
    			m_doc.Close();
    		}
    	    
    	    if(pdfflg)
    	    {
    	        int mPdfTotalPageCount = m_doc.GetPageCount();
    			int cnt = Model_GlobalVariable.Read_Int_spEditor(cx, "Scan PDF Convert Count", 0);
    			for(int currentpage = 1 ; currentpage <= mPdfTotalPageCount ; currentpage++)
    			{
    				// Example: with a stored count of 3, page 1 goes to pdf_page4.TMP and page 2
    				// to pdf_page5.TMP. Despite the .TMP suffix, the files hold JPEG data.
    				String mPdfFileOutputPath = OutputFolderPath + "pdf_page" + Integer.toString(cnt+currentpage) + ".TMP";
    				// The page size in PDF units is rounded to whole pixels. At ratio 1 a 595.3 ×
    				// 841.9 page gives a 595 × 842 bitmap.
    				int pageWidth = Math.round(m_doc.GetPageWidth(currentpage-1));
            		int pageHeight= Math.round(m_doc.GetPageHeight(currentpage-1));
            		Model_GlobalVariable.LOG(FUNCTION_TAG, "PDF pageWidth  = " + String.valueOf(pageWidth) , Model_GlobalVariable.INFO);
            		Model_GlobalVariable.LOG(FUNCTION_TAG, "PDF pageHeight = " + String.valueOf(pageHeight), Model_GlobalVariable.INFO);
            		
            		Page pdfpage = m_doc.GetPage(currentpage-1);
            		Bitmap PageBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
               
	                float m_ratio = 1.0f;
	                // The y scale is negative and the y offset equals the page height. So page y =
	                // 0 lands on the bitmap's bottom row and y = height on its top, turning PDF's
	                // upward y axis into the bitmap's downward one.
	                Matrix mat = new Matrix(m_ratio, -m_ratio, 0, m_doc.GetPageHeight(currentpage-1)*m_ratio);
	                pdfpage.RenderPrepare(PageBitmap);
	                pdfpage.RenderToBmp(PageBitmap, mat);
	                mat.Destroy();
	                
	                // The rendered bitmap passes through the library's BMP object (Create,
	                // MulAlpha, then Free) before it is compressed. The page is closed once
	                // rendering is done, since only the bitmap is needed afterwards.
	                BMP bmp=new BMP();
	        		bmp.Create(PageBitmap);
	        		bmp.MulAlpha();
	        		bmp.Free(PageBitmap);
	                
	                pdfpage.Close();

	                FileOutputStream fOut;
	    			try {
	    				fOut = new FileOutputStream(mPdfFileOutputPath);
	    				// Quality 100 is the highest the JPEG encoder accepts, so the page images
	    				// lose as little detail as the format allows.
	    				PageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
	    				fOut.flush();
	    				fOut.close();
	    			} catch (FileNotFoundException e) {
	    				e.printStackTrace();
	    				Model_GlobalVariable.LOG(FUNCTION_TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
	    				return 0;
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    				Model_GlobalVariable.LOG(FUNCTION_TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
	    				return 0;
	    			}
    			}
    			m_doc.Close();
    			// On success ret becomes the page count, which is the value callers treat as
    			// success.
    			ret = mPdfTotalPageCount;
    	    }
    	    else
    	    {
    	    	Model_GlobalVariable.LOG(FUNCTION_TAG, "PDF File Failed.", Model_GlobalVariable.ERROR);
    	    	ret = 0;
    	    }
        }
        else
        {
        	Model_GlobalVariable.LOG(FUNCTION_TAG, "PDF File Path null.", Model_GlobalVariable.ERROR);
        	ret = 0;
        }
        
        return ret;
    }
    
    /**
     * Shows a password dialog that the back key and outside taps cannot dismiss, and returns at
     * once; the outcome arrives through the two button listeners. OK stores the text and retries
     * DecodePDF with show_input_password false, so a second wrong password shows the cannot-print
     * error instead of a new dialog. Cancel clears "KM Check File Select Flag" and ends the flow.
     */
    private static void InputPassword(Context cx , File pdfFile , String FolderPath) {
    	Model_GlobalVariable.LOG("==InputPassword==", "Display Input Password Dialog.", Model_GlobalVariable.INFO);
    	
    	final Dialog dialog = new Dialog(cx, R.style.dialog);
        dialog.setContentView(R.layout.dialog_input_password);
        dialog.setCancelable(false);
        dialog.show();
        final EditText PasswordEditText = (EditText) dialog.findViewById(R.id.dialog_input_password_value);
        
        Button mOKButton = (Button)dialog.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            	Model_GlobalVariable.LOG("==InputPassword==", "Click OK Button !", Model_GlobalVariable.INFO);
            	
            	if(dialog!=null){
            		String PDFUserPassword = PasswordEditText.getText().toString();
            		
            		// The password is saved before the retry because DecodePDF reads it from
            		// preferences rather than taking it as an argument. It also stays stored for
            		// TIS_Make_Print_File, which reopens the PDF with it.
            		Model_GlobalVariable.Write_String_spEditor(cx, "PDF PW", PDFUserPassword);
            		dialog.dismiss();
		            DecodePDF(cx , pdfFile , FolderPath , false);
            	}
            }
        });
        
        Button mCancelButton = (Button)dialog.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            	Model_GlobalVariable.LOG("==InputPassword==", "Click Cancel Button !", Model_GlobalVariable.INFO);
            	
            	if(dialog!=null){
            		Model_GlobalVariable.Write_Bool_spEditor(cx, "KM Check File Select Flag", false); 
            		dialog.dismiss();
            	}
            }
        });
	}
    
    /**
     * Opens the PDF with the stored password and decides what comes next. Code -1 (a password
     * request, or a damaged file as reported by TIS_Open_PDF) opens the dialog on the first
     * attempt and shows the cannot-print error on the retry. Code 0 goes on to the
     * print-permission check. Other negative codes show no message and only clear "KM Check File
     * Select Flag". On success every page is rendered to preview images, the PDF's name, type and
     * path are stored, and the preview opens unless the document has no pages.
     */
    private static void DecodePDF(Context cx , File pdfFile , String FolderPath , boolean show_input_password)
    {
    	String FUNCTION_TAG = "==DecodePDF==";
        int ret = 0;
        boolean do_flg = false;
        String mPdfFilePath = pdfFile.getAbsolutePath();
        Model_GlobalVariable.LOG(FUNCTION_TAG, "mPdfFilePath = " + mPdfFilePath, Model_GlobalVariable.INFO);
        
        Document m_doc = null;

	    Global.Init(cx);
	    m_doc = new Document();
	    String pdfFilePath = pdfFile.getAbsolutePath();
	    String password = Model_GlobalVariable.Read_String_spEditor(cx, "PDF PW", "");
	    ret = TIS_Open_PDF(m_doc , pdfFilePath , password);
	    if(ret == -1) {
	    	if(show_input_password==true) {
	    		InputPassword(cx , pdfFile , FolderPath);
	    	}
	    	else {
	    		// cx must be an Activity here. The %@ placeholder in the message template is
	    		// replaced with the file name.
	    		Resources res = ((Activity)cx).getResources();
	    		String displayMSG =  res.getString(R.string.str_err_print_cannot_print);
	    		PrintJob.DisplayErrorMessageDialog(cx , displayMSG.replace("%@", pdfFile.getName()));
	    	}
    	}
    	
		if(ret == 0)
		{
			password = Model_GlobalVariable.Read_String_spEditor(cx, "PDF PW", "");
			// Check_PDF_Print_Flg opens the file a second time with the same password, so the
			// permission check does not touch m_doc.
			if(PrintFile.Check_PDF_Print_Flg(cx, mPdfFilePath, password)) {
				do_flg = true;
			}
			else {
				Resources res = ((Activity)cx).getResources();
	    		String displayMSG =  res.getString(R.string.str_err_print_cannot_print);
	    		PrintJob.DisplayErrorMessageDialog(cx , displayMSG.replace("%@", pdfFile.getName()));	
			}
    	}
        
        if(do_flg) {
	        // TIS_PDFtoImages closes m_doc itself, which is why only the failure branch below
	        // closes it. Passing the preview resolution makes TIS_Page_Render skip the grayscale,
	        // page-fitting and rotation steps.
	        int mPdfTotalPageCount = TIS_PDFtoImages(cx , m_doc , mPdfFilePath , FolderPath , Model_GlobalVariable.g().DEF_PDF_PREVIEW_RESOLUTION);
	        
	        Model_GlobalVariable.Write_String_spEditor(cx, "pickedFilename", pdfFile.getName());
	        Model_GlobalVariable.Write_Int_spEditor(cx, "ImageType", Model_GlobalVariable.g().PDF);
	        // OriginalPDF is the path that TIS_Make_Print_File reopens later, so it must hold the
	        // source file and not a rendered page.
	        Model_GlobalVariable.Write_String_spEditor(cx, "OriginalPDF", mPdfFilePath);
	        
	        Model_GlobalVariable.LOG(FUNCTION_TAG, "Original PDF = " + Model_GlobalVariable.Read_String_spEditor(cx, "OriginalPDF" , null), Model_GlobalVariable.INFO);
			Model_GlobalVariable.LOG(FUNCTION_TAG, "Totalpage = " + String.valueOf(mPdfTotalPageCount), Model_GlobalVariable.INFO);
			Model_GlobalVariable.LOG(FUNCTION_TAG, "ImageType = 2", Model_GlobalVariable.INFO);
			Model_GlobalVariable.LOG(FUNCTION_TAG, "Page Range Start = 1", Model_GlobalVariable.INFO);
			Model_GlobalVariable.LOG(FUNCTION_TAG, "Page Range end = " + String.valueOf(mPdfTotalPageCount), Model_GlobalVariable.INFO);
					
	        // A document with no pages keeps the current screen and clears the selection flag
	        // instead of opening an empty preview.
	        if(mPdfTotalPageCount != 0)
	        {
		        gotoPrintSettingsPage(cx);
	        }
	        else
	        {
	        	Model_GlobalVariable.Write_Bool_spEditor(cx, "KM Check File Select Flag", false); 
	        }
        }
        else {
        	Model_GlobalVariable.Write_Bool_spEditor(cx, "KM Check File Select Flag", false); 
        	m_doc.Close();
        }
    }
    /**
     * Returns true only when the file opens with the given password and its permission value has
     * the 4 bit set. A failed open returns false, the same as a missing print right. A Document is
     * created and closed on every call, independent of any document the caller holds open.
     */
    public static boolean Check_PDF_Print_Flg(Context cx , String PDFPath , String Password) {
    	String TAG = "==Check_PDF_Print_Flg==";
    	boolean result = false;
    	
    	Global.Init(cx);
        Document doc = new Document();
        
        Model_GlobalVariable.LOG(TAG, "PDF Path = " + PDFPath, Model_GlobalVariable.INFO);
        // Only whether a password was given is logged, not its text.
        Model_GlobalVariable.LOG(TAG, "PDF Password = " + ((Password == null || Password.isEmpty()) ? "(none)" : "******"), Model_GlobalVariable.INFO);
        
        if (doc.Open(PDFPath, Password) == 0) //Open Success.
		{
		    int Permission = doc.GetPermission();
		    Model_GlobalVariable.LOG(TAG, "GetPermission = " + Integer.toBinaryString(Permission), Model_GlobalVariable.INFO);
		    //the third bit from the right is the print right
			if((Permission & 4) != 0) {
			    Model_GlobalVariable.LOG(TAG, "Can print the PDF", Model_GlobalVariable.INFO);
			    result = true;
			}
			else {
				Model_GlobalVariable.LOG(TAG, "Can not print the PDF", Model_GlobalVariable.ERROR);
			}
		}
        
        /* close file */
        doc.Close();
		
    	return result;
    }
    /**
     * Finishes the calling activity before starting the preview, so cx must be an Activity. The
     * finished screen is not kept for the back key to return to.
     */
    private static void gotoPrintSettingsPage(Context cx)
    {
    	((Activity) cx).finish();
    	Intent intent_PrintSettings = new Intent();
    	intent_PrintSettings.setClass(cx, Activity_Print_Preview.class);
    	cx.startActivity(intent_PrintSettings);
    }
    
    /**
     * Centers the bitmap on a white canvas of the fixed output size from Model_GlobalVariable. The
     * start point uses integer halves: with a 600 × 600 canvas and a 201 × 201 code, StartX = 300
     * − 100 = 200. A code larger than the canvas gives a negative start and is clipped at the
     * edges.
     */
    private static Bitmap overlay(Bitmap qrcodebmp) {
        int BackgroundWidth = Model_GlobalVariable.g().DEF_QRCODE_OUTPUT_WIDTH;
        int BackgroundHeight = Model_GlobalVariable.g().DEF_QRCODE_OUTPUT_HEIGHT;
        int StartX = (BackgroundWidth/2) - (qrcodebmp.getWidth()/2);
        int StartY = (BackgroundHeight/2) - (qrcodebmp.getHeight()/2);
        
        Bitmap Background = Bitmap.createBitmap(BackgroundWidth, BackgroundHeight, Bitmap.Config.ARGB_8888);
        Background.eraseColor(Color.WHITE);
        
	    // The white background is drawn first, so every pixel the code does not cover stays white.
	    Bitmap bmOverlay = Bitmap.createBitmap(Background.getWidth(), Background.getHeight(), Background.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(Background, new android.graphics.Matrix(), null);
	    canvas.drawBitmap(qrcodebmp, StartX, StartY, null);
	    return bmOverlay;
    }
    
	/**
	 * Renders every page of an already opened document to imagefolder/pdf_pageN.TMP, numbered from
	 * 1, and records the count under "Preview Total Page". It closes doc before returning, so
	 * callers must not use the document afterwards. A document with no pages writes no files and
	 * returns 0. imagefolder needs a trailing separator.
	 */
	public static int TIS_PDFtoImages(Context cx , Document doc , String pdfFilePath , String imagefolder , int resolution) {
    	String TAG = "==TIS_PDFtoImages==";
    	Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "pdfFilePath = " + pdfFilePath, Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "imagefolder = " + imagefolder, Model_GlobalVariable.INFO);
 
		int totalpage = doc.GetPageCount();
		Model_GlobalVariable.Write_Int_spEditor(cx, "Preview Total Page", totalpage);
		Model_GlobalVariable.LOG(TAG, "Preview PDF Total Page = " + String.valueOf(totalpage), Model_GlobalVariable.INFO);
		
		for(int currentpage = 1 ; currentpage <= totalpage ; currentpage++)
		{
			String s = Integer.toString(currentpage);
			
			String NewimagePath = imagefolder + "pdf_page" + s + ".TMP";
			
			// The page number passed here is 1-based, and TIS_Page_Render subtracts one for the
			// library's index. The PDF file type selects the document branch there.
			TIS_Page_Render(cx, doc, NewimagePath, currentpage , resolution , Model_GlobalVariable.g().PDF);
		}
		doc.Close();
		
    	Model_GlobalVariable.LOG(TAG, "OUT " + String.valueOf(totalpage), Model_GlobalVariable.INFO);
		return totalpage;
    }
    
	/**
	 * Rotates the image by rotate degrees and writes it over the same file as a JPEG at quality
	 * 100. createBitmap with a rotation matrix returns a bitmap sized to the rotated bounds, so
	 * width and height swap for 90 or 270.
	 */
	public static void TIS_Rotate_Image(Context cx , String ImagePath , int rotate) {
    	String TAG = "==TIS_Rotate_Image==";
    	Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "ImagePath = " + ImagePath, Model_GlobalVariable.INFO);
    	
    	Bitmap bmp = BitmapFactory.decodeFile(ImagePath);
    	android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.postRotate(rotate);
		
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(ImagePath);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
		}
		// Only the rotated bitmap is recycled here. The decoded original is left to the garbage
		// collector once bmp is reassigned.
		bmp.recycle();
    	Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
    }
    
	/**
	 * Redraws the image at ImagePath onto a white canvas of PageWidth × PageHeight pixels and
	 * writes the result over the file as a JPEG. PDF pages are drawn unscaled and centered. Other
	 * images are scaled uniformly until their width or their height fills the page, whichever
	 * limits first, and are placed at the top-left corner. All margins are zero, so the usable
	 * area equals the whole page.
	 */
	private static void TIS_Image_Processing(String ImagePath , int PageWidth , int PageHeight , int filetype) {
    	String TAG = "==TIS_Image_Processing==";
    	
    	int PageMargin = 0;
    	int pageSizeWidth = PageWidth;
		int pageSizeHeight = PageHeight;
		int bottomMargin = PageMargin;
		int topMargin = PageMargin;
		int rightMargin = PageMargin;
		int leftMargin = PageMargin;
		int usablePageWidthSize = pageSizeWidth - (rightMargin + leftMargin);
		int usablePageHeightSize = pageSizeHeight - (topMargin + bottomMargin);
		
    	Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "ImagePath = " + ImagePath, Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "PageWidth = " + String.valueOf(PageWidth), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "PageHeight = " + String.valueOf(PageHeight), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "PageMargin = " + String.valueOf(PageMargin), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "pageSizeWidth = " + String.valueOf(pageSizeWidth), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "pageSizeHeight = " + String.valueOf(pageSizeHeight), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "usablePageWidthSize = " + String.valueOf(usablePageWidthSize), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "usablePageHeightSize = " + String.valueOf(usablePageHeightSize), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "leftMargin = " + String.valueOf(leftMargin), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "rightMargin = " + String.valueOf(rightMargin), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "topMargin = " + String.valueOf(topMargin), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "bottomMargin = " + String.valueOf(bottomMargin), Model_GlobalVariable.INFO);
    	
    	String NewOutputimage = ImagePath;
   	 	
   	 	ByteArrayOutputStream stream = new ByteArrayOutputStream();
   	 	BitmapFactory.Options options = new BitmapFactory.Options();
   	 	
   	 	options.inJustDecodeBounds=false;
	 	// inJustDecodeBounds false means the full bitmap is decoded. inSampleSize stays at its
	 	// default, so no downsampling is applied.
	 	Bitmap oldbmp = BitmapFactory.decodeFile(ImagePath , options);
	 	Model_GlobalVariable.LOG(TAG, "options.inSampleSize = " + String.valueOf(options.inSampleSize), Model_GlobalVariable.INFO);
	 	
	 	Bitmap newbmp = Bitmap.createBitmap(pageSizeWidth, pageSizeHeight, Bitmap.Config.ARGB_8888);
	 	int imageWidth = oldbmp.getWidth();
		int imageHeight = oldbmp.getHeight();
		
		Model_GlobalVariable.LOG(TAG, "imageWidth = " + String.valueOf(imageWidth), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "imageHeight = " + String.valueOf(imageHeight), Model_GlobalVariable.INFO);
    	
		int resizebmp_Case;
		// For images, the smaller ratio is the one that fits. If the width ratio is larger, the
		// height is the limit and case 2 is chosen; otherwise case 1. Example: a 1000 × 2000 image
		// on a 2480 × 3504 page gives 2.48 against 1.752, so case 2.
		if(filetype == Model_GlobalVariable.g().PDF) {
			resizebmp_Case = 3; //PDF page: draw centered
		}
		else {
			float reduceWidth =(float)usablePageWidthSize/imageWidth;
			float reduceHeight=(float)usablePageHeightSize/imageHeight;
			if(reduceWidth > reduceHeight)
			{
				resizebmp_Case = 2; //fit to page height
			}
			else
			{
				resizebmp_Case = 1; //fit to page width
			}
		}
	 	
	 	switch(resizebmp_Case)
	 	{
	 	case 2:
	 	{
	 		Model_GlobalVariable.LOG(TAG, "case 2", Model_GlobalVariable.INFO);
	 		
	 		// reducePercent works out to usable height ÷ image height × 100, so scaleWidth equals
	 		// scaleHeight and the aspect ratio is kept. Example: a 1000 × 2000 image with usable
	 		// height 3504 gives reduceHeight = −1504, reducePercent = 175.2 and reduceWidth =
	 		// 1752. Both scales are 1.752, so the image becomes 1752 × 3504.
	 		float reduceHeight = imageHeight - usablePageHeightSize;
			float reducePercent = 100 - (100*reduceHeight)/imageHeight;
			float reduceWidth = (imageWidth*reducePercent)/100;
			
			float scaleWidth = reduceWidth / imageWidth;
			float scaleHeight = (float)usablePageHeightSize / imageHeight;
			
			Model_GlobalVariable.LOG(TAG, "reduceWidth = " + String.valueOf(reduceWidth), Model_GlobalVariable.INFO);
        	Model_GlobalVariable.LOG(TAG, "reduceHeight = " + String.valueOf(reduceHeight), Model_GlobalVariable.INFO);
        	Model_GlobalVariable.LOG(TAG, "reducePercent = " + String.valueOf(reducePercent), Model_GlobalVariable.INFO);
        	Model_GlobalVariable.LOG(TAG, "scaleWidth = " + String.valueOf(scaleWidth), Model_GlobalVariable.INFO);
        	Model_GlobalVariable.LOG(TAG, "scaleHeight = " + String.valueOf(imageHeight), Model_GlobalVariable.INFO);
	 		
			Canvas canvas = new Canvas(newbmp);
			canvas.drawColor(Color.WHITE);

			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizeBmp = Bitmap.createBitmap(oldbmp, 0, 0, oldbmp.getWidth(), oldbmp.getHeight(), matrix, true);

		    // The scaled image is drawn at the top-left, so in case 2 the unused width stays white
		    // on the right.
		    canvas.drawBitmap(resizeBmp, 0, 0, null);
			
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
	        
	        resizeBmp.recycle();
	 		break;
	 	}
	 	case 3:
	 	{
	 		Model_GlobalVariable.LOG(TAG, "case 3", Model_GlobalVariable.INFO);
	 		
	 		Canvas canvas = new Canvas(newbmp);
			canvas.drawColor(Color.WHITE);
			
		    // Centering uses integer halves. A rendered page the same size as the canvas, such as
		    // 2480 × 3504 on 2480 × 3504, lands at 0, 0. A larger one is clipped on every side
		    // where it overflows.
		    canvas.drawBitmap(oldbmp, (pageSizeWidth/2) - (imageWidth/2), (pageSizeHeight/2) - (imageHeight/2), null);
			
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
	        
	 		break;
	 	}
	 	case 1:
	 	{
	 		Model_GlobalVariable.LOG(TAG, "case 1", Model_GlobalVariable.INFO);
	 		
	 		// This case mirrors case 2 along the width: reducePercent becomes usable width ÷ image
	 		// width × 100, so both scales match. Example: a 3000 × 1000 image on a 2480-pixel
	 		// width gives reduceWidth = 520, reducePercent ≈ 82.67 and reduceHeight ≈ 826.7, and
	 		// both scales are ≈ 0.8267.
	 		float reduceWidth = imageWidth - usablePageWidthSize;
			float reducePercent = 100 - (100*reduceWidth)/imageWidth;
			float reduceHeight = (imageHeight*reducePercent)/100;
			
			float scaleWidth = (float)usablePageWidthSize / imageWidth;
			float scaleHeight = reduceHeight / imageHeight;
			
			Model_GlobalVariable.LOG(TAG, "reduceWidth = " + String.valueOf(reduceWidth), Model_GlobalVariable.INFO);
        	Model_GlobalVariable.LOG(TAG, "reduceHeight = " + String.valueOf(reduceHeight), Model_GlobalVariable.INFO);
        	Model_GlobalVariable.LOG(TAG, "reducePercent = " + String.valueOf(reducePercent), Model_GlobalVariable.INFO);
        	Model_GlobalVariable.LOG(TAG, "scaleWidth = " + String.valueOf(scaleWidth), Model_GlobalVariable.INFO);
        	Model_GlobalVariable.LOG(TAG, "scaleHeight = " + String.valueOf(imageHeight), Model_GlobalVariable.INFO);
			
			Canvas canvas = new Canvas(newbmp);
			canvas.drawColor(Color.WHITE);
			
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizeBmp = Bitmap.createBitmap(oldbmp, 0, 0, oldbmp.getWidth(), oldbmp.getHeight(), matrix, true);
			
		    canvas.drawBitmap(resizeBmp, 0, 0, null);
			
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
	        
	        resizeBmp.recycle();
	 		break;
	 	}
	 	default:
	 	{
	 		Model_GlobalVariable.LOG(TAG, "default", Model_GlobalVariable.INFO);
	 		
	 		Canvas canvas = new Canvas(newbmp);
			canvas.drawColor(Color.WHITE);
		    canvas.drawBitmap(oldbmp, leftMargin, topMargin, null);
			
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
	 		break;
	 	}
	    }
	 	
	
	 	// The whole JPEG is built in memory first and then written over the input path, so
	 	// ImagePath ends up holding the page-sized image.
	 	newbmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	 	
	 	try {
	 		byte[] byteArray = stream.toByteArray();
	 		FileOutputStream fileOuputStream = new FileOutputStream(NewOutputimage);
			fileOuputStream.write(byteArray);
			fileOuputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
		}
	 	
	 	// Both bitmaps are recycled after the write; the scaled copies were already recycled
	 	// inside their cases.
	 	oldbmp.recycle();
	 	newbmp.recycle();
	 	
	 	Model_GlobalVariable.LOG(TAG, "New Image File Paths " + NewOutputimage, Model_GlobalVariable.INFO);
	 	Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
    }
    //Make the TIFF and PRN print files
	public static boolean TIS_Make_Print_File(Context cx) {
    	// Builds the print job from what the earlier flow stored. ImageType picks the branch,
    	// OriginalPDF or pickedFile gives the source, and the KM settings fill the PJL header.
    	// Page images are written as print_page1.TMP upward in the temp folder, the naming
    	// Make_Tiff_File reads back. The return value is false when the PDF cannot be opened, or
    	// when a page removal, the save or the last page render fails. TIFF and PRN write errors
    	// are only logged.
    	String TAG = "==TIS_Make_Print_File==";
    	Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
    	
    	boolean do_flg = false;
    	int currentpage = 0;
    	// The stored value is a choice index, defaulting to the 200 dpi item. Any index other than
    	// the 200 and 300 items falls through to the DPI_400 constant.
    	int PrintCheckRes = Model_GlobalVariable.Read_Int_spEditor(cx, "Print Resolution", Model_GlobalVariable.g().DPI_200_ITEM);
    	int PrintJobRes = 0;
    	if(PrintCheckRes == Model_GlobalVariable.g().DPI_200_ITEM) //200
    	{
    		PrintJobRes = Model_GlobalVariable.g().DPI_200;
    	}
    	else if(PrintCheckRes == Model_GlobalVariable.g().DPI_300_ITEM) //300
    	{
    		PrintJobRes = Model_GlobalVariable.g().DPI_300;
    	}
    	else //400
    	{
    		PrintJobRes = Model_GlobalVariable.g().DPI_400;
    	}
    	
    	int PrintJobFileType = Model_GlobalVariable.Read_Int_spEditor(cx, "ImageType", Model_GlobalVariable.g().JPEG);
    	String PrintJobFolder = Model_GlobalVariable.getFolderPath("Altair-R_Temp", cx);
    	String PrintJobFilePath;
    	// Bypass PDF defaults to 1, the branch that rasterizes PDF pages into TIFF and PRN files
    	// here. Only 0 takes the branch that trims and saves the PDF instead.
    	int PrintJobBypassPDF = Model_GlobalVariable.Read_Int_spEditor(cx, "Bypass PDF", 1);
    	
    	if(PrintJobFileType == Model_GlobalVariable.g().PDF)
    	{
    		PrintJobFilePath = PrintJobFolder + "pdftmp.TMP";
    		// OutputTiff is set only when this method will build the TIFF, because Make_Tiff_File
    		// and MakePrn read that path from preferences rather than taking it as an argument.
    		if(PrintJobBypassPDF == 1) {
    			Model_GlobalVariable.Write_String_spEditor(cx, "OutputTiff", PrintJobFolder + "output.tif");
    		}
    	}
    	else
    	{
    		PrintJobFilePath = PrintJobFolder + "output.tif";
    		Model_GlobalVariable.Write_String_spEditor(cx, "OutputTiff", PrintJobFilePath);
    	}
    	
    	// The .prn path is stored for every job; MakePrn reads it back as its output file.
    	Model_GlobalVariable.Write_String_spEditor(cx, "OutputFile", PrintJobFolder + "output.prn");
    	int PrintJobCopies = Model_GlobalVariable.Read_Int_spEditor(cx, "KM Copies", 1);
    	Boolean PrintJobPageRangeMode = Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Page Range Option", false);
    	// Page range values are stored as strings and parsed here. A non-numeric value throws
    	// NumberFormatException.
    	int PrintJobPageRangeStart = Integer.valueOf(Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range Start Value" , "1"));
    	int PrintJobPageRangeEnd = Integer.valueOf(Model_GlobalVariable.Read_String_spEditor(cx, "KM Page Range End Value" , "1"));
    	
    	boolean PrintJobAccountTrackOption = Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Account Track Option", false);
    	String PrintJobAccountTrackValue = Model_GlobalVariable.Read_String_spEditor(cx, "KM Account Track Value", "");
    	int PrintJobPrintTypeOption = Model_GlobalVariable.Read_Int_spEditor(cx, "KM Print Type Value", 0);
    	boolean PrintJobSortOption = Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Sort Option", false);
    	boolean PrintJobSecurePrintOption = Model_GlobalVariable.Read_Bool_spEditor(cx, "KM Secure Print Option", false);
    	String PrintJobSecurePrintValue = Model_GlobalVariable.Read_String_spEditor(cx, "KM Secure Print Value", "");
    	
    	Model_GlobalVariable.LOG(TAG, "PrintJobFileType = " + String.valueOf(PrintJobFileType), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobRes = " + String.valueOf(PrintJobRes), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobFolder = " + PrintJobFolder, Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobFilePath = " + PrintJobFilePath, Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobCopies = " + String.valueOf(PrintJobCopies), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobPageRangeStart = " + String.valueOf(PrintJobPageRangeStart), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobPageRangeEnd = " + String.valueOf(PrintJobPageRangeEnd), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobPageRangeMode = " + PrintJobPageRangeMode, Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobAccountTrackOption = " + String.valueOf(PrintJobAccountTrackOption), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobAccountTrackValue = " + PrintJobAccountTrackValue, Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobPrintTypeOption = " + String.valueOf(PrintJobPrintTypeOption), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobSortOption = " + String.valueOf(PrintJobSortOption), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobSecurePrintOption = " + String.valueOf(PrintJobSecurePrintOption), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobSecurePrintValue = " + ((PrintJobSecurePrintValue == null || PrintJobSecurePrintValue.isEmpty()) ? "(none)" : "******"), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "PrintJobBypassPDF = " + String.valueOf(PrintJobBypassPDF), Model_GlobalVariable.INFO);
		
    	if(PrintJobFileType == Model_GlobalVariable.g().PDF)
    	{
    		Document doc = null;
    		if(PrintJobFilePath != null)
	        {
    			Global.Init(cx);
    			String OriginalPDF = Model_GlobalVariable.Read_String_spEditor(cx, "OriginalPDF", null);
        		Model_GlobalVariable.LOG(TAG, "Original PDF = " + OriginalPDF, Model_GlobalVariable.INFO);
        		
        		doc = new Document();
        		// The PDF is opened first without a password and, on −1, again with the stored
        		// "PDF PW". Because TIS_Open_PDF reports a damaged file as −1 too, such a file
        		// also gets the second attempt before failing.
        		int ret = TIS_Open_PDF(doc , OriginalPDF , null);
        		if(ret == -1) {
        			String password = Model_GlobalVariable.Read_String_spEditor(cx, "PDF PW", "");
        			ret = TIS_Open_PDF(doc , OriginalPDF , password);
        			if(ret == 0)
        			{
        				do_flg = true;
        			}
        			else
        			{
        				doc.Close();
        			}
        		}
        		else if(ret == 0) {
        			do_flg = true;
        		}
        		else {
        			doc.Close();
        		}
	        }
    		else
    		{
    			Model_GlobalVariable.LOG(TAG, "PDF File Path null.", Model_GlobalVariable.ERROR);
    		}
    		
    		
    		if(do_flg)
    		{
    			if(PrintJobBypassPDF == 0)
    			{
    				int tmp = 0;
    				// In this branch, pages outside the range are removed from the opened document
    				// and the result is saved with doc.Save; no page images, TIFF or PRN are made
    				// here. Without range mode the document is left as it is.
    				Model_GlobalVariable.LOG(TAG, "Total Page = " + String.valueOf(doc.GetPageCount()), Model_GlobalVariable.INFO);
    				if(PrintJobPageRangeMode)
    				{
    					// PageCount is read once before the loop because the live page count
    					// shrinks with each removal.
    					for(int i = 1, PageCount = doc.GetPageCount() ; i <= PageCount ; i++)
    					{
    						if(i < PrintJobPageRangeStart || i > PrintJobPageRangeEnd)
    						{
    							// tmp counts pages already removed, so the current page's index
    							// shifts down by that many. Example: 5 pages, range 2–3. Page 1
    							// removes index 0, and pages 2 and 3 stay. Page 4 removes index 4
    							// − 1 − 1 = 2, and page 5 removes index 5 − 1 − 2 = 2. The
    							// original pages 2 and 3 remain.
    							int tmp2 = i - 1 - tmp;
    							boolean RemovePageResult = doc.RemovePage(tmp2);
    							Model_GlobalVariable.LOG(TAG, "Remove (" + String.valueOf(tmp2) + ")" , Model_GlobalVariable.INFO);
    							if(RemovePageResult)
    							{
    								Model_GlobalVariable.LOG(TAG, "Remove Page (" + String.valueOf(i) + ") result = true" , Model_GlobalVariable.INFO);
    							}
    							else
    							{
    								Model_GlobalVariable.LOG(TAG, "Remove Page (" + String.valueOf(i) + ") result = false" , Model_GlobalVariable.ERROR);
    								// A failed removal marks the job as failed but the loop goes
    								// on; the save below is then skipped.
    								do_flg = false;
    							}
    							tmp++;
    						}
    					}
    					if(do_flg)
    					{
    						boolean SaveResult = doc.Save();
    						
    						if(SaveResult)
    						{
    							Model_GlobalVariable.LOG(TAG, "Save Result = true"  , Model_GlobalVariable.INFO);
    						}
    						else
    						{
    							Model_GlobalVariable.LOG(TAG, "Save Result = false"  , Model_GlobalVariable.ERROR);
    							do_flg = false;
    						}
    					}
    				}
    			}
    			else
    			{
    				
    				// GetPageCount is read on each pass here; the count does not change in this
    				// branch. currentpage numbers only the pages rendered, so with range 3–4
    				// source pages 3 and 4 become print_page1 and print_page2, the names
    				// Make_Tiff_File expects.
    				for(int i = 1 ; i <= doc.GetPageCount() ; i++)
    				{
    					if(PrintJobPageRangeMode)
    					{
    						if(i >= PrintJobPageRangeStart && i <= PrintJobPageRangeEnd)
    						{
	    						currentpage += 1;
	    						String s = Integer.toString(currentpage);
	    						String NewimagePath = PrintJobFolder + "print_page" + s + ".TMP";
	    						Model_GlobalVariable.LOG(TAG, "NewimagePath = " + NewimagePath, Model_GlobalVariable.INFO);
	    						// do_flg is overwritten on each render, so it carries only the
	    						// last page's result.
	    						do_flg = TIS_Page_Render(cx, doc, NewimagePath, i, PrintJobRes, PrintJobFileType);
    						}
    					}else
    					{
    						currentpage += 1;
    						String s = Integer.toString(currentpage);
    						String NewimagePath = PrintJobFolder + "print_page" + s + ".TMP";
    						Model_GlobalVariable.LOG(TAG, "NewimagePath = " + NewimagePath, Model_GlobalVariable.INFO);
    						do_flg = TIS_Page_Render(cx, doc, NewimagePath, i, PrintJobRes, PrintJobFileType);
    					}
    				}
    				// currentpage now holds the number of rendered pages, which Make_Tiff_File
    				// takes as its page count. MakePrn then wraps the TIFF it wrote.
    				Make_Tiff_File(cx, currentpage, PrintJobRes);
    				
    				MakePrn(cx , PrintJobCopies , PrintJobSortOption , PrintJobAccountTrackOption , PrintJobAccountTrackValue , PrintJobSecurePrintOption , PrintJobSecurePrintValue , PrintJobPrintTypeOption);
    			}
    			// Closed here in both bypass branches, after any save or rendering that needs the
    			// document.
    			doc.Close();
    		}
    	}
    	else //Image
    	{
    		// An image job is always one page. TIS_Page_Render copies the picked file to
    		// print_page1.TMP and processes it there without a document.
    		currentpage = 1;
			String s = Integer.toString(currentpage);
			String NewimagePath = PrintJobFolder + "print_page" + s + ".TMP";
			do_flg = TIS_Page_Render(cx, null, NewimagePath, currentpage, PrintJobRes , PrintJobFileType);

			Make_Tiff_File(cx, currentpage, PrintJobRes);
			MakePrn(cx , PrintJobCopies , PrintJobSortOption , PrintJobAccountTrackOption , PrintJobAccountTrackValue , PrintJobSecurePrintOption , PrintJobSecurePrintValue , PrintJobPrintTypeOption);
    	}
    	
		Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
		return do_flg;
    }
    
	/**
	 * Produces one page image at OutputPath. It returns false only when no image path is stored,
	 * the copy is missing or the JPEG write fails. For PDFs it renders page Pageno (1-based)
	 * scaled to resolution; for images it copies "pickedFile". It also picks a paper size. At
	 * print resolutions only, it turns the image gray, redraws it onto a page-sized canvas in
	 * TIS_Image_Processing, and rotates it when the result is wider than tall.
	 */
	private static boolean TIS_Page_Render(Context cx , Document doc , String OutputPath , int Pageno , int resolution , int filetype)
    {	 
    	String TAG = "==TIS_Page_Render==";
    	Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
    	
    	boolean result = true;
    	
    	int PaperIndex = -1;
		int Width = 0;
		int Height = 0;
		
		Bitmap PageBitmap = null;
        Page pdfpage = null;
        
        if(filetype == Model_GlobalVariable.g().PDF)
        {
            pdfpage = doc.GetPage(Pageno-1);
            pdfpage.FlatAnnots();
            Model_GlobalVariable.LOG(TAG, "pdfpage.GetRotate() = " + String.valueOf(pdfpage.GetRotate()) , Model_GlobalVariable.INFO);
            
            float w = doc.GetPageWidth(Pageno-1);
        	float h = doc.GetPageHeight(Pageno-1);
        	int uesWidth = 0;
        	int uesHeight = 0;
        	
        	// Both branches pass the shorter side first to PDF_Search_PaperSize and take Width and
        	// Height in mm from the table, swapped when the page is wider than tall; the branches
        	// only differ when the two sides are equal. Example: an unrotated 842 × 595 page
        	// searches (595, 842), finds index 7, and gets Width 297 and Height 210.
        	if(pdfpage.GetRotate() == 90 || pdfpage.GetRotate() == -90 || pdfpage.GetRotate() == 270 || pdfpage.GetRotate() == -270)
        	{
        		if((int)h > (int)w) {
        			PaperIndex = PDF_Search_PaperSize((int)w, (int)h);
        			Width = PaperSizeList.get(PaperIndex).PaperSizeWidth;
        			Height = PaperSizeList.get(PaperIndex).PaperSizeHeight;
        		}else {
        			PaperIndex = PDF_Search_PaperSize((int)h, (int)w);
        			Width = PaperSizeList.get(PaperIndex).PaperSizeHeight;
        			Height = PaperSizeList.get(PaperIndex).PaperSizeWidth;
        		}
        	}
        	else
        	{
        		if((int)w > (int)h) {
        			PaperIndex = PDF_Search_PaperSize((int)h, (int)w);
        			Width = PaperSizeList.get(PaperIndex).PaperSizeHeight;
        			Height = PaperSizeList.get(PaperIndex).PaperSizeWidth;
        		}else {
        			PaperIndex = PDF_Search_PaperSize((int)w, (int)h);
        			Width = PaperSizeList.get(PaperIndex).PaperSizeWidth;
        			Height = PaperSizeList.get(PaperIndex).PaperSizeHeight;
        		}
        	}
        	
        	//align the pixel sizes to a multiple of 8
        	uesWidth = (int) (w/72*resolution);
         	// A remainder of 6 or 7 rounds up to the next multiple of 8, and 0 to 5 rounds down.
         	// Example at 300 dpi: 595 ÷ 72 × 300 = 2479.2, cast to 2479, remainder 7, so 2480. 842
         	// gives 3508, remainder 4, so 3504.
         	if(uesWidth % 8 > 5) {
         		uesWidth  = ((((uesWidth/8)+1)*8));
        	}else {
        		uesWidth  = ((((uesWidth/8)*8)));
        	}
         	
     		uesHeight = (int) (h/72*resolution);
         	if(uesHeight % 8 > 5) {
         		uesHeight = ((((uesHeight/8)+1)*8));
        	}else {
        		uesHeight = ((((uesHeight/8)*8)));
        	}
        	
        	// Only the width is capped at 7015 pixels; the height keeps its computed value.
        	if(uesWidth > 7015){
     			uesWidth = 7015;
     		}
        	
        	Model_GlobalVariable.LOG(TAG, "w = " + String.valueOf(w), Model_GlobalVariable.INFO);
			Model_GlobalVariable.LOG(TAG, "h = " + String.valueOf(h), Model_GlobalVariable.INFO);
			Model_GlobalVariable.LOG(TAG, "uesWidth = " + String.valueOf(uesWidth), Model_GlobalVariable.INFO);
			Model_GlobalVariable.LOG(TAG, "uesHeight = " + String.valueOf(uesHeight), Model_GlobalVariable.INFO);
			
            PageBitmap = Bitmap.createBitmap(uesWidth, uesHeight, Bitmap.Config.ARGB_8888);
            
            PageBitmap.eraseColor(Color.parseColor("#FFFFFF"));

			// The smaller of the two ratios is used for both axes, so the page keeps its aspect
			// ratio inside the bitmap.
			float ratiox = (uesWidth)/w;
            float ratioy = (uesHeight)/h;
            
            if(ratiox > ratioy) {
            	ratiox = ratioy;
            }
            
            // The offsets center the scaled page. x starts at half the spare width. With the
            // negative y scale, page y = 0 maps to (uesHeight + h × ratio) ÷ 2 and y = h maps to
            // (uesHeight − h × ratio) ÷ 2, leaving equal bands above and below. The bitmap was
            // erased to white first, so those bands stay blank.
            Matrix mat = new Matrix(ratiox, -ratiox, (uesWidth - (w*ratiox))/2, (uesHeight + (h*ratiox)) /2);
            pdfpage.RenderPrepare((Bitmap)null);
            pdfpage.RenderToBmp(PageBitmap, mat);
        	mat.Destroy();
        }else
        {
            String Original_JPEG_Path = Model_GlobalVariable.Read_String_spEditor(cx, "pickedFile", null);
        	
        	// Without a stored "pickedFile" the method returns at once and writes no image.
        	if(Original_JPEG_Path==null) {
        		result = false;
        		return result;
        	}
        	else {
		        File Original_JPEG = new File(Original_JPEG_Path);
		        File Output_JPEG = new File(OutputPath);
		       
		        try {
		        	// The copy goes to OutputPath and is then decoded and rewritten there, so the
		        	// source file is not changed. A failed copy is only logged; the exists check
		        	// below is what stops the render.
		        	Model_GlobalVariable.copy(Original_JPEG , Output_JPEG);
		        }
		        catch (IOException e) {
		        	e.printStackTrace();
		        	Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
		        }
		        
		        if(Output_JPEG.exists()==false) {
		        	Model_GlobalVariable.LOG(TAG, "File empty !!", Model_GlobalVariable.ERROR);
		        	result = false;
		        	return result;
		        }
		        else {
			        PageBitmap = BitmapFactory.decodeFile(OutputPath);
		            // A mutable ARGB_8888 copy is needed because decodeFile returns an immutable
		            // bitmap, and toGrayscale draws into the bitmap it is given.
		            PageBitmap = PageBitmap.copy(Bitmap.Config.ARGB_8888, true);
		            // Image jobs take their paper from the default paper setting and the image
		            // orientation. Portrait gives index 7 (210 × 297 mm) for A4 and 10 (216 × 280
		            // mm) otherwise. Landscape gives 22 (297 × 210) or 20 (280 × 216).
		            if(PageBitmap.getWidth() < PageBitmap.getHeight())
		            {
		            	if(Model_GlobalVariable.Read_Int_spEditor(cx, "KM Default Paper Size Value", Model_GlobalVariable.g().Default_Paper_Size_A4) == Model_GlobalVariable.g().Default_Paper_Size_A4) {
			        		PaperIndex = 7;
			        	}else {
			        		PaperIndex = 10;
			        	}
		            }
		            else
		            {
		            	if(Model_GlobalVariable.Read_Int_spEditor(cx, "KM Default Paper Size Value", Model_GlobalVariable.g().Default_Paper_Size_A4) == Model_GlobalVariable.g().Default_Paper_Size_A4) {
			        		PaperIndex = 22;
			        	}else {
			        		PaperIndex = 20;
			        	}
		            }
		            
		        	Width = PaperSizeList.get(PaperIndex).PaperSizeWidth;
		    		Height = PaperSizeList.get(PaperIndex).PaperSizeHeight;
		        }
        	}
        }
        
        //98 dpi is the preview resolution, print pages are made gray
        if(resolution != Model_GlobalVariable.g().DEF_PDF_PREVIEW_RESOLUTION)
        {
        	// toGrayscale changes PageBitmap in place and returns it, so the reassignment keeps
        	// the same object.
        	PageBitmap = toGrayscale(PageBitmap);
        }
        
        // Save the page image
        try {
            // The page is saved before the paper-size steps below because TIS_Image_Processing and
            // TIS_Rotate_Image work on the file, not on this bitmap.
            FileOutputStream fOut = new FileOutputStream(OutputPath);
            PageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
        	result = false;
            e.printStackTrace();
            Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
        } catch (IOException e) {
        	result = false;
            e.printStackTrace();
            Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
        }
        PageBitmap.recycle();
        
        Model_GlobalVariable.LOG(TAG, "Paper Index = " + String.valueOf(PaperIndex), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "Paper Width = " + String.valueOf(Width), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "Paper Height = " + String.valueOf(Height), Model_GlobalVariable.INFO);
		
		// The paper size in mm is converted to pixels and aligned to 8 like the page size above.
		// Example for A4 at 300 dpi: 210 ÷ 25.4 × 300 = 2480.3, giving 2480. 297 ÷ 25.4 × 300 =
		// 3507.9, cast to 3507, remainder 3, so 3504.
		int final_Width = (int) ((double) Width / 25.4 * resolution);
    	if(final_Width % 8 > 5) {
    		final_Width  = ((((final_Width /8)+1)*8));
    	}else {
    		final_Width  = ((((final_Width /8)*8)));
    	}
    	
    	int final_Height = (int) ((double) Height / 25.4 * resolution);
    	if(final_Height % 8 > 5) {
    		final_Height = ((((final_Height/8)+1)*8));
    	}else {
    		final_Height = ((((final_Height/8)*8)));
    	}
		
    	if(final_Width > 7015) {
    		final_Width = 7015;
    	}
    	
		Model_GlobalVariable.LOG(TAG, "final_Width = " + String.valueOf(final_Width), Model_GlobalVariable.INFO);
		Model_GlobalVariable.LOG(TAG, "final_Height = " + String.valueOf(final_Height), Model_GlobalVariable.INFO);

        if(resolution != Model_GlobalVariable.g().DEF_PDF_PREVIEW_RESOLUTION)
        {
			// The page canvas uses the paper's pixel size, so for A4 portrait at 300 dpi the file
			// becomes 2480 × 3504.
			TIS_Image_Processing(OutputPath , final_Width , final_Height , filetype);
			
			 //Auto Rotate Image to fit paper size
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(OutputPath , options);
		    
		    Model_GlobalVariable.LOG(TAG, "JPEG Width = " + String.valueOf(options.outWidth), Model_GlobalVariable.INFO);
		    Model_GlobalVariable.LOG(TAG, "JPEG Height = " + String.valueOf(options.outHeight), Model_GlobalVariable.INFO);
			// Only the header is decoded to read the new size. A result wider than tall is turned
			// 90 degrees, so each print page goes into the TIFF at least as tall as it is wide.
			if(options.outWidth > options.outHeight)
			{
			    TIS_Rotate_Image(cx , OutputPath , 90);
			}
        }
        
        // The page is closed only for PDFs, where it was opened; the document itself is left to
        // the caller.
        if(filetype == Model_GlobalVariable.g().PDF)
        {
        	pdfpage.Close();
        }
        
        Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
        
        return result;
    }
    
    //Rotate PDF Page
	public static boolean TIS_PDF_Rotate(Context cx , String PDFPath , int Pageno , int degree)
    {
        // Adds degree to the page's current rotation in the file at PDFPath and saves the
        // document. It returns true only if opening, setting the rotation and saving all succeed.
        // Pageno is 1-based. The PDF is opened without a password, so a protected file returns
        // false. Example: a page at 90 rotated by 90 is set to 180. The sum is passed on as it is,
        // so 270 + 180 gives 450.
        String TAG = "==TIS_PDF_Rotate==";
    	Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
    	boolean result = false;
    	Document doc = null;
    	
    	if(PDFPath != null)
        {
		    Global.Init(cx);
		    doc = new Document();
		    int ret = TIS_Open_PDF(doc , PDFPath , null);
		    
		    if(ret == 0)
		    {
		    	result = true;
		    }
		    else
		    {
		    	Model_GlobalVariable.LOG(TAG, "TIS_Open_PDF ERROR", Model_GlobalVariable.ERROR);
		    	doc.Close();
		    }
        }
        else
        {
        	Model_GlobalVariable.LOG(TAG, "PDF File Path null.", Model_GlobalVariable.ERROR);
        }
    	
    	if(result)
    	{
    		Page page = doc.GetPage(Pageno-1);
        	int Original_degree = page.GetRotate();
        	Model_GlobalVariable.LOG(TAG, "Original_degree: " + String.valueOf(Original_degree), Model_GlobalVariable.INFO);
        	Model_GlobalVariable.LOG(TAG, "degree: " + String.valueOf(degree), Model_GlobalVariable.INFO);
        	Model_GlobalVariable.LOG(TAG, "Rotate: " + String.valueOf(Original_degree+degree), Model_GlobalVariable.INFO);
        	
        	result = doc.SetPageRotate(Pageno - 1, Original_degree + degree);
        	if(result)
        	{
        		result = doc.Save();
        		if(result == false)
        		{
        			Model_GlobalVariable.LOG(TAG, "doc.Save ERROR", Model_GlobalVariable.ERROR);
        		}
        	}
        	else
        	{
        		Model_GlobalVariable.LOG(TAG, "SetPageRotate ERROR", Model_GlobalVariable.ERROR);
        	}
        	page.Close();
        	doc.Close();
    	}
    	
    	Model_GlobalVariable.LOG(TAG, "result = " + String.valueOf(result), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
    	return result;
    }
    
    /**
     * Joins print_page1.TMP through print_pageN.TMP from the temp folder into one little-endian
     * TIFF at the "OutputTiff" path. Each page gets an image file directory, followed by its JPEG
     * bytes, and each page file is deleted once copied. len tracks the file offset of the next
     * byte written, and every offset stored in the file is computed from it, so each write must
     * add its exact length. Write errors are only logged and can leave a partial file.
     */
    private static void Make_Tiff_File(Context cx , int total_page , int res)
    {
    	String TAG = "==Make_Tiff_File==";
    	
    	byte[] TIF_HEADER_BYTEORDER = {0x49,0x49}; //If II is intel byte order MM is motorala byte order Hex. 4D,4D
        byte[] TIF_HEADER_IDENTIFIER = {0x2A,0x00};
        byte[] TIF_HEADER_IFDOFFSET = new byte[4]; //Hex. Intel 08,00,00,00 : Motorala 00,00,00,08
        TIF_HEADER_IFDOFFSET[0] = 0x08;
        TIF_HEADER_IFDOFFSET[1] = 0;
        TIF_HEADER_IFDOFFSET[2] = 0;
        TIF_HEADER_IFDOFFSET[3] = 0;
        
        // The entry count must match the number of 12-byte entries the loop writes per page, from
        // NEWSUBFILETYPE to JPEGINTCHGFORLEN, which is 19.
        byte[] TIF_IFD_ENTRIESNO_JPEG = new byte[2]; //Hex. Intel 13,00 : Motorala 00,13
        TIF_IFD_ENTRIESNO_JPEG[0] = 0x13;
        TIF_IFD_ENTRIESNO_JPEG[1] = 0;
        
        byte[] TIF_TAG_NEWSUBFILETYPE = new byte[12];
        TIF_TAG_NEWSUBFILETYPE[0] = (byte) 0xFE;
        TIF_TAG_NEWSUBFILETYPE[1] = 0;
        TIF_TAG_NEWSUBFILETYPE[2] = 4;
        TIF_TAG_NEWSUBFILETYPE[3] = 0;
        TIF_TAG_NEWSUBFILETYPE[4] = 1;
        TIF_TAG_NEWSUBFILETYPE[5] = 0;
        TIF_TAG_NEWSUBFILETYPE[6] = 0;
        TIF_TAG_NEWSUBFILETYPE[7] = 0;
        TIF_TAG_NEWSUBFILETYPE[8] = 0x02;
        TIF_TAG_NEWSUBFILETYPE[9] = 0;
        TIF_TAG_NEWSUBFILETYPE[10] = 0;
        TIF_TAG_NEWSUBFILETYPE[11] = 0;
        
        // The 8-byte entry arrays hold only tag, type and count. The loop writes the 4 value bytes
        // after them, computed per page, so each of these entries still adds 12 to len.
        byte[] TIF_TAG_IMAGEWIDTH = new byte[8];
        TIF_TAG_IMAGEWIDTH[0] = 0;
        TIF_TAG_IMAGEWIDTH[1] = 1;
        TIF_TAG_IMAGEWIDTH[2] = 4;
        TIF_TAG_IMAGEWIDTH[3] = 0;
        TIF_TAG_IMAGEWIDTH[4] = 1;
        TIF_TAG_IMAGEWIDTH[5] = 0;
        TIF_TAG_IMAGEWIDTH[6] = 0;
        TIF_TAG_IMAGEWIDTH[7] = 0;
        
        byte[] TIF_TAG_IMAGELENGTH = new byte[8];
        TIF_TAG_IMAGELENGTH[0] = 0x01;
        TIF_TAG_IMAGELENGTH[1] = 0x01;
        TIF_TAG_IMAGELENGTH[2] = 4;
        TIF_TAG_IMAGELENGTH[3] = 0;
        TIF_TAG_IMAGELENGTH[4] = 1;
        TIF_TAG_IMAGELENGTH[5] = 0;
        TIF_TAG_IMAGELENGTH[6] = 0;
        TIF_TAG_IMAGELENGTH[7] = 0;
        
        byte[] TIF_TAG_BITPERSAMPLE = new byte[12];
        TIF_TAG_BITPERSAMPLE[0] = 0x02;
        TIF_TAG_BITPERSAMPLE[1] = 0x01;
        TIF_TAG_BITPERSAMPLE[2] = 3;
        TIF_TAG_BITPERSAMPLE[3] = 0;
        TIF_TAG_BITPERSAMPLE[4] = 3;
        TIF_TAG_BITPERSAMPLE[5] = 0;
        TIF_TAG_BITPERSAMPLE[6] = 0;
        TIF_TAG_BITPERSAMPLE[7] = 0;
        TIF_TAG_BITPERSAMPLE[8] = 0x02; //Address of the values : 0x0102
        TIF_TAG_BITPERSAMPLE[9] = 0x01;
        TIF_TAG_BITPERSAMPLE[10] = 0;
        TIF_TAG_BITPERSAMPLE[11] = 0;
        
        byte[] TIF_TAG_BITPERSAMPLE_VALUE = new byte[8];
        TIF_TAG_BITPERSAMPLE_VALUE[0] = 0x08;
        TIF_TAG_BITPERSAMPLE_VALUE[1] = 0;
        TIF_TAG_BITPERSAMPLE_VALUE[2] = 0x08;
        TIF_TAG_BITPERSAMPLE_VALUE[3] = 0;
        TIF_TAG_BITPERSAMPLE_VALUE[4] = 0x08;
        TIF_TAG_BITPERSAMPLE_VALUE[5] = 0;
        TIF_TAG_BITPERSAMPLE_VALUE[6] = 0;
        TIF_TAG_BITPERSAMPLE_VALUE[7] = 0;
        
        byte[] TIF_TAG_COMPRESSION = new byte[12];
        TIF_TAG_COMPRESSION[0] = 0x03;
        TIF_TAG_COMPRESSION[1] = 0x01;
        TIF_TAG_COMPRESSION[2] = 3;
        TIF_TAG_COMPRESSION[3] = 0;
        TIF_TAG_COMPRESSION[4] = 1;
        TIF_TAG_COMPRESSION[5] = 0;
        TIF_TAG_COMPRESSION[6] = 0;
        TIF_TAG_COMPRESSION[7] = 0;
        TIF_TAG_COMPRESSION[8] = 07;
        TIF_TAG_COMPRESSION[9] = 0;
        TIF_TAG_COMPRESSION[10] = 0;
        TIF_TAG_COMPRESSION[11] = 0;
        
        byte[] TIF_TAG_PHOTOPRETATION = new byte[12];
        TIF_TAG_PHOTOPRETATION[0] = 0x06;
        TIF_TAG_PHOTOPRETATION[1] = 0x01;
        TIF_TAG_PHOTOPRETATION[2] = 3;
        TIF_TAG_PHOTOPRETATION[3] = 0;
        TIF_TAG_PHOTOPRETATION[4] = 1;
        TIF_TAG_PHOTOPRETATION[5] = 0;
        TIF_TAG_PHOTOPRETATION[6] = 0;
        TIF_TAG_PHOTOPRETATION[7] = 0;
        TIF_TAG_PHOTOPRETATION[8] = 06;
        TIF_TAG_PHOTOPRETATION[9] = 0;
        TIF_TAG_PHOTOPRETATION[10] = 0;
        TIF_TAG_PHOTOPRETATION[11] = 0;
        
        byte[] TIF_TAG_FILLORDER = new byte[12];
        TIF_TAG_FILLORDER[0] = 0x0A;
        TIF_TAG_FILLORDER[1] = 0x01;
        TIF_TAG_FILLORDER[2] = 3;
        TIF_TAG_FILLORDER[3] = 0;
        TIF_TAG_FILLORDER[4] = 1;
        TIF_TAG_FILLORDER[5] = 0;
        TIF_TAG_FILLORDER[6] = 0;
        TIF_TAG_FILLORDER[7] = 0;
        TIF_TAG_FILLORDER[8] = 1;
        TIF_TAG_FILLORDER[9] = 0;
        TIF_TAG_FILLORDER[10] = 0;
        TIF_TAG_FILLORDER[11] = 0;
        
        byte[] TIF_TAG_STRIPOFFSETS = new byte[8];
        TIF_TAG_STRIPOFFSETS[0] = 0x11;
        TIF_TAG_STRIPOFFSETS[1] = 0x01;
        TIF_TAG_STRIPOFFSETS[2] = 4;
        TIF_TAG_STRIPOFFSETS[3] = 0;
        TIF_TAG_STRIPOFFSETS[4] = 1;
        TIF_TAG_STRIPOFFSETS[5] = 0;
        TIF_TAG_STRIPOFFSETS[6] = 0;
        TIF_TAG_STRIPOFFSETS[7] = 0;
        
        byte[] TIF_TAG_ORIENTATION = new byte[12];
        TIF_TAG_ORIENTATION[0] = 0x12; //TAG 0x0112
        TIF_TAG_ORIENTATION[1] = 0x01;
        TIF_TAG_ORIENTATION[2] = 3;
        TIF_TAG_ORIENTATION[3] = 0;
        TIF_TAG_ORIENTATION[4] = 1;
        TIF_TAG_ORIENTATION[5] = 0;
        TIF_TAG_ORIENTATION[6] = 0;
        TIF_TAG_ORIENTATION[7] = 0;
        TIF_TAG_ORIENTATION[8] = 01;
        TIF_TAG_ORIENTATION[9] = 0;
        TIF_TAG_ORIENTATION[10] = 0;
        TIF_TAG_ORIENTATION[11] = 0;
        
        byte[] TIF_TAG_SAMPLEPERPIXEL = new byte[12];
        TIF_TAG_SAMPLEPERPIXEL[0] = 0x15;
        TIF_TAG_SAMPLEPERPIXEL[1] = 0x01;
        TIF_TAG_SAMPLEPERPIXEL[2] = 3;
        TIF_TAG_SAMPLEPERPIXEL[3] = 0;
        TIF_TAG_SAMPLEPERPIXEL[4] = 1;
        TIF_TAG_SAMPLEPERPIXEL[5] = 0;
        TIF_TAG_SAMPLEPERPIXEL[6] = 0;
        TIF_TAG_SAMPLEPERPIXEL[7] = 0;
        TIF_TAG_SAMPLEPERPIXEL[8] = 0x03;
        TIF_TAG_SAMPLEPERPIXEL[9] = 0;
        TIF_TAG_SAMPLEPERPIXEL[10] = 0;
        TIF_TAG_SAMPLEPERPIXEL[11] = 0;
        
        byte[] TIF_TAG_ROWPERSTRIP = new byte[8];
        TIF_TAG_ROWPERSTRIP[0] = 0x16;
        TIF_TAG_ROWPERSTRIP[1] = 0x01;
        TIF_TAG_ROWPERSTRIP[2] = 4;
        TIF_TAG_ROWPERSTRIP[3] = 0;
        TIF_TAG_ROWPERSTRIP[4] = 1;
        TIF_TAG_ROWPERSTRIP[5] = 0;
        TIF_TAG_ROWPERSTRIP[6] = 0;
        TIF_TAG_ROWPERSTRIP[7] = 0;
        
        byte[] TIF_TAG_STRIPBYTECNT = new byte[8];
        TIF_TAG_STRIPBYTECNT[0] = 0x17;
        TIF_TAG_STRIPBYTECNT[1] = 0x01;
        TIF_TAG_STRIPBYTECNT[2] = 4;
        TIF_TAG_STRIPBYTECNT[3] = 0;
        TIF_TAG_STRIPBYTECNT[4] = 1;
        TIF_TAG_STRIPBYTECNT[5] = 0;
        TIF_TAG_STRIPBYTECNT[6] = 0;
        TIF_TAG_STRIPBYTECNT[7] = 0;
        
        byte[] TIF_TAG_XRESOULTION = new byte[12]; //Resolution Hex. Intel 1A,01 : Motorala 01,1A
        TIF_TAG_XRESOULTION[0] = 0x1A;
        TIF_TAG_XRESOULTION[1] = 0x01;
        TIF_TAG_XRESOULTION[2] = 5;
        TIF_TAG_XRESOULTION[3] = 0;
        TIF_TAG_XRESOULTION[4] = 1;
        TIF_TAG_XRESOULTION[5] = 0;
        TIF_TAG_XRESOULTION[6] = 0;
        TIF_TAG_XRESOULTION[7] = 0;
        TIF_TAG_XRESOULTION[8] = (byte) 0xF2; //Address of resuolution
        TIF_TAG_XRESOULTION[9] = 0; //Hex. Intel F2,00,00,00 : Motorala 00,00,00,F2
        TIF_TAG_XRESOULTION[10] = 0;
        TIF_TAG_XRESOULTION[11] = 0;
        
        byte[] TIF_TAG_YRESOULTION = new byte[12]; //Resolution Hex. Intel 1B,01 : Motorala 01,1B
        TIF_TAG_YRESOULTION[0] = 0x1B;
        TIF_TAG_YRESOULTION[1] = 0x01;
        TIF_TAG_YRESOULTION[2] = 5;
        TIF_TAG_YRESOULTION[3] = 0;
        TIF_TAG_YRESOULTION[4] = 1;
        TIF_TAG_YRESOULTION[5] = 0;
        TIF_TAG_YRESOULTION[6] = 0;
        TIF_TAG_YRESOULTION[7] = 0;
        TIF_TAG_YRESOULTION[8] = (byte) 0xFA; //Address of resuolution
        TIF_TAG_YRESOULTION[9] = 0; //Hex. Intel FA,00,00,00 : Motorala 00,00,00,FA
        TIF_TAG_YRESOULTION[10] = 0;
        TIF_TAG_YRESOULTION[11] = 0;
        
        byte[] TIF_TAG_RESOULTION_VALUE_200 = new byte[8];  //Resolution Value 200
        TIF_TAG_RESOULTION_VALUE_200[0] = (byte) 0xC8;
        TIF_TAG_RESOULTION_VALUE_200[1] = 0;
        TIF_TAG_RESOULTION_VALUE_200[2] = 0;
        TIF_TAG_RESOULTION_VALUE_200[3] = 0;
        TIF_TAG_RESOULTION_VALUE_200[4] = 0x01; //Denominator
        TIF_TAG_RESOULTION_VALUE_200[5] = 0;
        TIF_TAG_RESOULTION_VALUE_200[6] = 0;
        TIF_TAG_RESOULTION_VALUE_200[7] = 0;
        
        byte[] TIF_TAG_RESOULTION_VALUE_300 = new byte[8];  //Resolution Value 300
        TIF_TAG_RESOULTION_VALUE_300[0] = 0x2C;
        TIF_TAG_RESOULTION_VALUE_300[1] = 0x01;
        TIF_TAG_RESOULTION_VALUE_300[2] = 0;
        TIF_TAG_RESOULTION_VALUE_300[3] = 0;
        TIF_TAG_RESOULTION_VALUE_300[4] = 0x01; //Denominator
        TIF_TAG_RESOULTION_VALUE_300[5] = 0;
        TIF_TAG_RESOULTION_VALUE_300[6] = 0;
        TIF_TAG_RESOULTION_VALUE_300[7] = 0;
        
        byte[] TIF_TAG_RESOULTION_VALUE_400 = new byte[8];  //Resolution Value 400
        TIF_TAG_RESOULTION_VALUE_400[0] = (byte) 0x90;
        TIF_TAG_RESOULTION_VALUE_400[1] = 0x01;
        TIF_TAG_RESOULTION_VALUE_400[2] = 0;
        TIF_TAG_RESOULTION_VALUE_400[3] = 0;
        TIF_TAG_RESOULTION_VALUE_400[4] = 0x01; //Denominator
        TIF_TAG_RESOULTION_VALUE_400[5] = 0;
        TIF_TAG_RESOULTION_VALUE_400[6] = 0;
        TIF_TAG_RESOULTION_VALUE_400[7] = 0;
        
        byte[] TIF_TAG_RESOULTION_VALUE_600 = new byte[]{0x58 ,0x02,0,0,0x01,0,0,0}; //Resolution Value 600
        
        byte[] TIF_TAG_RESUNIT = new byte[12]; //TAG : 0x0128 = 2 (inch)
        TIF_TAG_RESUNIT[0] = 0x28;
        TIF_TAG_RESUNIT[1] = 0x01;
        TIF_TAG_RESUNIT[2] = 3;
        TIF_TAG_RESUNIT[3] = 0;
        TIF_TAG_RESUNIT[4] = 1;
        TIF_TAG_RESUNIT[5] = 0;
        TIF_TAG_RESUNIT[6] = 0;
        TIF_TAG_RESUNIT[7] = 0;
        TIF_TAG_RESUNIT[8] = 0X02;
        TIF_TAG_RESUNIT[9] = 0;
        TIF_TAG_RESUNIT[10] = 0;
        TIF_TAG_RESUNIT[11] = 0;
        
        byte[] TIF_TAG_PAGENUMBER = new byte[8]; //TAG : 0x0129
        TIF_TAG_PAGENUMBER[0] = 0x29;
        TIF_TAG_PAGENUMBER[1] = 0x01;
        TIF_TAG_PAGENUMBER[2] = 3;
        TIF_TAG_PAGENUMBER[3] = 0;
        TIF_TAG_PAGENUMBER[4] = 2;
        TIF_TAG_PAGENUMBER[5] = 0;
        TIF_TAG_PAGENUMBER[6] = 0;
        TIF_TAG_PAGENUMBER[7] = 0;
        
        byte[] TIF_TAG_JPEGPROC = new byte[12];
        TIF_TAG_JPEGPROC[0] = 0x00;
        TIF_TAG_JPEGPROC[1] = 0x02;
        TIF_TAG_JPEGPROC[2] = 3;
        TIF_TAG_JPEGPROC[3] = 0;
        TIF_TAG_JPEGPROC[4] = 1;
        TIF_TAG_JPEGPROC[5] = 0;
        TIF_TAG_JPEGPROC[6] = 0;
        TIF_TAG_JPEGPROC[7] = 0;
        TIF_TAG_JPEGPROC[8] = 0x01;
        TIF_TAG_JPEGPROC[9] = 0;
        TIF_TAG_JPEGPROC[10] = 0;
        TIF_TAG_JPEGPROC[11] = 0;
        
        byte[] TIF_TAG_JPEGINTCHGFORMAT = new byte[8];
        TIF_TAG_JPEGINTCHGFORMAT[0] = 0x01;
        TIF_TAG_JPEGINTCHGFORMAT[1] = 0x02;
        TIF_TAG_JPEGINTCHGFORMAT[2] = 4;
        TIF_TAG_JPEGINTCHGFORMAT[3] = 0;
        TIF_TAG_JPEGINTCHGFORMAT[4] = 1;
        TIF_TAG_JPEGINTCHGFORMAT[5] = 0;
        TIF_TAG_JPEGINTCHGFORMAT[6] = 0;
        TIF_TAG_JPEGINTCHGFORMAT[7] = 0;
        
        byte[] TIF_TAG_JPEGINTCHGFORLEN = new byte[12];
        TIF_TAG_JPEGINTCHGFORLEN[0] = 0x02;
        TIF_TAG_JPEGINTCHGFORLEN[1] = 0x02;
        TIF_TAG_JPEGINTCHGFORLEN[2] = 4;
        TIF_TAG_JPEGINTCHGFORLEN[3] = 0;
        TIF_TAG_JPEGINTCHGFORLEN[4] = 1;
        TIF_TAG_JPEGINTCHGFORLEN[5] = 0;
        TIF_TAG_JPEGINTCHGFORLEN[6] = 0;
        TIF_TAG_JPEGINTCHGFORLEN[7] = 0;
        TIF_TAG_JPEGINTCHGFORLEN[8] = 0x6F;
        TIF_TAG_JPEGINTCHGFORLEN[9] = 0x02;
        TIF_TAG_JPEGINTCHGFORLEN[10] = 0;
        TIF_TAG_JPEGINTCHGFORLEN[11] = 0;
        
        byte[] RESOLUTION_VALUE_204 = new byte[]{(byte) 0xCC ,0,0,0,0x01,0,0,0};
        byte[] RESOLUTION_VALUE_98 = new byte[]{0x62 ,0,0,0,0x01,0,0,0};
        byte[] RESOLUTION_VALUE_196 = new byte[]{(byte) 0xC4 ,0,0,0,0x01,0,0,0};
        byte[] RESOLUTION_VALUE_408 = new byte[]{(byte) 0x98 ,0x01,0,0,0x01,0,0,0};
        byte[] RESOLUTION_VALUE_391 = new byte[]{(byte) 0x87 ,0x01,0,0,0x01,0,0,0};
        byte[] RESOLUTION_VALUE_150 = new byte[]{(byte) 0x96 ,0,0,0,0x01,0,0,0};
    	
    	Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
    	
    	// Page files are read from the temp folder, while the TIFF goes to the path
    	// TIS_Make_Print_File stored under "OutputTiff".
    	String folder = Model_GlobalVariable.getFolderPath("Altair-R_Temp", cx);
    	String output = Model_GlobalVariable.Read_String_spEditor(cx, "OutputTiff" , null);
    	
    	Model_GlobalVariable.LOG(TAG, "JPEG Totle Page = " + String.valueOf(total_page), Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "TIFF output = " + output , Model_GlobalVariable.INFO);
    	
    	// An old TIFF is removed first, and the stream below opens with append false, so the new
    	// file starts empty.
    	File TIFF_tmp = new File(output);
        if(TIFF_tmp.exists()) {
            TIFF_tmp.delete();
        }
        
        int page_no = 0;
        int len=0;
    	try {
    		File tempFile = new File(output);
    		FileOutputStream outputTiff = new FileOutputStream(tempFile , false);
    		outputTiff.write(TIF_HEADER_BYTEORDER);//0-2 byte TIF header
            len+=2;
            outputTiff.write(TIF_HEADER_IDENTIFIER);//2-4 byte TIF header
            len+=2;
            outputTiff.write(TIF_HEADER_IFDOFFSET);//4-8 byte IFD Offset
            len+=4;
            
        	for(page_no = 0 ; page_no < total_page ; page_no++) {
        	    // page_no counts from 0 for the page-number entry, while the file names use
        	    // page_no + 1.
        	    String s = Integer.toString(page_no+1);
        	    
        		String input = folder + "print_page" + s + ".TMP";
            	File input_jpeg_file = new File(input);
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	// Only the JPEG's dimensions are read, without decoding pixels. They fill the
            	// width, length and rows-per-strip values.
            	options.inJustDecodeBounds = true;
            	BitmapFactory.decodeFile(input , options);
            	Model_GlobalVariable.LOG(TAG, "JPEG Width = " + String.valueOf(options.outWidth), Model_GlobalVariable.INFO);
            	Model_GlobalVariable.LOG(TAG, "JPEG Height = " + String.valueOf(options.outHeight), Model_GlobalVariable.INFO);
            	Model_GlobalVariable.LOG(TAG, "JPEG File Size = " + String.valueOf(input_jpeg_file.length()), Model_GlobalVariable.INFO);
                
               	outputTiff.write(TIF_IFD_ENTRIESNO_JPEG);
               	len+=2;
        		outputTiff.write(TIF_TAG_NEWSUBFILETYPE);
        		len+=12;
        		
        		outputTiff.write(TIF_TAG_IMAGEWIDTH);
        		byte JPEG_Width[] = new byte[4];
                // Values are written least significant byte first, to match the II byte order in
                // the header.
                JPEG_Width[0] = (byte) (options.outWidth & 0xFF);
                JPEG_Width[1] = (byte) (options.outWidth >> 8);
                JPEG_Width[2] = (byte) (options.outWidth >> 16);
                JPEG_Width[3] = (byte) (options.outWidth >> 24);
                outputTiff.write(JPEG_Width);
                len+=12;
                
        		outputTiff.write(TIF_TAG_IMAGELENGTH);
                byte JPEG_Length[] = new byte[4];
                JPEG_Length[0] = (byte) (options.outHeight & 0xFF);
                JPEG_Length[1] = (byte) (options.outHeight >> 8);
                JPEG_Length[2] = (byte) (options.outHeight >> 16);
                JPEG_Length[3] = (byte) (options.outHeight >> 24);
                outputTiff.write(JPEG_Length);
                len+=12;
                
                outputTiff.write(TIF_TAG_BITPERSAMPLE);
                len+=12;
                
                outputTiff.write(TIF_TAG_COMPRESSION);
                len+=12;
                
                outputTiff.write(TIF_TAG_PHOTOPRETATION);
                len+=12;
                
                outputTiff.write(TIF_TAG_FILLORDER);
                len+=12;
                
               	outputTiff.write(TIF_TAG_STRIPOFFSETS);
               	//JPEG data follows the rest of the IFD and its value area
                int JPEG_Offset_len = len + 160 + 12;
                byte JPEG_Offset[] = new byte[4];
                JPEG_Offset[0] = (byte) (JPEG_Offset_len & 0xFF);
                JPEG_Offset[1] = (byte) (JPEG_Offset_len >> 8);
                JPEG_Offset[2] = (byte) (JPEG_Offset_len >> 16);
                JPEG_Offset[3] = (byte) (JPEG_Offset_len >> 24);
                outputTiff.write(JPEG_Offset);
                len+=12;
                
                outputTiff.write(TIF_TAG_ORIENTATION);
                len+=12;
                
                outputTiff.write(TIF_TAG_SAMPLEPERPIXEL);
                len+=12;
                
                outputTiff.write(TIF_TAG_ROWPERSTRIP);
                // The whole image is one strip, so rows per strip equals the image height.
                outputTiff.write(JPEG_Length);
                len+=12;
                
                outputTiff.write(TIF_TAG_STRIPBYTECNT);
                byte JPEG_FileSize[] = new byte[4];
                // The strip byte count is the JPEG file's length, so the single strip covers the
                // whole page file.
                JPEG_FileSize[0] = (byte) (input_jpeg_file.length() & 0xFF);
                JPEG_FileSize[1] = (byte) (input_jpeg_file.length() >> 8);
                JPEG_FileSize[2] = (byte) (input_jpeg_file.length() >> 16);
                JPEG_FileSize[3] = (byte) (input_jpeg_file.length() >> 24);
                outputTiff.write(JPEG_FileSize);
                len+=12;
                
        		outputTiff.write(TIF_TAG_XRESOULTION);
        		len+=12;
                
        		outputTiff.write(TIF_TAG_YRESOULTION);
        		len+=12;
                
        		outputTiff.write(TIF_TAG_RESUNIT);
        		len+=12;
        		
        		outputTiff.write(TIF_TAG_PAGENUMBER);
                byte Page_NO[] = new byte[2];
                // The page-number entry holds two short values: the 0-based page_no, then the
                // total page count.
                Page_NO[0] = (byte) (page_no & 0xFF);
                Page_NO[1] = (byte) (page_no >> 8);
                outputTiff.write(Page_NO);
                byte Total_Page[] = new byte[2];
                Total_Page[0] = (byte) (total_page & 0xFF);
                Total_Page[1] = (byte) (total_page >> 8);
                outputTiff.write(Total_Page);
                len+=12;
                
        		outputTiff.write(TIF_TAG_JPEGPROC);
        		len+=12;
        		
        		outputTiff.write(TIF_TAG_JPEGINTCHGFORMAT);
        		// Counted from len after the JPEGPROC entry: 12 for this entry, plus 40 for the
        		// length entry, the next offset and the three values. On the first page that is
        		// 214 + 52 = 266, the same start as the strip offset.
        		JPEG_Offset_len = len + 12 + 40;
        		byte JPEG_START_ADDR[] = new byte[4];
        		JPEG_START_ADDR[0] = (byte) (JPEG_Offset_len & 0xFF);
        		JPEG_START_ADDR[1] = (byte) (JPEG_Offset_len >> 8);
        		JPEG_START_ADDR[2] = (byte) (JPEG_Offset_len >> 16);
        		JPEG_START_ADDR[3] = (byte) (JPEG_Offset_len >> 24);
        		outputTiff.write(JPEG_START_ADDR);
                len+=12;
                
        		outputTiff.write(TIF_TAG_JPEGINTCHGFORLEN);
        		len+=12;
        		
        		// Points to where the next page's directory will begin: after the length entry
        		// come 28 bytes (next offset plus values) and then the JPEG data. Example: with a
        		// 50,000-byte first page, len is 238 here and the next directory starts at 50,266.
        		// The last page writes 0, which ends the chain of directories.
        		if((page_no+1) != total_page) {
            		JPEG_Offset_len = len + 28 + (int)(input_jpeg_file.length());
            	}else {
            		JPEG_Offset_len = 0;
            	}
        		byte Next_IFD_Offset[] = new byte[4];
        		Next_IFD_Offset[0] = (byte) (JPEG_Offset_len & 0xFF);
        		Next_IFD_Offset[1] = (byte) (JPEG_Offset_len >> 8);
        		Next_IFD_Offset[2] = (byte) (JPEG_Offset_len >> 16);
        		Next_IFD_Offset[3] = (byte) (JPEG_Offset_len >> 24);
        		outputTiff.write(Next_IFD_Offset);
                len+=4;
                
                // The same resolution value is written twice, first for X and then for Y. Any res
                // other than the DPI_200 and DPI_300 constants gets the 400 value.
                if(res == Model_GlobalVariable.g().DPI_200) {
        		    outputTiff.write(TIF_TAG_RESOULTION_VALUE_200);
                }else if(res == Model_GlobalVariable.g().DPI_300) {
                	outputTiff.write(TIF_TAG_RESOULTION_VALUE_300);
                }else {
                	outputTiff.write(TIF_TAG_RESOULTION_VALUE_400);
                }
        		len+=8;
        		
                if(res == Model_GlobalVariable.g().DPI_200) {
        		    outputTiff.write(TIF_TAG_RESOULTION_VALUE_200);
                }else if(res == Model_GlobalVariable.g().DPI_300) {
                	outputTiff.write(TIF_TAG_RESOULTION_VALUE_300);
                }else {
                	outputTiff.write(TIF_TAG_RESOULTION_VALUE_400);
                }
        		len+=8;
                
        		// These 24 bytes of values come before the image data, in the order the offsets
        		// above assume: X resolution, Y resolution, then bits per sample.
        		outputTiff.write(TIF_TAG_BITPERSAMPLE_VALUE);
        		len+=8;
        		        
                // The JPEG is copied unchanged, and len then advances by its size, so the next
                // page's offsets are computed from the true file position.
                WriteDoc(input_jpeg_file , outputTiff);
                
                len+=(int)(input_jpeg_file.length());
                
                // Page files are deleted as they are copied, so a second call finds no inputs.
                if(input_jpeg_file.exists()) {
                	input_jpeg_file.delete();
                }
        	}
            
            outputTiff.flush();
            outputTiff.close();
		} catch (IOException e) {
			e.printStackTrace();
			Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
		}
    	
    	Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
    }
    
    /**
     * Appends the whole file to wout in 4 KiB chunks and leaves wout open for the caller. A read
     * error is only logged and is not reported back to Make_Tiff_File.
     */
    @SuppressLint("LongLogTag")
	private static void WriteDoc(File f ,  FileOutputStream wout)
	{
		String TAG = "==ParserFile==";
	    try
	    {
	    	InputStream inputStream = new FileInputStream(f);
	    	byte[] b = new byte[1024 * 4];
	        int bytesRead;
	    	while((bytesRead = inputStream.read(b)) != -1)
	    	{
	    		wout.write(b, 0, bytesRead);
	    	}
	    	inputStream.close();
	    }
	    catch (IOException e)
	    {
            e.printStackTrace();
            Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
        }
	}
    
	/**
	 * Opens doc and returns the library's code after logging it. Every caller acts only on 0 and
	 * −1, so turning −3 into −1 sends damaged files into the password handling: the dialog in
	 * DecodePDF and the second attempt in TIS_Make_Print_File.
	 */
	private static int TIS_Open_PDF(Document doc , String PDFPath , String Password)
    {
    	String TAG = "==TIS_Open_PDF==";
    	
    	int ret = doc.Open(PDFPath , Password);
    	
    	switch(ret)
    	{
    	case 0: //succeeded, and continue.
    		Model_GlobalVariable.LOG(TAG, "succeeded, and continue.", Model_GlobalVariable.INFO);
    		break;
    	case -1: //need input password.
    		Model_GlobalVariable.LOG(TAG, "need input password.", Model_GlobalVariable.ERROR);
    		break;
    	case -10: //access denied or invalid file path.
    		Model_GlobalVariable.LOG(TAG, "access denied or invalid file path.", Model_GlobalVariable.ERROR);
    		break;
    	case -2: //unknown encryption.
    		Model_GlobalVariable.LOG(TAG, "unknown encryption.", Model_GlobalVariable.ERROR);
    		break;
    	case -3:
    		Model_GlobalVariable.LOG(TAG, "damaged or invalid format.", Model_GlobalVariable.ERROR);
    		ret = -1;           // reported to the caller like a password error
    		break;
    	default:
    		Model_GlobalVariable.LOG(TAG, "unknown error.", Model_GlobalVariable.ERROR);
    		break;
    	}
    	
    	return ret;
    }
    
	/**
	 * Rewrites the image at ImagePath in black and white. Each pixel's channel average goes
	 * through getTwoValue, and alpha is kept. Example: (120, 90, 60) averages 90 and turns black,
	 * while (150, 120, 90) averages 120 and turns white. The result is saved over the same path as
	 * a JPEG.
	 */
	public static void ConvertToBW(String ImagePath)
    {
    	String TAG = "==ConvertToBW==";
    	Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
    	Model_GlobalVariable.LOG(TAG, "ImagePath = " + ImagePath, Model_GlobalVariable.INFO);
    	
    	Bitmap bmp = BitmapFactory.decodeFile(ImagePath);
        int width=bmp.getWidth();
        int height=bmp.getHeight();
        int[] pixels=new int[width*height];             //通过位图的大小创建像素点数组
        
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for(int i=0;i<height;i++)
        {
            for(int j=0;j<width;j++)
            {
                int grey=pixels[width*i+j];
                
                // The signed shift makes alpha negative for pixels with the top bit set, but
                // shifting it back left by 24 restores the same top byte, so alpha comes through
                // unchanged.
                int alpha=((grey&0xFF000000)>>24);
                int red=((grey&0x00FF0000)>>16);
                int green=((grey&0x0000FF00)>>8);
                int blue=(grey&0x000000FF);
                
                int avg=(red+green+blue)/3;
                avg=getTwoValue(avg);
                
                grey=alpha<<24|avg<<16|avg<<8|avg;
                pixels[width*i+j]=grey;
            }
        }
        
        Bitmap newBmp=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        // extractThumbnail at the bitmap's own size returns the same dimensions, so this step does
        // not rescale.
        Bitmap resizeBmp=ThumbnailUtils.extractThumbnail(newBmp, width, height);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        
        FileOutputStream fileOuputStream = null;
        try {
	 		fileOuputStream = new FileOutputStream(ImagePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
		}
	 	try {
			fileOuputStream.write(byteArray);
		} catch (IOException e) {
			e.printStackTrace();
			Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
		}
	 	
	 	try {
			fileOuputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
		}
	 	Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
    }
    
    /**
     * Threshold used by ConvertToBW: values from 101 upward map to 255, and 100 or lower map to 0.
     */
    public static int getTwoValue(int value)
    {
        if(value>100)
        {
            return 255;
        }else
        {
            return 0;
        }
    }
	/**
	 * Returns a new bitmap in which each pixel's gray is 0.2989 R + 0.5870 G + 0.1140 B, truncated
	 * to an int, with alpha kept; pure red (255, 0, 0) becomes 76. Pixels are read and written one
	 * at a time, and src is not modified.
	 */
	private static Bitmap ConvertToGray(Bitmap src) {
    	String TAG = "==ConvertToGray==";
    	Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int pixel = src.getPixel(x, y);
				int A = Color.alpha(pixel);
				int R = Color.red(pixel);
				int G = Color.green(pixel);
				int B = Color.blue(pixel);
				int gray = (int) ((0.2989 * R) + (0.5870 * G) + (0.1140 * B));
				bmOut.setPixel(x, y, Color.argb(A, gray, gray, gray));
			}
		}
		Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
		return bmOut;
	}

    /**
     * Draws the bitmap onto itself through a zero-saturation color filter, so the input must be
     * mutable; it is changed in place and the same object is returned. TIS_Page_Render relies on
     * this when it assigns the result back to the bitmap it already holds.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
    	String TAG = "==toGrayscale==";
    	Model_GlobalVariable.LOG(TAG, "IN", Model_GlobalVariable.INFO);
        Canvas c = new Canvas(bmpOriginal);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        Model_GlobalVariable.LOG(TAG, "OUT", Model_GlobalVariable.INFO);
        return bmpOriginal;
    }
    
    /**
     * One row of PaperSizeList. It holds the index, which must match the row's position; the size
     * at 72 dpi (PDF units), which PDF_Search_PaperSize compares with page sizes; and the size in
     * mm, which TIS_Page_Render converts to pixels at the print resolution. The fields are
     * package-private and set only in the constructor.
     */
    public static class PaperSize {
    	int PaperSizeIndex;
    	int PaperSizeWidth_72DPI;
    	int PaperSizeHeight_72DPI;
        int PaperSizeWidth;
        int PaperSizeHeight;

        public PaperSize(int index , int Width_72DPI , int Height_72DPI , int Width , int Height) {
        	this.PaperSizeIndex = index;
        	this.PaperSizeWidth_72DPI = Width_72DPI;
            this.PaperSizeHeight_72DPI = Height_72DPI;
            this.PaperSizeWidth = Width;
            this.PaperSizeHeight = Height;
        }
    }
    
    //first paper size that is about as large as or larger than x * y (72 dpi)
    public static int PDF_Search_PaperSize(int x , int y)
    {
    	// 23, the last and largest table row, is returned when no size fits, such as a page bigger
    	// than every entry.
    	int Size_Index = 23;
    	for(int i=0 ; i<PaperSizeList.size() ; i++)
    	{
    		// A side fits when the table side is at least the page side or within 4 units of it.
    		// Example for a 595 × 842 page: index 5 (585 wide) is 10 short and fails, index 6
    		// matches the width but its 419 height fails, so index 7 (595 × 842) is chosen.
    		if((SizeInRange(PaperSizeList.get(i).PaperSizeWidth_72DPI , x) ||
    				PaperSizeList.get(i).PaperSizeWidth_72DPI >= x) &&
    				(SizeInRange(PaperSizeList.get(i).PaperSizeHeight_72DPI , y) ||
    						PaperSizeList.get(i).PaperSizeHeight_72DPI >= y))
    		{
    			Size_Index = PaperSizeList.get(i).PaperSizeIndex;
    			break;
    		}
    	}
    	
    	return Size_Index;
    }
    
    /**
     * True when the two sizes differ by less than 5 in either direction: 590 and 594 match, but
     * 590 and 595 do not.
     */
    public static boolean SizeInRange(int Size1 , int Size2)
    {
    	boolean result = false;
    	
    	final int AVALIBE_RANCE = 5;
    	if(Math.abs(Size1 - Size2) < AVALIBE_RANCE)
    	{
    		result = true;
    	}
    	return result;
    }
    
	/**
	 * Writes the .prn file at "OutputFile": the PJL header from StartDoc, then the whole TIFF from
	 * "OutputTiff", then EndDoc's closing sequence. The closing sequence is written only if the
	 * header and the TIFF copy both succeed. ParserDoc deletes the TIFF after copying, so MakePrn
	 * must follow Make_Tiff_File once per job. An I/O error opening or closing the file is logged
	 * and not reported.
	 */
	private static void MakePrn(Context cx , int PrintJobCopies , Boolean PrintJobSortOption , Boolean PrintJobAccountTrackOption , String PrintJobAccountTrackValue , Boolean PrintJobSecurePrintOption , String PrintJobSecurePrintValue , int PrintJobPrintTypeOption) {
    	String TAG = "==MakePrn==";
    	
    	FileOutputStream outputPrn;
    	String JOBHeader;
    	String EndJob;
    	try {
    		String output = Model_GlobalVariable.Read_String_spEditor(cx, "OutputFile" , null);
    		String outtiff = Model_GlobalVariable.Read_String_spEditor(cx, "OutputTiff" , null);
    		
    		Model_GlobalVariable.LOG(TAG, "output =  " + output, Model_GlobalVariable.INFO);
    		File OutTiffFile =new File(outtiff);
    		File OutputPrnFile =new File(output);
    		outputPrn = new FileOutputStream(OutputPrnFile);
    		
    		JOBHeader = StartDoc(PrintJobCopies , PrintJobSortOption , PrintJobAccountTrackOption , PrintJobAccountTrackValue , PrintJobSecurePrintOption , PrintJobSecurePrintValue , PrintJobPrintTypeOption);
    		if(TIS_WriteString(JOBHeader, outputPrn)){
				if(ParserDoc(OutTiffFile , outputPrn)) {
					EndJob = EndDoc();
					TIS_WriteString(EndJob, outputPrn);
				}
			}
    		
    		outputPrn.flush();
    		outputPrn.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    		Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
    	}
    }
    
	/**
	 * Writes length bytes of data from start_index, and returns false instead of throwing when the
	 * write fails.
	 */
	private static boolean TIS_WriteByte(byte[] data , int start_index, int length, FileOutputStream outputPrn) {
    	boolean result = false;
    	String TAG = "==TIS_WriteByte==";
    	
    	try {
    		outputPrn.write(data , start_index, length);
    		result = true;
    	} catch (IOException e) {
    		e.printStackTrace();
    		Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
    	}
    	
    	return result;
    }
    
	/**
	 * Encodes the text with the platform default charset and returns false instead of throwing
	 * when the write fails.
	 */
	private static boolean TIS_WriteString(String data , FileOutputStream outputPrn) {
    	boolean result = false;
    	String TAG = "==TIS_WriteString==";
    	
    	try {
    		outputPrn.write(data.getBytes());
    		result = true;
    	} catch (IOException e) {
    		e.printStackTrace();
    		Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
    	}
    	
    	return result;
    }
    
    /**
     * Copies the file into outputPrn in 4 KiB chunks, stopping at the first failed write, and then
     * deletes the file whether or not the copy succeeded. Returns true only when every chunk was
     * written and no read error occurred.
     */
    @SuppressLint("LongLogTag")
	private static boolean ParserDoc(File f ,  FileOutputStream outputPrn) {
		String TAG = "==ParserFile==";
	    boolean rtn = false;
	    try{
	    	rtn = true;
	    	InputStream inputStream = new FileInputStream(f);
	        int bytesRead;
	        byte[] b = new byte[1024 * 4];
	        
	        while((bytesRead = inputStream.read(b)) != -1 && rtn)
	        {
	        	rtn = TIS_WriteByte(b, 0, bytesRead, outputPrn);
	        }
	        inputStream.close();
	        
	    } catch (IOException e) {
	    	if(f.exists()){
	    		f.delete();
	        }
	    	e.printStackTrace();
	    	Model_GlobalVariable.LOG(TAG, "e.printStackTrace() = " + e.toString(), Model_GlobalVariable.ERROR);
	    	rtn = false;
        }
	    
	    if(f.exists()) {
            f.delete();
        }
	    
	    return rtn;
	}
    
    /**
     * Builds the PJL job header. The escape character followed by %-12345X (the Universal Exit
     * Language sequence) starts the job, the SET lines give the job options, and ENTER LANGUAGE
     * switches the printer to TIFF for the data MakePrn appends next. Every line ends with CR LF.
     */
    private static String StartDoc(int PrintJobCopies , Boolean PrintJobSortOption , Boolean PrintJobAccountTrackOption , String PrintJobAccountTrackValue , Boolean PrintJobSecurePrintOption , String PrintJobSecurePrintValue , int PrintJobPrintTypeOption)
    {
    	String crlf = "\r\n";
    	// The single escape byte decodes to a one-character string; 0x1B is the same byte in UTF-8
    	// and ASCII.
    	String s = new String(new byte[] {0x1b},StandardCharsets.UTF_8);
    	
    	s += "%-12345X@PJL JOB" + crlf;
    	s += "@PJL SET KMDRIVER=ON" + crlf;
    	if(PrintJobPrintTypeOption == Model_GlobalVariable.g().Print_Type_One_Side) { //single
    		s += "@PJL SET DUPLEX=OFF" + crlf;
    	}
    	else {
    		s += "@PJL SET DUPLEX=ON" + crlf;
    	}
    	
    	// With sorting on, the copy count is sent as QTY; otherwise it is sent as COPIES. The
    	// number is the same either way.
    	if(PrintJobSortOption) {
    		s += "@PJL SET QTY=" + String.valueOf(PrintJobCopies) + crlf;
    	}
    	else {
    		s += "@PJL SET COPIES=" + String.valueOf(PrintJobCopies) + crlf;
    	}
    	
    	s += "@PJL SET ORIENTATION=PORTRAIT" + crlf; //PORTRAIT / LANDSCAPE
    	s += "@PJL SET BINDING=LEFT" + crlf;
    	s += "@PJL SET MEDIASOURCE=AUTOSELECT" + crlf;
    	
    	// The account key and, below, the hold key are inserted verbatim between double quotes,
    	// with no escaping.
    	if(PrintJobAccountTrackOption) {
    		s += "@PJL SET SECTION=ON" + crlf;
    		s += "@PJL SET SECTIONKEY=\"" + PrintJobAccountTrackValue + "\"" + crlf;
    	}
    	else {
    		s += "@PJL SET SECTION=OFF" + crlf;
    	}
    	
    	if(PrintJobSecurePrintOption){
    		s += "@PJL SET HOLD=ON" + crlf;
    		s += "@PJL SET HOLDTYPE=PRIVATE" + crlf;
    		s += "@PJL SET HOLDKEY=\"" + PrintJobSecurePrintValue + "\"" + crlf;
    	}
    	else {
    		s += "@PJL SET HOLD=OFF" + crlf;
    	}
    	
    	s += "@PJL ENTER LANGUAGE=\"TIFF\"" + crlf;
    	
        return s;
    }
    
    /**
     * Ends the job with the same escape sequence that opened it in StartDoc, which follows the
     * TIFF data in the .prn file.
     */
    private static String EndDoc()
    {
    	String crlf = "\r\n";
    	String s = new String(new byte[] {0x1b},StandardCharsets.UTF_8);
    	s += "%-12345X" + crlf;
        return s;
    }
}
