/*
 * Resolves the package's launcher activity from the manifest, runs it through Robolectric's full
 * start-up, then draws its window's root view into a bitmap under native graphics and writes the
 * pixels as a PNG.
 */
package com.Bridaren.Lab.PIPCamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would and saves what the first screen shows as target/launch.png.
 * Run it with: mvn -B test -Dtest=PipLaunch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipLaunch {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, in which case the next statement
        // throws and the test fails.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        View screen = activity.getWindow().getDecorView();
        // The size comes from the layout that setup() ran; createBitmap throws on a zero width or
        // height.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream("target/launch.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
