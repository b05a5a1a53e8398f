package com.jaldebex.billion4d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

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
        openResults();
        // Waits for the logo so the screenshot shows it.
        await(() -> ((ImageView) page(0).findViewById(R.id.imageView)).getDrawable() != null);

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics and the fixed 400x800 dp screen give the decor view a real size and
        // pixels. The file goes to target under the working directory, which must exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
