/* Stand-in for the Renren SDK, a sign-in and social-post service that is not rebuilt here: it signs in at once and answers each post from the request itself, with no network. */
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;

public class AsyncRenren {
	public AsyncRenren(Renren renren) {
	}

	/**
	 * Calls onComplete at once on the calling thread and never onRenrenError or onFault;
	 * truncOption is ignored. The SDK posts in the background and can report errors.
	 */
	public void publishStatus(StatusSetRequestParam param,
			AbstractRequestListener<StatusSetResponseBean> listener, boolean truncOption) {
		listener.onComplete(new StatusSetResponseBean(param));
	}

	public void publishFeed(FeedPublishRequestParam param,
			AbstractRequestListener<FeedPublishResponseBean> listener, boolean truncOption) {
		listener.onComplete(new FeedPublishResponseBean(param));
	}
}
