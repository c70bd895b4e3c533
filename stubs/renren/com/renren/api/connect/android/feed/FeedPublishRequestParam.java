/* Stand-in for the Renren SDK, a sign-in and social-post service that is not rebuilt here: it signs in at once and answers each post from the request itself, with no network. */
package com.renren.api.connect.android.feed;

public class FeedPublishRequestParam {
	final String name, description, caption, message;

	/**
	 * url, imageUrl, actionName and actionLink are dropped here; the SDK keeps them for the post.
	 */
	public FeedPublishRequestParam(String name, String description, String url, String imageUrl,
			String caption, String actionName, String actionLink, String message) {
		this.name = name;
		this.description = description;
		this.caption = caption;
		this.message = message;
	}
}
