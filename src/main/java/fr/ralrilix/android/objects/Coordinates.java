/*
 * Builds a map point from JSON: the level is read first because it chooses which pair of offsets
 * is subtracted from x and y, and the getters then give the shifted values.
 */
package fr.ralrilix.android.objects;

import fr.ralrilix.android.utils.Constants;

import org.json.JSONObject;

/**
 * A point of the centre's map. The server gives it on the full plan; each level's map image is cut
 * from that plan at the level's offsets, so they are taken off here.
 */
public class Coordinates {

	private static final String JSON_X = "x", JSON_Y = "y", JSON_Z = "z", JSON_CENTER = "center";

	private float x;
	private float y;
	private int z;
	private boolean center;

	public Coordinates(JSONObject json) {
		// The level defaults to 1, and any value other than 2 takes the level-1 offsets; a missing
		// x or y reads as NaN.
		z = json.optInt(JSON_Z, 1);
		x = (float) json.optDouble(JSON_X) - (z == 2 ? Constants.LEVEL_2_X_OFFSET : Constants.LEVEL_1_X_OFFSET);
		y = (float) json.optDouble(JSON_Y) - (z == 2 ? Constants.LEVEL_2_Y_OFFSET : Constants.LEVEL_1_Y_OFFSET);
		center = json.optBoolean(JSON_CENTER);
	}

	public float getX() { return x; }
	public float getY() { return y; }

	/**
	 * The level, 1 or 2.
	 */
	public int getZ() { return z; }

	public boolean isCenter() { return center; }
}
