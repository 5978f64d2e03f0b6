/*
 * Maps image ids to resource names through two parallel arrays, so the name at an index belongs to
 * the id at the same index.
 */
package unnamed;

/**
 * Parallel arrays of image ids and their corresponding resource names.
 */
public final class ImageNames {

	/**
	 * The ids are not in ascending order (81 to 89 come before 71 to 80), so a lookup must search
	 * for the id. For example, id 11 is at index 5, which gives "player_pic_01".
	 */
	public static int[] imageIds = {0, 1, 2, 3, 4, 11, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 41, 42, 43, 44, 45, 46, 51, 52,
		53, 81, 82, 85, 88, 89, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80};

	/**
	 * Holds 40 names, matching the 40 ids, so adding an image means adding to both arrays at the
	 * same index.
	 */
	public static String[] pictureNames = {"map_pic_00", "map_pic_01", "map_pic_02", "map_pic_03", "map_pic_04", "player_pic_01",
		"enemy_pic_01", "enemy_pic_02", "enemy_pic_03", "enemy_pic_04", "enemy_pic_05", "enemy_pic_06",
		"enemy_pic_07", "enemy_pic_08", "enemy_pic_09", "enemy_pic_10", "boss_pic_01", "boss_pic_02", "boss_pic_03",
		"boss_pic_04", "boss_pic_05", "boss_pic_06", "npc_pic_01", "npc_pic_02", "npc_pic_03", "gmenu_pic_00",
		"gmenu_pic_01", "gmenu_pic_04", "gmenu_pic_09", "gmenu_pic_10", "other_bigmap_pic", "other_item_pic",
		"other_snare_pic", "other_juqing_pic", "misc", "other_pubu_pic", "other_xingzou_pic", "other_z01_item_pic",
		"challenge_pic", "keypad"};
}
