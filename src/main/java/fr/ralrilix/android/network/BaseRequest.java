/*
 * Base for web-service requests: a subclass supplies the hooks and an execute() that sends baseURL
 * through the client, whose replies reach internalHandler. setClient must come before execute,
 * since it stores the client and adds the version, language and device-id headers to it. On
 * success the handler calls onPostDownload, then onDownloadSuccess, then keeps the JSON in
 * response, and calls onPreSave only when saveInDB is true.
 */
package fr.ralrilix.android.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import fr.ralrilix.android.utils.PzAndroidSystem;

import org.json.JSONObject;

/**
 * Base class for HTTP requests.
 */
public abstract class BaseRequest {

	public static final String UPDATE_PREFRENCES_FILENAME =
			"ws_update_prefs";

	// Types de date à utiliser suivant le type de réponse.
	private static final String DELETE = "&onlyids&deleted_at=gt,";
	private static final String CHANGE_STATUS = "&status=0&onlyids&updated_at=gt,";
	private static final String INSERT_OR_UPDATE = "&updated_at=gt,";

	public static final String DEFAULT_UPDATE_DATE = "2012-01-01 00:00:00";
	
	protected final Context context;

	protected final JsonHttpResponseHandler internalHandler;
	protected JSONObject response;
	protected AsyncHttpClient client = null;
	protected boolean handleUpdateDate;
	protected boolean saveInDB = false;

	protected String baseURL;
	protected int requestType = -2;

	public abstract void onPreDownload();

	public abstract void onPostDownload(final JSONObject response);

	public abstract JSONObject onPreSave(final JSONObject json);

	public abstract void onPostSave(final JSONObject json);

	public abstract void onDownloadFailure(Throwable throwable, String content);

	public abstract void onDownloadSuccess(final JSONObject response);

	public abstract void execute();

	public BaseRequest(final Context context, final String baseUrl) {
		this.context = context;
		baseURL = baseUrl;

		// Built once per request and handed to the client on each call; failures are forwarded
		// unchanged to onDownloadFailure.
		internalHandler = new JsonHttpResponseHandler() {

			@Override
			public void onFailure(final Throwable throwable, final String content) {
				onDownloadFailure(throwable, content);
			}

			@Override
			public void onSuccess(final JSONObject response) {
				onPostDownload(response);

				onDownloadSuccess(response);
				// Stored only after both success hooks have run, so inside them this field still
				// holds any earlier reply; use the parameter instead.
				BaseRequest.this.response = response;

				// Préparation de la sauvegarde si demandée.
				if (saveInDB) {
					onPreSave(response);
				}
			}
		};
	}

	public void setClient(final AsyncHttpClient client) {
		this.client = client;
		// Headers are added to the given client on every call, so a client shared across requests
		// receives them again for each request.
		configureHeaders(context, client);
	}

	/**
	 * Ajoute les headers aux requetes.
	 * 
	 * @param client
	 */
	private void configureHeaders(final Context context,
			final AsyncHttpClient client) {

		client.addHeader("pz-version",
				PzAndroidSystem.getApplicationVersion(context));
		client.addHeader("pz-lang",
				PzAndroidSystem.getLocale().toString());
		client.addHeader("pz-udid",
				PzAndroidSystem.getAndroidUdidGenerated(context));
	}

}
