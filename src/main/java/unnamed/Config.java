/*
 * Static values shared across classes: a time stamp, two stage counters and an RGB palette.
 */
package unnamed;

public final class Config {

	public static long timeStamp = 5517840L;
	public static int stageCount = 6;
	public static int stageIndex = 7;

	// Static values
	public static final int[] palette = {0xFF0000,0x00FF00,0x173D03,0x000000,0xFFFFFF};	// Game palette

}
