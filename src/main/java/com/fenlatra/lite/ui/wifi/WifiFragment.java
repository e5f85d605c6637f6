/*
 * Dialog that shows whether files can be sent to the device over Wi-Fi. showState switches between
 * an "on" layout showing the server URL and an "off" layout with a tip and a settings button. A
 * state can arrive before the view exists through setState, and onActivityCreated applies it once
 * the view is ready. The second button and Back both run the upload check before closing. Every
 * dismissal sends a book-changed broadcast.
 */
package com.fenlatra.lite.ui.wifi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng91.BaseDialogFragment;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.ui.book.BookBroadcasts;

public class WifiFragment extends BaseDialogFragment {

	private View wifiOffTipLayout;
	private View wifiOnTipLayout;
	private Button openSettingsButton;
	private Button retryButton;
	private TextView urlText;
	
	/**
	 * Each listener is created once per fragment instance and attached to the freshly inflated
	 * buttons every time the view is built.
	 */
	private View.OnClickListener settingsListener = new SettingsClickListener(this);
	private View.OnClickListener retryListener = new TransferClickListener(this);
	
	/**
	 * Holds the last state from setState or showState. It survives view recreation, while the view
	 * fields are cleared in onDestroyView.
	 */
	private WifiState state;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Back handling is set on the dialog itself, so it covers key presses while the dialog has
		// focus.
		dialog.setOnKeyListener(new BackKeyListener(this));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lite_layout_fm_wifi, container, false);
		wifiOnTipLayout = v.findViewById(R.id.wifi_on_tip_layout);
		wifiOffTipLayout = v.findViewById(R.id.wifi_off_tip_layout);
		// The URL text is looked up inside the on layout, so it only shows when that layout is
		// visible.
		urlText = (TextView) wifiOnTipLayout.findViewById(R.id.url);
		openSettingsButton = (Button) v.findViewById(R.id.button1);
		openSettingsButton.setOnClickListener(settingsListener);
		retryButton = (Button) v.findViewById(R.id.button2);
		retryButton.setOnClickListener(retryListener);
		return v;
	}
	
	/**
	 * Only stores the state; no view changes until showState or onActivityCreated runs.
	 */
	public final void setState(WifiState state) {
		this.state = state;
	}
	
	public final void showState(WifiState state) {
		this.state = state;
		// A null state is displayed the same way as an off state.
		if (state != null && state.isOn()) {
			String url = state.getUrl();
			// Each view is null-checked because showState can run before onCreateView or after
			// onDestroyView.
			if (wifiOffTipLayout != null) {
				wifiOffTipLayout.setVisibility(View.GONE);
			}
			if (wifiOnTipLayout != null) {
				wifiOnTipLayout.setVisibility(View.VISIBLE);
			}
			if (urlText != null) {
				urlText.setText(url);
				urlText.setVisibility(View.VISIBLE);
			}
			if (openSettingsButton != null) {
				openSettingsButton.setVisibility(View.GONE);
			}
			if (retryButton != null) {
				retryButton.setVisibility(View.VISIBLE);
			}
			// Keeps the screen on while the address is displayed. The stop, cancel and dismiss
			// paths turn this off again.
			CommonUtils.setKeepScreenOn(getActivity(), true);
		} else {
			if (wifiOffTipLayout != null) {
				wifiOffTipLayout.setVisibility(View.VISIBLE);
				TextView tipText = (TextView) wifiOffTipLayout.findViewById(R.id.wifi_off_tip);
				// Shows the error tip when storage reports a file name error, and the plain off
				// tip otherwise.
				if (DownloadFileNames.isFileNameError()) {
					tipText.setText(R.string.lite_wifi_error_tip);
				} else {
					tipText.setText(R.string.lite_wifi_off_tip);
				}
			}
			if (wifiOnTipLayout != null) {
				wifiOnTipLayout.setVisibility(View.GONE);
			}
			if (openSettingsButton != null) {
				openSettingsButton.setVisibility(View.VISIBLE);
			}
			if (retryButton != null) {
				retryButton.setVisibility(View.VISIBLE);
			}
			CommonUtils.setKeepScreenOn(getActivity(), false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets a neutral starting look: the off layout is visible and both buttons are INVISIBLE,
		// so they keep their space until a state is shown.
		if (wifiOffTipLayout != null) {
			wifiOffTipLayout.setVisibility(View.VISIBLE);
		}
		if (wifiOnTipLayout != null) {
			wifiOnTipLayout.setVisibility(View.GONE);
		}
		if (openSettingsButton != null) {
			openSettingsButton.setVisibility(View.INVISIBLE);
		}
		if (retryButton != null) {
			retryButton.setVisibility(View.INVISIBLE);
		}
		// Applies a state that was stored before the view existed.
		if (state != null) {
			showState(state);
		}
	}

	@Override
	protected final void setDialogDefaults() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Touching outside the dialog does not close it; only Back or the buttons do.
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void onDestroyView() {
		// Clears the view references so later showState calls skip the destroyed views.
		wifiOnTipLayout = null;
		wifiOffTipLayout = null;
		urlText = null;
		openSettingsButton = null;
		retryButton = null;
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Sent on every dismissal, whichever path closed the dialog.
		BookBroadcasts.sendBookChanged(getActivity());
	}
}
