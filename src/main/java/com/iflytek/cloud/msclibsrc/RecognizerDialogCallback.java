/*
 * Handles the recognizer dialog of SpeechApiDemo. Each result batch rebuilds the semantic list and
 * extends the input field, and the end callback passes upload and download byte counts to
 * com.iflytek.cloud.a.a.j.a.
 */
package com.iflytek.cloud.msclibsrc;

import android.widget.EditText;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;

class RecognizerDialogCallback implements RecognizerDialogListener {
		private final SpeechApiDemo demo;
		RecognizerDialogCallback(SpeechApiDemo d){
			demo = d;
		}
		@Override
		public void onResults(ArrayList<RecognizerResult> result,boolean isLast) {
			// The list is cleared for each batch, so it only holds entries from the latest call,
			// while the input field keeps growing with every batch.
			demo.resultAdapter.clear();
			String fString = "";
			for (int i = 0; i < result.size(); i++) {
				RecognizerResult rl = result.get(i);
				fString += rl.text;
				demo.showResults(rl);
			}
			EditText eInput = (EditText)demo.findViewById(R.interpolator.lite_accelerate_interpolator);
			eInput.setText(eInput.getText()+fString);
			eInput.setSelection(eInput.getText().length());
		}

		public void onEnd(SpeechError error) {

			// Each count is requested with both true and false, giving four values. The error
			// argument is not read.
			com.iflytek.cloud.a.a.j.a("getUpflowBytes true="+demo.recognizerDialog.getUpflowBytes(true));
			com.iflytek.cloud.a.a.j.a("getUpflowBytes false="+demo.recognizerDialog.getUpflowBytes(false));
			com.iflytek.cloud.a.a.j.a("getDownflowBytes true="+demo.recognizerDialog.getDownflowBytes(true));
			com.iflytek.cloud.a.a.j.a("getDownflowBytes false="+demo.recognizerDialog.getDownflowBytes(false));
		}
	}
