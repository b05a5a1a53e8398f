package com.jaldebex.billion4d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The app's start here (not a test; the README's start command runs it): starts the results server
// stand-in and MainActivity under Robolectric, lets the draws load and writes target/screenshot.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp extends AppTest {
    @Test
    public void run() throws Exception {
        start();
        await(() -> rows("select gameid from game").size() == 3);
        activity.findViewById(R.id.navigation_game).performClick();
        idle();
        activity.findViewById(R.id.navigation_results).performClick();
        await(() -> !activity.fragmentResultsList.isEmpty() && activity.fragmentResultsList.get(0).getView() != null
                && ((TextView) activity.fragmentResultsList.get(0).getView().findViewById(R.id.firstPrize)).length() > 0);
        Thread.sleep(500);
        idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
