/* Stand-in for the Renren SDK, a sign-in and social-post service that is not rebuilt here: it signs in at once and answers each post from the request itself, with no network. */
package com.renren.api.connect.android.common;

import com.renren.api.connect.android.exception.RenrenError;

public abstract class AbstractRequestListener<T> {
	public abstract void onComplete(T bean);

	public abstract void onRenrenError(RenrenError renrenError);

	public abstract void onFault(Throwable fault);
}
