/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.speech;

/** An error of the speech service: its type, code and description. */
public class SpeechError extends Exception {
	private final int errorType;
	private final int errorCode;

	public SpeechError(int errorType, int errorCode, String description) {
		super(description);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public int getErrorType() {
		return errorType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDesc() {
		return getMessage();
	}

	@Override
	public String toString() {
		return "SpeechError " + errorType + "/" + errorCode + ": " + getMessage();
	}
}
