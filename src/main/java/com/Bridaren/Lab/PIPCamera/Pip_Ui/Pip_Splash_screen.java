/*
 * Intro screen whose bgo button opens Pip_Splash and finishes itself, so backing out of Pip_Splash
 * does not return here.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.Bridaren.Lab.PIPCamera.R;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.BaseActivity;

public class Pip_Splash_screen extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else happens until the bgo view is tapped.
        setContentView(R.layout.pip_wallpaper_activity_splash);

        findViewById(R.id.bgo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pip_Splash_screen.this, Pip_Splash.class);
                Pip_Splash_screen.this.startActivity(intent);
                Pip_Splash_screen.this.finish();
            }

        });

    }

}
