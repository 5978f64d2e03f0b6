/*
 * Public static settings: a long seed, lives and speed counts, and a constant five-entry colour
 * array.
 */
package unnamed;

public final class GameConfig {

    public static long seedValue = 5517840L;
    public static int lives = 6; 
    public static int speedLevel = 7;
    
  
    public static final int[] COLORS = {0xff0000, 0x00ff00, 0x173d03, 0x000000, 0xffffff};


  
}
