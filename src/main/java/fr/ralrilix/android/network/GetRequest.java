/*
 * Sends a GET to the URL given at construction and keeps the base hooks inert: three only log a
 * debug line, onPreSave hands the JSON back as is, and the rest do nothing.
 */
package fr.ralrilix.android.network;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Executes a get request to retrieve items using the given URL.
 */
public class GetRequest extends BaseRequest {

	public GetRequest(final Context context, final String baseUrl) {
		super(context, baseUrl);
	}

	@Override
	public void execute() {
		onPreDownload();
		// Without a client set through setClient, only onPreDownload runs and no request goes out.
		if (client != null) {
			client.get(baseURL, internalHandler);
		}
	}

	@Override
	public void onPreDownload() {
		Log.d("", "OnPreDownload");
	}

	@Override
	public JSONObject onPreSave(final JSONObject json) {
		Log.d("", "OnPreSave");
		return json;
	}

	@Override
	public void onPostSave(final JSONObject json) {
		Log.d("", "OnPostSave");
	}

	@Override
	public void onPostDownload(final JSONObject response) {
	}

	@Override
	public void onDownloadFailure(final Throwable throwable, final String content) {
	}

	@Override
	public void onDownloadSuccess(final JSONObject response) {
	}

}
