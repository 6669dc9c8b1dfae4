/*
 * Runs a live wallpaper's frame loop on a Handler. Each runFrame records a start time, runs
 * iteration, calls the subclass's drawFrame, records an end time and, while visible, posts itself
 * again. Becoming visible or a surface change starts a frame. Hiding, surface destruction or
 * engine destruction removes the pending callback.
 */
package com.briratia.demonWallpaperLibrary;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public abstract class AnimationWallpaper extends WallpaperService {

	protected abstract class AnimationEngine extends Engine {
		private boolean mVisible;
		private Handler mHandler = new Handler();

		private int FPS = 15;
		private long tStart;
		protected long tEnd;


		protected AnimationEngine() {
			super();
		}

		private Runnable mIteration = new Runnable() {
			public void run() {
				runFrame();
			}
		};

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mIteration);
		}

		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible)
				runFrame();
			else
				mHandler.removeCallbacks(mIteration);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.d("AW","format: "+format+" / width: "+width+" / height: "+height);
			runFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			
			mVisible = false;
			mHandler.removeCallbacks(mIteration);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			
		}

		protected void iteration() {
			// Drops any frame already posted, so runFrame calls from visibility or surface changes
			// don't stack a second loop.
			mHandler.removeCallbacks(mIteration);
		}
		
		protected abstract void drawFrame();

		protected void sleep() {
			if (mVisible) {
				// tStart-tEnd is minus the draw time, so the delay is 1000/15 = 66 ms less the
				// draw time: a 20 ms draw waits 46 ms, and a draw over 66 ms clamps to 0.
				mHandler.postDelayed(mIteration, Math.max(1000 / FPS+(tStart-tEnd), 0));
			}
		}

		protected void runFrame() {
			tStart = System.currentTimeMillis();
			iteration();
			drawFrame();
			tEnd = System.currentTimeMillis();
			sleep();
		}
	}
}
