/* Stand-in for the Renren SDK, a sign-in and social-post service that is not rebuilt here: it signs in at once and answers each post from the request itself, with no network. */
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.renren.api.connect.android.view.RenrenAuthListener;

public class Renren {
	public Renren(Context context) {
	}

	public void authorize(Activity activity, RenrenAuthListener listener) {
		// The bundle is empty, where the SDK passes on the session values it got.
		listener.onComplete(new Bundle());
	}
}
