/*
 * Holds a single compile-time debug flag, set to false.
 */
package com.briratia.demonWallpaperLibrary;

public class X {

	public final static boolean DEBUG = false;

}
