/*
 * Checks Sprite on sprite sheets of 50 frames laid side by side. tick selects a frame by index
 * modulo the frame count, and getCut returns that frame in source pixels. move offsets the
 * destination, whose size is the frame scaled and truncated.
 */
package com.briratia.demonWallpaperLibrary;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

	@Test
	public void cutsFrameInSourcePixelsAndMoves() {
		// 50 frames of 20 x 30, scaled by 2.25 to 45 x 67.5
		Sprite sprite = new Sprite();
		sprite.initialize(Bitmap.createBitmap(1000, 30, Bitmap.Config.ARGB_8888), 50, 10, 20, 2.25f);
		// Frame 3 starts at 3 x 20 = 60.
		sprite.tick(3);
		assertEquals(new Rect(60, 0, 80, 30), sprite.getCut());
		sprite.tick(49);
		assertEquals(new Rect(980, 0, 1000, 30), sprite.getCut());
		sprite.tick(50);
		assertEquals(new Rect(0, 0, 20, 30), sprite.getCut());

		sprite.move(5, 7, 0, 0);
		// From (10, 20), moving by (5, 7) gives (15, 27). The height 67.5 truncates to 67, so the
		// bottom is 94.
		assertEquals(new RectF(15, 27, 60, 94), sprite.getDest());

		// 50 frames of 21, scaled by 1.5 to 31.5, which truncates to 31
		sprite.initialize(Bitmap.createBitmap(1050, 30, Bitmap.Config.ARGB_8888), 50, 0, 0, 1.5f);
		sprite.tick(49);
		// The cut stays in source pixels: 49 x 21 = 1029, unaffected by the truncated drawn width.
		assertEquals(new Rect(1029, 0, 1050, 30), sprite.getCut());
	}
}
