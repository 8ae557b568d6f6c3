/*
 * Builds MainActivity from the package's launch intent at a 360 by 640 dp xhdpi size with native
 * graphics, so real drawing takes place. After the looper runs, the tab indicators are moved into
 * the TabWidget, each shown non-empty text is printed depth first, every queued started activity
 * is listed, and the decor view is rendered to a PNG.
 */
package com.jaldabex.fetalmovement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does (mvn -B test -Dtest=Start): prints MainActivity's screen and
 * the dialogs it opens over it, and writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Runs work posted during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's TabHost shadow adds the tab indicators to the TabHost itself; put them in
        // the TabWidget, where Android shows them.
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        // Child 0 stays in the TabHost; each later child is moved over with width 0 and weight 1,
        // so the indicators share the widget's width, and height WRAP_CONTENT (-2).
        while (tabHost.getChildCount() > 1) {
            View indicator = tabHost.getChildAt(1);
            tabHost.removeView(indicator);
            tabHost.getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, -2, 1));
        }
        // Runs the looper again after the moves so the screen is laid out before it is measured
        // and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Launched: " + activity.getClass().getName() + " (" + app.getClass().getSimpleName() + ")");
        printTexts(screen);
        Intent opened;
        // Drains the shadow's queue of started activities, one per pass.
        while ((opened = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("Opened over it: " + opened.getComponent().getClassName());
        }
        // The bitmap takes the laid-out decor size; the quality of 100 is ignored by PNG, which is
        // lossless, and the path is relative to the working directory.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    private static void printTexts(View view) {
        // Depth first; subclasses of TextView are printed too, hidden or empty ones skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
