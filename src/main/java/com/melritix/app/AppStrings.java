package com.melritix.app;

import com.melmemex.zhuishu.R;

/** The speech engines' texts and voice list, as resources. */
public final class AppStrings {
	private AppStrings() {
	}

	public static final class ErrorStrings {
		public static final int speechError = R.string.tts_speech_error;
		public static final int bufferTimeout = R.string.tts_buffer_timeout;
	}

	public static final class VoiceNames {
		/** The cloud voices, in the order of the voice choice; from index 2 the second engine. */
		public static final int names = R.array.tts_voice_names;
	}
}
