/* Stand-in for the Renren SDK, a sign-in and social-post service that is not rebuilt here: it signs in at once and answers each post from the request itself, with no network. */
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {
	private final int errorCode;

	public RenrenError(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
