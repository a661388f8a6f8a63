/*
 * Holds one centre service, built either from separate fields or from a JSON object, with flags
 * for whether it is shown in the list and on the map and an array of Coordinates.
 */
package fr.ralrilix.android.objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service du centre.
 */
public class Service {

	private static final String JSON_ID = "id", JSON_NAME = "name",
			JSON_DESCRIPTION = "description", JSON_IMAGE = "image",
			JSON_IN_LIST = "display_in_list", JSON_IN_MAP = "display_in_map",
			JSON_COORDINATES = "coordinates";

	private int id;
	private String name, description, image;
	private boolean inList, inMap;

	private Coordinates[] coordinates;

	public Service(final int id, final String name, final String description,
			final String image, final boolean inList, final boolean inMap,
			final Coordinates[] coordinates) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.image = image;
		this.inList = inList;
		this.inMap = inMap;
		this.coordinates = coordinates;
	}

	public Service(final JSONObject json) {

		id = json.optInt(JSON_ID);
		name = json.optString(JSON_NAME);
		description = json.optString(JSON_DESCRIPTION);
		image = json.optString(JSON_IMAGE);
		// optBoolean gives false when a flag is absent or cannot be read as a boolean, so a
		// missing key reads as not shown.
		inList = json.optBoolean(JSON_IN_LIST);
		inMap = json.optBoolean(JSON_IN_MAP);
		// When the key is missing or not an array, coordinates stays null rather than empty;
		// otherwise it has one entry per array element, each built from optJSONObject, which gives
		// null for an element that is not an object.
		final JSONArray jsonCoordinates = json.optJSONArray(JSON_COORDINATES);
		if (jsonCoordinates != null) {
			coordinates = new Coordinates[jsonCoordinates.length()];
			for (int i = 0; i < jsonCoordinates.length(); i++) {
				coordinates[i] = new Coordinates(
						jsonCoordinates.optJSONObject(i));
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public boolean isInList() {
		return inList;
	}

	public boolean isInMap() {
		return inMap;
	}

	public Coordinates[] getCoordinates() {
		return coordinates;
	}
}
