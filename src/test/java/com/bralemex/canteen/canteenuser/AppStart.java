package com.bralemex.canteen.canteenuser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (see README): Robolectric hosts the app, the server stand-in answers it. Not a test; run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {
    @Test
    public void start() throws Exception {
        grantPermissionsAndLocate();
        SplashActivity splash = launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        // the first start shows the guide; its last page's button asks for the permissions
        ViewPager guide = (ViewPager) splash.findViewById(R.id.splash_vp);
        guide.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.start_activity_image).performClick();
        waitForActivity(MainActivity.class);
        final MainActivity main = follow(MainActivity.class);
        waitUntil("the shops on the map", new Callable<Boolean>() {
            public Boolean call() {
                return ((android.view.ViewGroup) main.findViewById(R.id.map)).getChildCount() > 1;
            }
        });
        View screen = main.getWindow().getDecorView();
        System.out.println("MainActivity shows: " + visibleTexts(screen));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }
}
