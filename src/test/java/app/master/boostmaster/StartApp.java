/*
 * Files must be in place before the launch, because the scan runs as soon as the activity is set
 * up. CleanActivityTest supplies both the launch that waits for the scan and the walk that
 * collects the shown texts.
 */
package app.master.boostmaster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import app.master.boostmaster.ui.CleanActivityTest;

/**
 * The start: Robolectric stands in for the Android host. It copies the folder named by -Djunk into
 * the device's external storage, starts the manifest's launcher activity, lets the scan finish,
 * prints the texts the screen shows and draws the screen to target/screen.png.
 * <p>
 * Run: mvn -q test -Dtest=StartApp -Djunk=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without -Djunk, getProperty gives null and Paths.get throws, so nothing is copied and
        // nothing is launched.
        Path from = Paths.get(System.getProperty("junk"));
        Path to = Environment.getExternalStorageDirectory().toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields the root first, and skip(1) drops it. The walk is pre-order, so
            // each folder is copied, as an empty folder, before the files inside it. A target that
            // already exists makes Files.copy throw.
            for (Path path : (Iterable<Path>) paths.skip(1)::iterator) {
                Files.copy(path, to.resolve(from.relativize(path).toString()));
            }
        }
        View screen = CleanActivityTest.launch(new Intent()).getWindow().getDecorView();
        // texts ends every text with '|', so this prints one text per line. A '|' inside a text
        // would also break its line.
        System.out.print(CleanActivityTest.texts(screen).replace("|", "\n"));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist there.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
