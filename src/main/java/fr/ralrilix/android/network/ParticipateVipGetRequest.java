/*
 * A GET request whose URL carries the user and privilege ids as query parameters, appended exactly
 * as given.
 */
package fr.ralrilix.android.network;

import android.content.Context;

public class ParticipateVipGetRequest extends GetRequest {

	public ParticipateVipGetRequest(final Context context,
			final String userId, final int privilegeId) {
		super(
				context,
				"http://mall.example/ws/fr/android/user/participate_ws.json?noenc=1&user_id=" + userId + "&privilege_id=" + privilegeId);
	}

}
