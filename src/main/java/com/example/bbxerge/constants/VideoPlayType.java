/*
 * Integer codes for play order: continue, loop and random; VideoPlayTypeMax equals their count.
 */
package com.example.bbxerge.constants;

public class VideoPlayType {
	public static int VideoPlayTypeContinue = 0;
	public static int VideoPlayTypeLoop = 1;
	public static int VideoPlayTypeRandomType = 2;
	public static int VideoPlayTypeMax = 3;
}
