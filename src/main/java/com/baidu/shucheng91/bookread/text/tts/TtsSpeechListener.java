/*
 * Receives speech synthesizer callbacks for the TTS controller. When speech ends cleanly, onEnd
 * continues with more text, turns the page and schedules a restart, or finishes. On errors it may
 * offer one retry dialog and, in play mode 0, a dialog that switches play mode; otherwise it shows
 * the error and stops. onPlayPercent maps the spoken range to a word on the page and moves the
 * highlight.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.widget.TextView;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.dialog.LiteDialog;
import com.melritix.engine.TextPager;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;
import com.melmemex.zhuishu.R;

final class TtsSpeechListener implements SynthesizerPlayerListener {
	/**
	 * These hold the last start, end and offset handled by highlightPosition, so repeated
	 * callbacks with the same values are skipped. Starting at -1 lets the first callback through.
	 */
	private int lastStart;
	private int lastEnd;
	private int lastOffset;

	TtsSpeechListener(final TtsController controller) {
		this.controller = controller;
		lastStart = -1;
		lastEnd = -1;
		lastOffset = -1;
	}

	@Override
	public final void onBufferPercent(final int paramInt1, final int paramInt2, int paramInt3) {
	}

	@Override
	public final void onEnd(final SpeechError result) {
        if (result == null) {
            if (controller.currentEngine.getState() != 0) {
                // A true result from startPlayback means playback carries on, so the page is left
                // as it is.
                if (controller.startPlayback(false, false, null)) {
                    return;
                }
                // Otherwise the view moves to the next page, flipping it when page turn mode is 0
                // and paging by key otherwise, and message 0 is posted to the handler after 300
                // ms.
                if (!controller.textDraw.isAtLastPage()) {
                    controller.textDraw.clearSelection();
                    controller.textDraw.invalidate();
                    if (AppSettings.getInstance().getPageTurnMode() == 0) {
                        controller.textDraw.flipNext();
                    } else {
                        controller.textDraw.handleKeyNext(true);
                    }
                    if (controller.handler != null) {
                        controller.handler.sendEmptyMessageDelayed(0, 300L);
                    }
                    return;
                }
                // On the last page the panel is told playback finished; the reset and stop below
                // then run as well.
                controller.resetPlayback();
                controller.panel.onPlayFinished();
            }
            controller.resetPlayback();
            this.controller.stop();
            return;
        }
		ErrorLogger.error("SpeechError: " + "type: " + result.getErrorType() + "; code: " + result.getErrorCode() + "; desc: " + result.getErrorDesc() + " .");
        // Error types 2, 3 and 19 may get one retry dialog; together with type 1, they may also
        // get the play-mode dialog.
        boolean runAuth = result.getErrorType() == 2 || result.getErrorType() == 3 || result.getErrorType() == 19;
        if (TtsPreferences.getPlayMode() == 0) {
            // The retry dialog is offered only in play mode 0 with an unmarked counter. A counter
            // that is already marked is reset so a later error can retry, and this error falls
            // through to the failure handling.
            if (!runAuth || controller.retryCounter == null || controller.retryCounter.isRetried()) {
                if (!(controller.retryCounter == null || !controller.retryCounter.isRetried())) {
                    controller.retryCounter.reset();
                }
            } else if (controller.retryCounter != null) {
                // Marking the counter first keeps a second error from opening another dialog. The
                // method returns without stopping, so the dialog buttons or the back key decide
                // what happens next.
                controller.retryCounter.markRetried();
                if (this.controller.context != null) {
                    LiteDialog.Builder builder = new LiteDialog.Builder(controller.context);
                    TextView dialogView = new TextView(controller.context);
                    int padding = CommonUtils.dpToPixelsInt(15.0f);
                    dialogView.setPadding(padding, padding, padding, padding);
                    dialogView.setTextSize(18.0f);
                    dialogView.setTextColor(controller.context.getResources().getColor(R.color.common_black));
                    dialogView.setText(R.string.xunfei_net_weak);
                    dialogView.setBackgroundResource(R.color.white);
                    builder.setContentView(dialogView);
                    builder.setPositiveButton(R.string.label_retry, new SpeakRetryClickListener(this));
                    builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
                    builder.setOnKeyListener(new BackKeyListener(this));
                    builder.show();
                    if (controller.panel != null) {
                        controller.panel.onWaitRetry();
                        return;
                    }
                }
                return;
            }
        }
        if (this.controller.panel != null) {
            this.controller.panel.onPlayError();
        }
        boolean readLocal = runAuth || result.getErrorType() == 1;
        if (TtsPreferences.getPlayMode() == 0) {
            // The play-mode dialog needs play mode 0, a qualifying error, a ready online engine
            // and a context; playback is stopped either way.
            if (readLocal && controller.isOnlineReady(this.controller.onlineEngine) && controller.context != null) {
                LiteDialog.Builder builder2 = new LiteDialog.Builder(controller.context);
                TextView dialogView = new TextView(controller.context);
                int padding2 = CommonUtils.dpToPixelsInt(15.0f);
                dialogView.setPadding(padding2, padding2, padding2, padding2);
                dialogView.setTextSize(18.0f);
                dialogView.setTextColor(controller.context.getResources().getColor(R.color.common_black));
                dialogView.setText(R.string.xunfei_net_error);
                dialogView.setBackgroundResource(R.color.white);
                builder2.setContentView(dialogView);
                builder2.setPositiveButton(R.string.read_local_label, new ReadLocalClickListener(this));
                builder2.setNegativeButton(R.string.cancel, new DismissClickListener(this));
                builder2.show();
                controller.resetPlayback();
                this.controller.stop();
                return;
            }
            ToastUtil.showMessage(result.getErrorDesc());
            controller.resetPlayback();
            this.controller.stop();
            return;
        }
        ToastUtil.showMessage(result.getErrorDesc());
        controller.resetPlayback();
        this.controller.stop();
	}

	/**
	 * Once playback begins, the panel's waiting state and the retry mark are cleared, so a later
	 * error can offer the retry dialog again.
	 */
	@Override
	public final void onPlayBegin() {
        controller.stopPanel();
        if (controller.textDraw != null) {
            controller.textDraw.setWaiting(false);
        }
        if (controller.retryCounter != null) {
            controller.retryCounter.reset();
        }
	}

	@Override
	public final void onPlayPaused() {
	}

	@Override
	public final void onPlayPercent(final int start, final int end, final int offset) {
		highlightPosition(start, end, offset);
	}

	/**
	 * The method runs only when the range changed, the text view is idle, and an engine and
	 * context exist. It is synchronized so concurrent callbacks don't interleave updates to the
	 * last values.
	 */
	private synchronized void highlightPosition(final int position, final int end, final int offset) {
        if ((this.lastStart != position || this.lastEnd != end || this.lastOffset != offset)
                && controller.textDraw != null
                && controller.textDraw.isIdle()
                && controller.currentEngine != null
                && controller.context != null) {
            if (controller.isReading()) {
                controller.stopPanel();
                if (controller.textDraw != null) {
                    controller.textDraw.setWaiting(false);
                }
            }
            int segmentIndex = -1;
            TextPager textPager = controller.currentEngine.getPager();
            int wordIndex = -1;
            // The spoken position maps to a word index and then to its segment. A -1 at either
            // step leaves the last values unchanged, so the same callback can try again.
            if (textPager != null) {
                wordIndex = textPager.seekWord(position);
            }
            if (wordIndex != -1) {
                if (textPager != null) {
                    segmentIndex = textPager.segmentAt(wordIndex);
                }
                if (segmentIndex != -1) {
                    try {
                        // The word index is shifted by calcDeltaCount. A true result with a
                        // visible selection turns to the next page and clears the selection;
                        // otherwise the view is just redrawn.
                        if (controller.textDraw.highlightPosition(textPager.getSegmentTime(segmentIndex), wordIndex - calcDeltaCount(textPager, textPager.segmentAt(wordIndex)))) {
                            if (controller.textDraw.isSelectionVisible()) {
                                if (AppSettings.getInstance().getPageTurnMode() == 0) {
                                    controller.textDraw.flipNext();
                                } else {
                                    controller.textDraw.handleKeyNext(false);
                                }
                                controller.textDraw.clearSelection();
                            } else {
                                controller.textDraw.invalidate();
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.error(e);
                    }
                    // These values are stored even when the highlight threw, so the same range is
                    // not tried again.
                    this.lastStart = position;
                    this.lastEnd = end;
                    this.lastOffset = offset;
                }
            }
        }
    }

    /**
     * Computes the shift applied to a word index for the segment at index; with null segments it
     * returns -1.
     */
    private int calcDeltaCount(final TextPager param, final int index) {
        if (param.segments == null) {
            return -1;
        }
        int deltaCount = 0;
        // On the first segment's page, the shift is minus that segment's offset, e.g. offset 40
        // gives -40, so the index grows by 40.
        if ((param.segments.get(index)).getPageId() == (param.segments.get(0)).getPageId()) {
            deltaCount = (param.segments.get(0)).getOffset() * -1;
        } else {
            final long pageId = param.segments.get(index).getPageId();

            // Otherwise it sums the lengths of earlier segments on other pages, e.g. lengths 100
            // and 80 on page A before index 2 on page B give 180.
            for (int tmp1 = 0; tmp1 < index; tmp1++) {
                if (pageId != param.segments.get(tmp1).getPageId()) {
                    deltaCount = (param.segments.get(tmp1).getLength() + deltaCount);
                }
            }
        }
        return deltaCount;
    }

	@Override
	public final void onPlayResumed() {
	}

	final TtsController controller;
}
