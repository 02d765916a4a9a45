/*
 * Shows the end-user license agreement from a bundled HTML asset chosen by the device language,
 * and records when the user accepts it. onCreate wires up the Accept button and then loads the
 * page. Accept stores a true flag in shared preferences, starts MainActivity and closes this
 * screen. Back ends the whole process instead of returning to an earlier screen.
 */
package com.selvania.mobileappkm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import java.util.Locale;

public class Activity_License_Agreement extends AppCompatActivity {
    private Context mContext;
    private final String ACTIVITY_TAG = getClass().getSimpleName();

    // 讓webview 單一頁面
    WebViewClient mWebViewClient=new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Any link in the page is loaded in this same WebView instead of opening another app.
            view.loadUrl(url);
            return true;
        }
    };

    //==============================================================
    //  功能 : Activity 生命週期
    //==============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_agreement);

        mContext = this;

        //註冊按鍵監聽事件
        init_listview();

        //---------------------------------
        //  功能 : 載入eula 資訊
        //---------------------------------
        load_eula_info();

    }

    //---------------------------------
    //  功能 : 載入eula 資訊
    //---------------------------------
    private void load_eula_info()
    {
        //根據系統語系選擇顯示
        String Url_Path = "";
        Locale locale = getResources().getConfiguration().locale;
        String lang_string = locale.getLanguage();
        // Chinese is split by country: "zh-TW" gets the traditional file, and every other Chinese
        // country, for example "zh-HK", gets the zh-cn file.
        if(lang_string.equals("zh"))//繁體or簡體
        {
            lang_string += "-" + locale.getCountry();
            if(lang_string.equals("zh-TW"))
            {
                Url_Path = "file:///android_asset/eula.zh-tw.directive.html";
            }else //zh-CN
            {
                Url_Path = "file:///android_asset/eula.zh-cn.directive.html";
            }
        }
        else if(lang_string.equals("fr"))//法文
        {
            Url_Path = "file:///android_asset/eula.fr.directive.html";
        }
        else if(lang_string.equals("ko"))//韓文
        {
            Url_Path = "file:///android_asset/eula.ko.directive.html";
        }
        else if(lang_string.equals("es"))//西班牙文
        {
            Url_Path = "file:///android_asset/eula.es.directive.html";
        }
        else if(lang_string.equals("it"))//意大利文
        {
            Url_Path = "file:///android_asset/eula.it.directive.html";
        }
        else if(lang_string.equals("de"))//德文
        {
            Url_Path = "file:///android_asset/eula.de.directive.html";
        }
        else//英文
        {
            // Any language not listed above falls back to the English page.
            Url_Path = "file:///android_asset/eula.en.directive.html";
        }

        Model_GlobalVariable.LOG(ACTIVITY_TAG,"Locale = " + lang_string,Model_GlobalVariable.INFO);
        Model_GlobalVariable.LOG(ACTIVITY_TAG,"Url_Path = " + Url_Path,Model_GlobalVariable.INFO);

        WebView mWebView=(WebView)findViewById(R.id.eula_info_webview);
        mWebView.setWebViewClient(mWebViewClient);
        WebSettings setting = mWebView.getSettings();



        //關閉webview的捲動容器設定
        mWebView.setScrollContainer(false);

        //讓webview垂直方向捲軸隱藏
        mWebView.setVerticalScrollBarEnabled(false);
        //讓webview水平方向捲軸隱藏
        mWebView.setHorizontalScrollBarEnabled(false);


        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("utf-8");
        // The client is set before loading, so links in the page use the same-view handling.
        mWebView.loadUrl(Url_Path);

        //讓webview當中上下移動時，底圖固定不會被拉動
        mWebView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Move events are consumed, so the WebView never gets drag gestures and cannot be
                // scrolled by finger; taps and other events still pass through.
                if(event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    return true;
                }

                return false;
            }
        });
    }

    //==============================================================
    //  功能 : 做back鍵按鍵動作
    //==============================================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back never returns to an earlier screen: the task goes to the background and the process
        // is killed, so the user can only accept or leave. Other keys keep the default handling.
        boolean bol=true;
        // 按下back鍵事件
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            //----- 不讓app再回復到上個activity後重回main -----
            moveTaskToBack(true);
            //----- 結束程式 -----
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
        else
            bol= super.onKeyDown(keyCode, event);
        return bol;
    }

    //==============================================================
    //  功能 : 註冊按鍵監聽事件
    //==============================================================
    private void init_listview()
    {
        LinearLayout AcceptLinearLayout = (LinearLayout)findViewById(R.id.License_Agreement_button_Ly);//accept 按鍵
        // listenerControl is a field initialised when the activity is constructed, so it already
        // exists when onCreate reaches this line.
        AcceptLinearLayout.setOnClickListener(listenerControl);
    }

    //==============================================================
    //  註冊OnClickListener，監聽按鈕事件
    //==============================================================
    private View.OnClickListener listenerControl = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            LinearLayout Ly = (LinearLayout)v;
            switch (Ly.getId())
            {
                case R.id.License_Agreement_button_Ly://Accept按鍵
                {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG,"Press Accept !",Model_GlobalVariable.INFO);

                    //紀錄eula 資訊已顯示過
                    Model_GlobalVariable.Write_Bool_spEditor(mContext,Model_GlobalVariable.g().SP_KM_LICENSE_AGREEMENT_VALUE,true);

                    //跳至主頁面
                    Intent mainIntent = new Intent(Activity_License_Agreement.this, MainActivity.class);//跳頁面
                    // The acceptance flag is written before MainActivity starts, and finish
                    // removes this screen so it is not reached again by going back.
                    startActivity(mainIntent);
                    finish();

                }
                break;
            }
        }
    };
}
