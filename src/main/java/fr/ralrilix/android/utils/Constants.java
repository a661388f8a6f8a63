/*
 * Holds fixed X and Y integer offsets for two levels; both X offsets are 85.
 */
package fr.ralrilix.android.utils;

public class Constants {

	public static final int LEVEL_1_Y_OFFSET = 157;

	public static final int LEVEL_2_Y_OFFSET = 195;

	public static final int LEVEL_1_X_OFFSET = 85;

	public static final int LEVEL_2_X_OFFSET = 85;

}
