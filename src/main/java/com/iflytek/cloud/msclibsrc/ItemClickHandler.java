package com.iflytek.cloud.msclibsrc;

import android.view.View;
import android.widget.AdapterView;

/** A tapped semantic result of SpeechApiDemo goes into its input field. */
class ItemClickHandler implements AdapterView.OnItemClickListener {
	private final SpeechApiDemo demo;

	ItemClickHandler(SpeechApiDemo d) {
		demo = d;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		demo.setInputText(String.valueOf(demo.resultAdapter.getItem(position)));
	}
}
