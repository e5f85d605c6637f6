/*
 * Receives text search output for SpeechApiDemo. Each data chunk is decoded as UTF-8 and appended
 * to the input field. An error at the end replaces the field text with the error's string form.
 */
package com.iflytek.cloud.msclibsrc;

import android.os.Bundle;
import android.widget.EditText;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.melmemex.zhuishu.R;

class SpeechCallback implements SpeechListener {
		private final SpeechApiDemo demo;
		SpeechCallback(SpeechApiDemo d){
			demo = d;
		}
	
		public void onData(byte[] data) {
	        try
	        {
	        	EditText editText = (EditText) demo.findViewById(R.interpolator.lite_accelerate_interpolator);
	            // Each chunk is decoded on its own and appended with the cursor moved to the end.
	            // Any exception while decoding or touching the view is printed, and that chunk is
	            // lost.
	            editText.setText(editText.getText() + new String(data,"utf-8"));
	            editText.setSelection(editText.getText().length());
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
		}

		public void onEnd(SpeechError arg0) {
			// With a null error the field is left unchanged, so the appended results stay visible.
			if (arg0 != null) {
				EditText editText = (EditText) demo.findViewById(R.interpolator.lite_accelerate_interpolator);
				editText.setText(arg0.toString());
				editText.setSelection(editText.getText().length());
			}
		}


		public void onEvent(int arg0, Bundle arg1) {
			
		}

	}
