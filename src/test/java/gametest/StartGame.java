package gametest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the game's activity through create, start and resume, and saves a picture
 * of the window to target/start.png. The README's command prints the log (robolectric.logging).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame extends GameTest {

	@Test
	public void start() throws Exception {
		launch();
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved the window's picture to " + file.getAbsolutePath());
	}
}
