/*
 * Shows a help page in a WebView, choosing a bundled HTML asset by the device's language. Each
 * onResume rebuilds the toolbar, picks the asset from the locale's language (and, for Chinese, the
 * country), configures the WebView and loads the page, so a locale change takes effect when the
 * screen resumes. Links followed inside the page load back into the same WebView through
 * mWebViewClient.
 */
package com.selvania.mobileappkm;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import java.util.Locale;

public class Activity_Help extends AppCompatActivity {
    private Context mContext;
    private final String ACTIVITY_TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        String Url_Path = null;
        // Reads the configuration's locale field; its language code chooses the page.
        final Locale current = this.getResources().getConfiguration().locale;
        String LocaleString = current.getLanguage();
        WebView mWebView;

        initToolbar();

        /* Check language */
        if(LocaleString.equals("zh")){  /* Chinese */
            // LocaleString is extended only in this branch, so the log line below includes a
            // country only for Chinese.
            LocaleString = LocaleString+"-"+current.getCountry();
            if(LocaleString.equals("zh-TW")){
                Url_Path = "file:///android_asset/zh-TW.html";
            }else{
                Url_Path = "file:///android_asset/zh-CN.html";
            }
        }
        else if(LocaleString.equals("fr")){ /* French */
            Url_Path = "file:///android_asset/fr.html";
        }
        else if(LocaleString.equals("ko")){ /* Korean */
            Url_Path = "file:///android_asset/ko.html";
        }
        else if(LocaleString.equals("es")){ /* Spanish */
            Url_Path = "file:///android_asset/es.html";
        }
        else if(LocaleString.equals("it")){ /* Italian */
            Url_Path = "file:///android_asset/it.html";
        }
        else if(LocaleString.equals("de")){ /* German */
            Url_Path = "file:///android_asset/de.html";
        }
        else{   /* Default: English */
            // Any language not matched above gets the English page.
            Url_Path = "file:///android_asset/en.html";
        }

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Locale = "+LocaleString, Model_GlobalVariable.INFO);
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Url_Path = "+Url_Path, Model_GlobalVariable.INFO);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(mWebViewClient);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is enabled for every page this WebView loads, including links followed from
        // the help page.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        mWebView.loadUrl(Url_Path);
    }

    /* Init toolbar */
    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_help_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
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

    /**
     * Loading the URL in the same view and returning true keeps each clicked link inside this
     * WebView rather than handing it to another app.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };
}
