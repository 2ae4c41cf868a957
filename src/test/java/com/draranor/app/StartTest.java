/*
 * Boots the app from the package manager's launch intent and follows each activity that starts
 * another one and finishes, so the test ends on the first screen that stays. Once the main looper
 * is idle, it checks that this screen is WelcomeActivity, prints the texts of its visible views
 * and renders its decor view into a PNG. The helper start builds whichever activity class an
 * intent names, and collectTexts walks the view tree depth first.
 */
package com.draranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draranor.app.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the manifest's launcher activity as Android would, against the local server,
 * prints the texts of the screen the app reaches and writes a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void launcherSendsNewUserToWelcomeScreen() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Activity activity = start(launch);
        Intent next;
        // Each pass consumes one started intent. A screen that starts another but keeps running
        // ends the loop, and the intent it started is dropped.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && activity.isFinishing()) {
            activity = start(next);
        }
        // Runs the messages posted during setup before the screen's class and texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeActivity.class, activity.getClass());

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts);
        assertTrue(texts.size() > 0);

        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that has not been
        // laid out still gets a 1 by 1 bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // FileOutputStream does not create folders, so the target directory must already exist;
        // the quality of 100 has no effect on the lossless PNG format.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only text the screen actually shows.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
