/*
 * Stand-in for the Domob ("duomeng") offer wall SDK's result listener, a vendor SDK that no
 * registry serves. onResponse gets the call's results as boxed values.
 */
package cn.aow.android;

public interface DListener {
	void onResponse(Object... resultArgs);

	void onError(String error);
}
