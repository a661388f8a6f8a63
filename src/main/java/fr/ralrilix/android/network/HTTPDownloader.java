/*
 * Runs every request on one static client, attaching it and its headers before calling execute.
 */
package fr.ralrilix.android.network;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Exécute les requêtes HTTP.
 */
public class HTTPDownloader {
	public static final AsyncHttpClient client = new AsyncHttpClient();

	static public void execute(final BaseRequest request) {
		request.setClient(client);
		request.execute();
	}
}
