/*
 * Holds a bitmap strip of equal-width frames, a source rect (cut) selecting the current frame and
 * a destination rect (dest) where it is drawn. initialize sets the frame width and both rects.
 * scale and scaleDest rebuild dest from posX/posY. tick moves cut along strips of more than one
 * frame.
 */
package com.briratia.demonWallpaperLibrary;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class Sprite {
	private Bitmap src;
	private Rect cut;
	private RectF dest;
	private int posX;
	private int posY;
	private float height;
	private int width;
	private int frames;
	private  boolean loop = false;
	private String TAG = "Sprite.class";
	private float scale=1;
	
	Sprite()
	{
		cut = new Rect(0,0,0,0);
		dest = new RectF(0,0,0,0);
	}
		
	public void initialize(Bitmap png, int frameNumber, int x, int y)
	{
		src = png;
		height = png.getHeight();
		// Integer division: a 1000-pixel strip of 50 frames gives 20-pixel frames.
		width = png.getWidth()/frameNumber;

		cut.left = 0;
		cut.top = 0;
		cut.right = width;
		cut.bottom = (int) height;
	
		this.posX = x;
		this.posY = y;
		
		dest.left = x;
		dest.top = y;
		dest.right = width + x;
		dest.bottom = (int) height + y;

		frames = frameNumber;
		// Only multi-frame strips advance in update; a single frame keeps cut fixed.
		if (frames>1) loop = true;
		
	}
	
	public void initialize(Bitmap png, int frameNumber, int x, int y, float scale)
	{
		initialize(png, frameNumber, x, y);
		scale(scale);
		// scale() has already multiplied width; the factor is kept for getScale.
		this.scale=scale;
			
	}

	/**
	 * Sets only the bitmap and sizes, leaving cut, dest, frames and loop as before.
	 */
	public void initialize(Bitmap png, int frameNumber)
	{
		src = png;
		height = png.getHeight();
		width = png.getWidth()/frameNumber;
	}
	
	public void tick(int iteration)
	{
		update(iteration);
	}
	
	public void update(int iteration)
	{
		if (loop)
		{

			// The cut is in source pixels: frames of 20 give frame 3 left 3*20 = 60, whatever the scale.
			cut.left = (iteration % frames) * (src.getWidth() / frames);
			cut.right = cut.left + src.getWidth() / frames;
		}
		
		return;
	}
	
	public void move(int xMovement, int yMovement, float xOffset, float xOffsetStep)
	{		
		dest.left = posX + xMovement;
		// Keeps the current scaled width and height, placing dest at posX/posY plus the movement.
		dest.right = dest.left + width;
		dest.top = posY + yMovement;
		dest.bottom = (int) (dest.top + height);
		Log.d(TAG, "moved: left:"+dest.left+" / top: "+dest.top+" / right: "+dest.right+" / bottom: "+dest.bottom+" offsetY: "+yMovement);
	}


	public Bitmap getSrc() {
		return src;
	}


	public Rect getCut() {
		return cut;
	}


	public RectF getDest() {
		return dest;
	}


	public int getPosX() {
		return posX;
	}


	public int getPosY() {
		return posY;
	}


	public int getHeight() {
		return (int) height;
	}


	public int getWidth() {
		return width;
	}

	public float getScale() {
		return scale;
	}
	
	public void setPosX(int posX) {
		this.posX = posX;
	}


	public void setPosY(int posY) {
		this.posY = posY;
	}


	public void setSrc(Bitmap src) {
		this.src = src;
	}


	public void setCut(Rect cut) {
		this.cut = cut;
	}


	public void setDest(RectF dest) {
		this.dest = dest;
	}
	
	public void setDest(int x, int y)
	{
		// Right and bottom are computed from the current size before left and top move, so the
		// size is kept.
		dest.right = dest.width()+x;
		dest.bottom = dest.height()+y;
		dest.left = x;
		dest.top = y;
	}
	
	public void setDest(int left, int top, int right, int bottom)
	{
		dest.left = left;
		dest.top = top;
		dest.right = right;
		dest.bottom = bottom;
	}
	
	public void scaleDest(float scale)
	{
		// Unlike scale, leaves width and height unchanged, so repeated calls don't compound: width
		// 400 at 1.2 always gives 480.
		dest.left = posX;
		dest.top = posY;
		dest.right = posX+ (width*scale);
		dest.bottom = posY+ (int) height*scale;
		
	}
	
	public void scale(float scale)
	{
		// Overwrites the stored size, so each call multiplies the previous result.
		width = (int) (width*scale);
		height = height*scale;
		
		Log.d(TAG,"scale: "+scale+" width: "+width+" / height:"+height);
		dest.left = posX;
		dest.top = posY;
		dest.right = posX+ width;
		dest.bottom = posY+ (int) height;
		
	}
	
	public void moveDest(int x, int y)
	{
		// Shifts every edge, keeping the size; repeated calls accumulate.
		dest.left=dest.left+x;
		dest.top=dest.top+y;
		dest.right=dest.right+x;
		dest.bottom=dest.bottom+y;
	}
}
