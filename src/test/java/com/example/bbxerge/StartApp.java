/*
 * Resolves the app's launch intent, builds that activity through its lifecycle, drains its main
 * looper, then renders the decor view into an ARGB bitmap saved as PNG. printTexts then walks the
 * same decor view tree depth-first to list what is shown.
 */
package com.example.bbxerge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: `mvn -B test -Dtest=StartApp` launches the manifest's launcher activity under
 * Robolectric, draws its window into target/screenshots/main.png and prints the texts on screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and making it visible, which
        // also lays out the window, and passing launch makes getIntent() return it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks the activity posted while starting, so their effects appear in the drawing.
        shadowOf(activity.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The decor view has its size from setup's layout; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/main.png");
        // FileOutputStream fails when the folder is absent, so it is made first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + ", screenshot: " + file.getAbsolutePath());
        printTexts(decor);
    }

    /**
     * Skips a view that is INVISIBLE or GONE together with all its children, and prints non-empty
     * texts in tree order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
