/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.speech;

/** Events of SpeechSynthesizer; progress in percent of the text. */
public interface SynthesizerListener {
	void onBufferProgress(int percent);

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onSpeakProgress(int percent);

	/** 0 when the text was spoken to its end. */
	void onCompleted(int code);

	/** The base that listeners extend. */
	abstract class Stub implements SynthesizerListener {
	}
}
