package com.dalralix.zombiesrun2;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host as a user would launch it, optionally through an app link
 * (mvn test -Dtest=Start -Duri=zombiesrun://store), prints the texts on screen and writes a picture
 * of the window to target/start.png. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Rule
    public final AppHost.Process process = new AppHost.Process();

    @Test
    public void start() throws Exception {
        ZombiesRunMainActivity activity = AppHost.launch(System.getProperty("uri"));
        AppHost.idle();

        View window = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getCurrentScreenID() + " ==");
        AppHost.texts(window).forEach(System.out::println);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            AppHost.texts(dialog.getWindow().getDecorView()).forEach(System.out::println);
        }

        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
