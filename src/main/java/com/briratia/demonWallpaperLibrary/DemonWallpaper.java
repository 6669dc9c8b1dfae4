/*
 * Renders a demon image with an animated flame strip blended over it, plus a drifting "DEMO" text
 * when the demo boolean resource is true. onCreate decodes both bitmaps into Sprites scaled by a
 * width-relative factor. onSurfaceChanged lays them out for landscape or portrait before the base
 * class starts the loop. Each frame, iteration advances the flame frame, then draw paints black,
 * demon, flames and text in that order.
 */
package com.briratia.demonWallpaperLibrary;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

public class DemonWallpaper extends AnimationWallpaper {

	/**
	 * Each onCreateEngine call clears this and replaces it with a new engine, so only the newest
	 * instance is referenced here.
	 */
	private static DemonEngine mDemonEngine;
	private static final String TAG = Class.class.getSimpleName();

	@Override
	public Engine onCreateEngine() {
		if (mDemonEngine != null) {
			Log.d(TAG, "old engine foud, trying to destroy..");
			mDemonEngine = null;
			System.gc();
			if (mDemonEngine == null)
				Log.d(TAG, "old engine destroyed..");
		}
		mDemonEngine = new DemonEngine();
		return mDemonEngine;
	}

	class DemonEngine extends AnimationEngine {

		String TAG ="SkullEngine";
		
		int iterationCount = 0;
		int randIterator = 0;
		int randDelay = 0;
		int randI = 0;
		int ri = 0;
		
		int height;
		int visibleWidth;
		int offsetX;
		int offsetY;
		int width;
		
		float xDemo = 100;
		float yDemo = 400;
		float dxDemo = -1;
		float dyDemo = 2;
		
		Boolean DEMO;
		/**
		 * Scale relative to a 480-pixel-wide display: a 720-pixel width gives 1.5.
		 */
		float DPI = getResources().getDisplayMetrics().widthPixels/480f;
			
		Paint paint = new Paint();
		Paint screen = new Paint();
		BitmapFactory.Options options = new BitmapFactory.Options();
		BitmapFactory.Options options2 = new BitmapFactory.Options();

		public Sprite sDemon = new Sprite();
		public Sprite sFlames = new Sprite();
						
		DemonEngine()
		{
			super();
			
		}
		
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			
			options.inPurgeable = true;
			// Flames decode without alpha, and the SCREEN transfer mode on the screen paint leaves
			// the demon unchanged under the flames' black pixels.
			options2.inPreferredConfig = Bitmap.Config.RGB_565;
			options2.inPurgeable = true;

			
			screen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

			DEMO = getResources().getBoolean(R.bool.demo);
			
			sDemon.initialize(BitmapFactory.decodeResource(getResources(), R.drawable.demon, options), 1, 0, 0,DPI);		//create demon sprite
			
			// The strip holds 50 frames side by side, and each frame is scaled by twice DPI.
			sFlames.initialize(BitmapFactory.decodeResource(getResources(), R.drawable.ohen, options2), 25*2, 0, 0,DPI*2);	//fire, 50 frames
						
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {			
			this.height=height;
			visibleWidth=width;
			if (height<width)
			{ 
				//landscape mode
				float scale =1.2f*((float)width/sFlames.getWidth());	//scale fire to 120% of screen width
				// getWidth is the already scaled frame width, so the flame rect becomes 1.2 times
				// the screen width (1296 for 1080). The demon uses the same factor on its own
				// width.
				sFlames.scaleDest(scale);
				sDemon.scaleDest(scale);
				sFlames.moveDest((int) (-100*DPI),(int) (-550*DPI));
				sDemon.moveDest((int) (-100*DPI),(int) (-550*DPI));
			}
			else
			{
				//portrait mode
				float scale=1.0f;
				sFlames.scaleDest(scale);	
				sDemon.scaleDest(scale);
				// Resets each rect to the sprite's size at posX/posY; setDest(x,y) keeps the size
				// it was just given.
				sFlames.setDest(sFlames.getPosX(), sFlames.getPosY());
				sDemon.setDest(sDemon.getPosX(), sDemon.getPosY());
			
			}
			// Called last so the first frame the base class draws already uses the new layout.
			super.onSurfaceChanged(holder, format, width, height);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			this.offsetX=xPixelOffset;
			this.offsetY=yPixelOffset;
			super.onOffsetsChanged(xOffset,yOffset,xOffsetStep,yOffsetStep,xPixelOffset,yPixelOffset);
		}
		
		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			if (WallpaperManager.COMMAND_TAP.equals(action)) {
				
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		protected void drawFrame() {
			
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					draw(c);
				}
			} finally {
				// Unlocks only a canvas that was locked, even when draw throws.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
		}

		void draw(Canvas c)
		{
			
			c.save();
			
			//clear screen
			c.drawColor(Color.BLACK);
						

				
			//draw demon
			c.drawBitmap(sDemon.getSrc(), sDemon.getCut(), sDemon.getDest(), paint);
			
			//then fire, screen mode(gives transparency	
			c.drawBitmap(sFlames.getSrc(), sFlames.getCut(), sFlames.getDest(), screen);			

			if (DEMO)
			{
				// Every 50 frames picks a random target (x -75..75, y 0..800) with steps that
				// reach it in 50 frames: from y 400 to 600 moves 4 per frame.
				if (iterationCount % 50 == 0)
				{
					float x=(float) (Math.random()*150-75);
					float y=(float) (Math.random()*800);
					dxDemo = (x - xDemo)/50f;
					dyDemo = (y - yDemo)/50f;
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				paint.setTextSize(150*DPI);
				paint.setColor(Color.BLACK);
				paint.setAntiAlias(true);
				
				xDemo+=dxDemo;
				yDemo+=dyDemo;
			
				// Text position is kept in 480-wide units and multiplied by DPI when drawn.
				c.drawText("DEMO", (int)(xDemo*DPI), (int)(yDemo*DPI), paint);
			}			
			
			c.restore();
		}
		

		/**
		 * Runs before drawFrame, so the flame cut is updated before it is drawn. super removes the
		 * pending callback.
		 */
		@Override
		protected void iteration() {
			iterationCount++;
			sFlames.tick(iterationCount);
			super.iteration();
		}
		/**
		 * With posY 0, puts the sprite's bottom at the display bottom. It stores the new top as
		 * posY, so a second call shifts it again.
		 */
		public void alignBottom(Sprite s)
		{
			RectF dest = s.getDest();			
			DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();
			int heightOffset = displayMetrics.heightPixels-s.getHeight();
			dest.top = heightOffset + s.getPosY();
			dest.bottom = dest.top + s.getHeight();
			s.setDest(dest);
			s.setPosY((int) dest.top);		
		}
		
	}
}
