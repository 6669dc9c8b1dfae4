/*
 * Robolectric tests that drive DemonWallpaper's engine as the wallpaper host would. Before each
 * test, createEngine starts the service, takes a fresh engine and calls its onCreate, and the
 * tests then call the surface, visibility and drawing methods in host order. They check how the
 * manifest binds the service, how sprites are scaled and laid out for each orientation, which
 * pixels draw produces, and when the frame loop runs. The loop is observed only through
 * queuedFrames, which counts the messages waiting on the main looper.
 */
package com.briratia.demonWallpaperLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

/** The engine as the host drives it, on a display of 1080 x 1920 px (DPI 2.25). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemonWallpaperTest {

	/**
	 * These fields are rebuilt before every test, so no engine, holder or sprite state carries
	 * from one test to the next.
	 */
	private DemonWallpaper wallpaper;
	private DemonWallpaper.DemonEngine engine;
	private SurfaceHolder holder;

	@Before
	public void createEngine() {
		wallpaper = Robolectric.setupService(DemonWallpaper.class);
		engine = (DemonWallpaper.DemonEngine) wallpaper.onCreateEngine();
		holder = engine.getSurfaceHolder();
		// The test plays the host here: the engine gets onCreate with its own holder before any
		// surface or visibility call reaches it.
		engine.onCreate(holder);
	}

	private int queuedFrames() {
		// The cast holds only under Robolectric's paused looper mode. Each pending engine frame is
		// one queued message, so the size counts the frames waiting to run.
		return ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
	}

	@Test
	public void hostFindsAndBindsWallpaper() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		// This is the lookup a host performs: exactly one service in this package must answer the
		// wallpaper service action and require BIND_WALLPAPER.
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// WallpaperInfo parses the service's wallpaper meta-data and throws if that data is
		// missing or malformed, which is why the test declares throws Exception.
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(DemonWallpaper.class.getName(), info.getServiceName());

		// Each onCreateEngine call must return a new engine, because a host may keep several
		// engines alive at once.
		assertNotSame(engine, wallpaper.onCreateEngine());
		assertTrue(wallpaper.onCreateEngine() instanceof DemonWallpaper.DemonEngine);
	}

	@Test
	public void setUpScalesSpritesByDisplayWidth() {
		Resources res = wallpaper.getResources();
		// The exact expected value is 2.25, which differs from the xxhdpi density factor of 3.
		assertEquals(2.25f, engine.DPI, 0);
		Bitmap demon = BitmapFactory.decodeResource(res, R.drawable.demon);
		Bitmap flames = BitmapFactory.decodeResource(res, R.drawable.ohen);
		assertEquals((int) (demon.getWidth() * 2.25f), engine.sDemon.getWidth());
		assertEquals((int) (demon.getHeight() * 2.25f), engine.sDemon.getHeight());
		// Integer division by the 50 frames happens first and gives one frame's width. The factor
		// 4.5 is twice DPI, so the flames are scaled twice as much as the demon.
		assertEquals((int) (flames.getWidth() / 50 * 4.5f), engine.sFlames.getWidth());
		assertEquals(res.getBoolean(R.bool.demo), engine.DEMO);
		assertTrue(engine.DEMO);
		// mWindowFlags is a private field of the framework Engine. A clear FLAG_NOT_TOUCHABLE bit
		// means the engine's window still takes touch events.
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Test
	public void layoutFollowsOrientation() {
		// These sizes are taken before any surface change, so they are the setup size that later
		// layouts must return to.
		int demonWidth = engine.sDemon.getWidth(), demonHeight = engine.sDemon.getHeight();
		int flamesWidth = engine.sFlames.getWidth(), flamesHeight = engine.sFlames.getHeight();

		// In landscape (1920 x 1080) the flames stretch to 1.2 x 1920 = 2304 px, and the demon
		// grows by the same factor. Both sprites share the top-left corner (-225, -1237).
		engine.onSurfaceChanged(holder, 0, 1920, 1080);
		float scale = 1.2f * 1920 / flamesWidth;
		RectF flames = engine.sFlames.getDest(), demon = engine.sDemon.getDest();
		assertEquals(1.2f * 1920, flames.width(), 0.01f);
		assertEquals(demonWidth * scale, demon.width(), 0.01f);
		assertEquals(demonHeight * scale, demon.height(), 0.01f);
		assertEquals(new RectF(-225, -1237, -225 + flames.width(), -1237 + flames.height()), flames);
		assertEquals(new RectF(-225, -1237, -225 + demon.width(), -1237 + demon.height()), demon);
		// Each onSurfaceChanged call adds one to iterationCount.
		assertEquals(1, engine.iterationCount);

		engine.onSurfaceChanged(holder, 0, 1080, 1920);
		// Going back to portrait restores the unscaled sizes at the origin, so the layout is
		// rebuilt from the sprite sizes rather than stacked on the landscape scale.
		assertEquals(new RectF(0, 0, demonWidth, demonHeight), engine.sDemon.getDest());
		assertEquals(new RectF(0, 0, flamesWidth, flamesHeight), engine.sFlames.getDest());
		assertEquals(2, engine.iterationCount);
	}

	private Bitmap draw() {
		// One frame is drawn off-screen into a 1080 x 1920 bitmap, bypassing the surface holder
		// entirely.
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		engine.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void drawsDemonFlamesScreenedAndDemoMark() {
		engine.onSurfaceChanged(holder, 0, 1080, 1920);
		// The demo mark is turned off so that it cannot change the pixels checked below.
		engine.DEMO = false;
		Bitmap plain = draw();
		// The reference colour comes from the unscaled demon resource, not from the drawn frame.
		int demon = BitmapFactory.decodeResource(wallpaper.getResources(), R.drawable.demon).getPixel(240, 320);
		assertEquals(Color.BLACK, plain.getPixel(5, 5));
		assertEquals(Color.BLACK, plain.getPixel(540, 1800));
		// flames are black at the demon's top: SCREEN leaves it as it is
		assertEquals(demon, plain.getPixel(540, 200));
		// Where the flames cover the demon, SCREEN blending only brightens, so the red of the
		// overlap must exceed both the flame alone and the demon alone.
		int flame = plain.getPixel(20, 1435), screened = plain.getPixel(540, 1400);
		assertTrue(Color.red(flame) > 0);
		assertTrue(Color.red(screened) > Color.red(flame));
		assertTrue(Color.red(screened) > Color.red(demon));

		engine.DEMO = true;
		// Turning DEMO on must change the frame, and turning it back off must give a frame
		// identical to the first one.
		assertFalse(plain.sameAs(draw()));
		engine.DEMO = false;
		assertTrue(plain.sameAs(draw()));
	}

	@Test
	public void drawFrameWithoutCanvasDrawsNothing() {
		// Robolectric's surface is never ready: lockCanvas gives null
		engine.drawFrame();
		// No frame may be queued after this, so a missing canvas does not keep the loop going.
		assertEquals(0, queuedFrames());
	}

	@Test
	public void loopRunsOnlyWhileVisible() {
		engine.onSurfaceChanged(holder, 0, 1080, 1920);
		// A surface change by itself does not start the loop.
		assertEquals(0, queuedFrames());

		engine.onVisibilityChanged(true);
		// Becoming visible queues exactly one frame.
		assertEquals(1, queuedFrames());
		int iteration = engine.iterationCount, cut = engine.sFlames.getCut().left;
		// Running that one task draws a frame, adds one to iterationCount, moves the flame cut 240
		// source pixels to the right and queues exactly one next frame.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(iteration + 1, engine.iterationCount);
		assertEquals(cut + 240, engine.sFlames.getCut().left);
		assertEquals(1, queuedFrames());

		// Hiding removes the pending frame. A second visible call in a row must not queue a second
		// frame.
		engine.onVisibilityChanged(false);
		assertEquals(0, queuedFrames());
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(true);
		assertEquals(1, queuedFrames());
		// Destroying the surface or the engine stops the loop, even if the engine is made visible
		// again in between.
		engine.onSurfaceDestroyed(holder);
		assertEquals(0, queuedFrames());
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertEquals(0, queuedFrames());
	}

	@Test
	public void alignBottomMeetsDisplayHeightPlusPosY() {
		Sprite demon = engine.sDemon;
		demon.setPosY(-100);
		// posY = -100 serves as an offset: the sprite's bottom lands on 1920 - 100 = 1820, and
		// posY is overwritten with the resulting top, 1820 minus the sprite's height.
		engine.alignBottom(demon);
		assertEquals(1920 - 100, demon.getDest().bottom, 0);
		assertEquals(1920 - 100 - demon.getHeight(), demon.getPosY());
		assertEquals(demon.getPosY(), demon.getDest().top, 0);
	}
}
