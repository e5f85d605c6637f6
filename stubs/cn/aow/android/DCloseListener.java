/*
 * Stand-in for the Domob ("duomeng") offer wall SDK's close listener (vendor SDK, not on a
 * registry): called when the offer wall is closed.
 */
package cn.aow.android;

public interface DCloseListener {
	void onClose();
}
