/*
 * When synthesis ends, asks SpeechApiDemo's synthesizer dialog for its upload and download byte
 * counts under both flag values, then ignores the results.
 */
package com.iflytek.cloud.msclibsrc;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.ui.SynthesizerDialogListener;

class SynthesizerDialogCallback implements SynthesizerDialogListener {
		private final SpeechApiDemo demo;
		SynthesizerDialogCallback(SpeechApiDemo d){
			demo = d;
		}
	
		public void onEnd(SpeechError arg0) {
			demo.synthesizerDialog.getUpflowBytes(true);
			demo.synthesizerDialog.getUpflowBytes(false);
			demo.synthesizerDialog.getDownflowBytes(true);
			demo.synthesizerDialog.getDownflowBytes(false);
		}
		
	}
