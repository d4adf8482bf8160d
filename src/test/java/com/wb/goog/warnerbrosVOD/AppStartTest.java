/*
 * Runs the first launch under Robolectric with native graphics. HomeActivity is built, must start
 * LoginActivity and finish itself; LoginActivity is then built from that very intent, its title
 * typeface is checked, and its window is drawn into a bitmap that is saved as a PNG.
 */
package com.wb.goog.warnerbrosVOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.wb.goog.warnerbrosVOD.util.DinFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as a user opens the app: the launcher under the application, with no session, opens
 * the log-in screen. Its picture is written to target/screens/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ServerTest {

    @Test
    public void launcherWithoutSessionOpensLogin() throws Exception {
        // setup() drives create, start and resume, so the redirect has already been requested when
        // it returns.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TextView title = login.findViewById(R.id.title);
        assertEquals(DinFont.DIN_MEDIUM.getTypeface(), title.getTypeface());

        View screen = login.getWindow().getDecorView();
        // The decor view already has its size from setup's layout pass, and native graphics mode
        // makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screens/login.png");
        // Creates target/screens when it is missing, so that the stream can be opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
