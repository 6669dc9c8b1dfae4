/*
 * A preview runner rather than an assertion test. It reads a WIDTHxHEIGHT size, sets Robolectric
 * to mdpi so that dp equal pixels, starts the service and acts as host: onCreate, a surface change
 * and visibility start the frame loop. show then runs twenty queued tasks on the main looper,
 * draws the current state into a bitmap, writes it as a PNG and prints the engine's state.
 * Landscape reuses the same engine with the width and height swapped.
 */
package com.briratia.demonWallpaperLibrary;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test. Robolectric stands in for Android; this does the system's part of
 * binding the wallpaper and writes what the engine draws to target/preview-portrait.png and
 * target/preview-landscape.png. Run: mvn test -Dtest=WallpaperPreview [-Dsize=WIDTHxHEIGHT]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {

	@Test
	public void preview() throws IOException {
		String[] size = System.getProperty("size", "1080x1920").split("x");
		int width = Integer.parseInt(size[0]);
		// A size not in the form of two integers joined by "x" makes split or parseInt throw
		// before anything is rendered.
		int height = Integer.parseInt(size[1]);
		// At mdpi one dp is one pixel, so the configured display matches the requested pixel size.
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-mdpi");

		DemonWallpaper wallpaper = Robolectric.setupService(DemonWallpaper.class);
		DemonWallpaper.DemonEngine engine = (DemonWallpaper.DemonEngine) wallpaper.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
		// Visibility starts the frame loop, so show's looper tasks have frames to run.
		engine.onVisibilityChanged(true);
		show(engine, width, height, "portrait");

		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, height, width);
		show(engine, height, width, "landscape");
	}

	private void show(DemonWallpaper.DemonEngine engine, int width, int height, String name) throws IOException {
		// frames run through the engine's own Handler
		for (int i = 0; i < 20; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The final state is drawn into a separate bitmap, because under Robolectric the surface
		// never hands out a canvas.
		engine.draw(new Canvas(bitmap));
		String file = "target/preview-" + name + ".png";
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file + " (" + width + "x" + height + "): DEMO " + engine.DEMO
				+ ", flame frame at iteration " + engine.iterationCount + ", cut " + engine.sFlames.getCut()
				+ ", demon dest " + engine.sDemon.getDest() + ", flames dest " + engine.sFlames.getDest());
	}
}
