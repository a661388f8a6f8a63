package fr.ralrilix.android.network;

import android.text.TextUtils;

import fr.ralrilix.android.PzLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic JSON response for all JSON WS.
 */
public class PzJSONResponse {

	public static final String KEY_STATUS = "status", KEY_SID = "sid", KEY_UDID = "udid",
			KEY_MESSAGE = "message", KEY_DATA = "data";

	// A reply that is not JSON, or lacks its "json" object or its status, reads as STATUS_KO.
	private int status = STATUS_KO;
	private String sid, udid, message, data;

	public static final int STATUS_OK = 0,
	//Erreur d'éxecution.
			STATUS_KO = 1,
			//Erreur réseau
			STATUS_NETWORK_ERROR = 2;

	/**
	 * Parse une réponse JSON.
	 * 
	 * @param jsonString
	 */
	public PzJSONResponse(final String jsonString) {

		JSONObject response;
		try {
			// All fields sit under a top-level "json" object. If that object is missing or the
			// text is not JSON, nothing is set: status stays STATUS_KO and the strings stay null.
			response = new JSONObject(jsonString).getJSONObject("json");

			// Each reader catches its own exception, so a missing key leaves only that field at
			// its default while the others still parse.
			getStatusFromJSON(response);
			getSIDFromJSON(response);
			getUDIDFromJSON(response);
			getMessageFromJSON(response);
			getDataFromJSON(response);

		} catch (final JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
			e.printStackTrace();
		}

	}

	public PzJSONResponse(final int status, final String sid, final String udid,
			final String message, final String data) {
		this.status = status;
		this.sid = sid;
		this.udid = udid;
		this.message = message;
		this.data = data;
	}

	/**
	 * Créé directement une réponse.
	 */
	public PzJSONResponse(final int status) {
		// Only the status is set; sid, udid, message and data stay null.
		this.status = status;
	}

	/**
	 * A missing "status" key leaves status at STATUS_KO.
	 */
	private void getStatusFromJSON(final JSONObject jsonObject) {
		try {
			final String s = jsonObject.getString(KEY_STATUS);
			// Only the exact text "OK" gives STATUS_OK. "ok", an empty value or any other text
			// gives STATUS_KO.
			if (!TextUtils.isEmpty(s) && s.equals("OK")) {
				status = STATUS_OK;
			} else {
				status = STATUS_KO;
			}
		} catch (final JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
		}
	}

	private void getSIDFromJSON(final JSONObject jsonObject) {
		try {
			final String s = jsonObject.getString(KEY_SID);
			// An empty value is stored as null. udid, message and data follow the same rule, so
			// callers need only a null check.
			if (TextUtils.isEmpty(s)) {
				sid = null;
			} else {
				sid = s;
			}
		} catch (final JSONException e) {
			PzLog.e("MallApp", "Error while parsing JSON response: " + e.getMessage());
		}
	}

	private void getUDIDFromJSON(final JSONObject jsonObject) {
		try {
			final String s = jsonObject.getString(KEY_UDID);
			if (TextUtils.isEmpty(s)) {
				udid = null;
			} else {
				udid = s;
			}
		} catch (final JSONException e) {
			PzLog.e("MallApp", "Error while parsing JSON response: " + e.getMessage());
		}
	}

	private void getMessageFromJSON(final JSONObject jsonObject) {
		try {
			final String s = jsonObject.getString(KEY_MESSAGE);
			if (TextUtils.isEmpty(s)) {
				message = null;
			} else {
				message = s;
			}
		} catch (final JSONException e) {
			PzLog.e("MallApp", "Error while parsing JSON response: " + e.getMessage());
		}
	}

	private void getDataFromJSON(final JSONObject jsonObject) {
		try {
			final String s = jsonObject.getString(KEY_DATA);
			if (TextUtils.isEmpty(s)) {
				data = null;
			} else {
				data = s;
			}
		} catch (final JSONException e) {
			PzLog.e("MallApp", "Error while parsing JSON response: " + e.getMessage());
		}
	}

	public int getStatus() {
		return status;
	}

	public String getSid() {
		return sid;
	}

	public String getUdid() {
		return udid;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}

}
