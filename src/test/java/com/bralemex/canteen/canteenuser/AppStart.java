/*
 * Launches the whole app through AppTestCase.startApp and prints the texts visible on
 * MainActivity's window. It then renders the decor view into a bitmap and writes it to
 * target/start.png. It asserts nothing: the JUnit method only serves as an entry point.
 */
package com.bralemex.canteen.canteenuser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bralemex.canteen.canteenuser.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (see README): Robolectric hosts the app, the server stand-in answers it. Not a test; run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {
    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        View screen = main.getWindow().getDecorView();
        System.out.println("MainActivity shows: " + visibleTexts(screen));
        // The bitmap takes the decor view's laid-out size, so startApp must already have set the
        // activity up; a zero width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so the target directory must
        // exist there; the quality value 100 has no effect on PNG.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }
}
