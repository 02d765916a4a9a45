/*
 * Shows the splash layout, then two seconds later reads the stored license-agreement flag and
 * opens the main screen if it is true, or the license agreement screen otherwise.
 */
package com.selvania.mobileappkm.SplashScreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.selvania.mobileappkm.Activity_License_Agreement;
import com.selvania.mobileappkm.MainActivity;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;
import com.selvania.mobileappkm.R;

public class Activity_SplashScreen extends AppCompatActivity {
    /**
     * Milliseconds handed to postDelayed, which sets how long the splash stays on screen before
     * navigation.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (Model_GlobalVariable.g().Read_Bool_spEditor(Activity_SplashScreen.this, "KM License Agreement Value", false))
                {
                    Intent mainIntent = new Intent(Activity_SplashScreen.this, MainActivity.class);
                    Activity_SplashScreen.this.startActivity(mainIntent);
                    // Finishing here removes the splash from the back stack, so Back on the next
                    // screen does not return to it; the other branch does the same.
                    Activity_SplashScreen.this.finish();
                }
                else
                {
                    Intent licenseIntent = new Intent(Activity_SplashScreen.this, Activity_License_Agreement.class);
                    Activity_SplashScreen.this.startActivity(licenseIntent);
                    Activity_SplashScreen.this.finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
