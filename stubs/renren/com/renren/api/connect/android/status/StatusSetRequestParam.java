/* Stand-in for the Renren SDK, a sign-in and social-post service that is not rebuilt here: it signs in at once and answers each post from the request itself, with no network. */
package com.renren.api.connect.android.status;

public class StatusSetRequestParam {
	final String status;

	public StatusSetRequestParam(String status) {
		this.status = status;
	}
}
