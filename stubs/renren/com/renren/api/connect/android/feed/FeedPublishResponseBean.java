/* Stand-in for the Renren SDK, a sign-in and social-post service that is not rebuilt here: it signs in at once and answers each post from the request itself, with no network. */
package com.renren.api.connect.android.feed;

public class FeedPublishResponseBean {
	private final String text;

	public FeedPublishResponseBean(FeedPublishRequestParam param) {
		text = "feed " + param.name + ": " + param.caption + " | " + param.description + " | " + param.message;
	}

	@Override
	public String toString() {
		return text;
	}
}
