/*
 * Drives read-aloud on the reading view with two speaking engines, a LocalSpeaker and a
 * CloudSpeaker, configured alike and chosen by the saved play mode. play and togglePlayback check
 * the chosen engine and offer a download or install when it can't speak. startPlayback checks for
 * other audio, creates a TextPager on first use, seeks it to the reading position through TextDraw
 * and starts the engine. Every stop goes through stopSpeaking, which clears the selection and
 * refreshes the ReadingPanel. release comes last, since it destroys both engines.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.text.gesture.ReadingPanelBase;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.TtsDownloadTask;
import com.baidu.shucheng91.util.CommonUtils;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.dialog.DialogBuilder;
import com.fenlatra.lite.download.DownloadRecord;
import com.melritix.engine.BaseSpeaker;
import com.melritix.engine.CloudSpeaker;
import com.melritix.engine.LocalSpeaker;
import com.melritix.engine.TextPager;

import java.io.File;

public final class TtsController
  extends ReadingPanelBase
{
  /**
   * The engine that every play, pause and stop call uses; set by selectEngine to one of the two
   * engine fields.
   */
  BaseSpeaker currentEngine;
  private BaseSpeaker offlineEngine = null;
  BaseSpeaker onlineEngine = null;
  DownloadCallback playerCallback;
  /**
   * Starting value only; cancelSleepTimer sets it to 0.
   */
  int remainingTime = 1200;
  private CountDownTimer sleepTimer;
  private boolean sleepTimerRunning = false;
  PlaybackCallback playbackCallback;
  private BaseSpeaker.Callback engineListener = new PlayerEventAdapter(this);
  Handler handler = new PlaybackHandler(this);
  SynthesizerPlayerListener speechListener = new TtsSpeechListener(this);
  Context context;
  TextDraw textDraw;
  ReadingPanel panel;
  RetryCounter retryCounter;
  
  /**
   * Both engines get the same saved speed, voice and event adapter, so switching with selectEngine
   * needs no reconfiguration.
   */
  public TtsController(Context ctx, TextDraw draw, ReadingPanel readingPanel)
  {
    context = ctx;
    textDraw = draw;
    panel = readingPanel;
    retryCounter = new RetryCounter();
    onlineEngine = new LocalSpeaker(context);
    onlineEngine.setSpeed(TtsPreferences.getPlaySpeed());
    onlineEngine.setVoiceIndex(TtsPreferences.getPlayerIndex());
    onlineEngine.setCallback(engineListener);
    onlineEngine.resetState();
    offlineEngine = new CloudSpeaker(context);
    offlineEngine.setSpeed(TtsPreferences.getPlaySpeed());
    offlineEngine.setVoiceIndex(TtsPreferences.getPlayerIndex());
    offlineEngine.setCallback(engineListener);
    offlineEngine.resetState();
    selectEngine();
  }
  
  /**
   * Mode 1 picks the LocalSpeaker held in onlineEngine; any other mode picks the CloudSpeaker.
   * Call again after the mode preference changes.
   */
  public final void selectEngine()
  {
    int mode = TtsPreferences.getPlayMode();
    if (mode == 1) {
      currentEngine = onlineEngine;
    } else {
      currentEngine = offlineEngine;
    }
  }
  
  /**
   * State 0 counts as idle; any other state is stopped before a setting changes.
   */
  private void stopIfPlaying()
  {
    if (currentEngine.getState() != 0) {
      stopSpeaking(false);
    }
  }
  
  /**
   * Saves the speed with a synchronous commit and applies it to both engines, so the inactive one
   * matches after a switch.
   */
  public final void setSpeed(int speed)
  {
    stopIfPlaying();
    SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences("Tts", 0).edit();
    editor.putInt("bookPlaySpeed", speed);
    editor.commit();
    offlineEngine.setSpeed(speed);
    onlineEngine.setSpeed(speed);
  }
  
  public final void setVoiceIndex(int index)
  {
    stopIfPlaying();
    TtsPreferences.setPlayerIndex(index);
    offlineEngine.setVoiceIndex(index);
    onlineEngine.setVoiceIndex(index);
  }
  
  /**
   * Does nothing when the chosen engine can speak. Otherwise, with no download running, it
   * installs an already downloaded package or shows a dialog whose text depends on the engine
   * type. With a download running it calls downloadEngineIfNeeded instead.
   */
  public final void play()
  {
    if (!isCurrentReady())
    {
      if (!TtsDownloadTask.getInstance().isRunning())
      {
        if (isSoDownloaded())
        {
          CommonUtils.installApk(context, getSoPath());
          return;
        }
        BaseSpeaker engine = currentEngine;
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
        builder.setTitle("");
        builder.setMessage((engine != null) && (engine instanceof CloudSpeaker) ? R.string.read_online_guid : R.string.read_local_guid);
        builder.setPositiveButton(R.string.common_btn_confirm, new VoiceSelectClickListener(this, engine));
        builder.setNegativeButton(R.string.cancel, new ResetPlayClickListener(this));
        builder.show();
        return;
      }
      downloadEngineIfNeeded(currentEngine);
    }
  }
  
  /**
   * Starts reading when the engine can speak; otherwise it stops or pauses and returns false.
   */
  public final boolean togglePlayback(boolean checkOtherAudio)
  {
    boolean started = false;
    if (!isCurrentReady()) {
      stopOrPause();
    } else {
      started = startPlayback(checkOtherAudio, false, null);
    }
    return started;
  }
  
  /**
   * While the panel is showing this stops reading entirely; only when the panel is hidden does it
   * pause the engine.
   */
  public final void stopOrPause()
  {
    if (isReading())
    {
      stopSpeaking(false);
      return;
    }
    if (currentEngine != null) {
      currentEngine.pause();
    }
  }
  
  public final void resumePlayback()
  {
    if (currentEngine != null) {
      currentEngine.resume();
    }
  }
  
  /**
   * Both branches clear and refresh the panel and reset the engine state. Only a non-idle engine
   * is stopped, with the TTS display hidden and the quit toast shown.
   */
  public final void stop()
  {
    if (panel != null) {
      panel.hide();
    }
    textDraw.setTtsShow(false);
    if (currentEngine.getState() == 0)
    {
      panel.clearState();
      panel.refresh();
      currentEngine.resetState();
      return;
    }
    if (currentEngine.getState() != 0) {
      stopSpeaking(true);
    }
    panel.clearState();
    panel.refresh();
    currentEngine.resetState();
    ToastUtil.show(R.string.lite_quit_tts_tip);
  }
  
  public final void playFrom(int position)
  {
    startDelayed(position);
  }
  
  public final void playFromIndex(int position)
  {
    startDelayed(position);
  }
  
  /**
   * Stops current speech and shows the waiting state, then after 300 ms a PlayPositionRunnable
   * takes over with the position. Nothing is posted if handler is null.
   */
  private void startDelayed(int position)
  {
    stopSpeaking(false);
    resetPanel();
    if (textDraw != null) {
      textDraw.setWaiting(true);
    }
    if (handler != null) {
      handler.postDelayed(new PlayPositionRunnable(this, position), 300L);
    }
  }
  
  final boolean isReading()
  {
    return (panel != null) && (panel.isShowing());
  }
  
  final void resetPanel()
  {
    if (panel != null) {
      panel.setLoading(false, 0);
    }
  }
  
  final void stopPanel()
  {
    if (panel != null) {
      panel.stop();
    }
  }
  
  /**
   * Null-safe, so a released engine counts as unavailable.
   */
  private static boolean isEngineAvailable(BaseSpeaker engine)
  {
    return (engine != null) && (engine.isAvailable());
  }
  
  public final boolean isCurrentReady()
  {
    return isEngineAvailable(currentEngine);
  }
  
  /** Play state as the reader's ReleasePlayerRunnable reads it (same as getPlayStatus). */
  public final int getState()
  {
    return getPlayStatus();
  }

  /**
   * Returns 0 when no engine is set, matching the idle state checked elsewhere.
   */
  public final int getPlayStatus()
  {
    return currentEngine != null  ? currentEngine.getState() : 0;
  }
  
  /**
   * Cancels the timer and stops speech before destroying both engines and detaching their listener
   * and pager.
   */
  public final void release()
  {
    cancelSleepTimer();
    stopSpeaking(true);
    if (offlineEngine != null)
    {
      offlineEngine.destroy();
      offlineEngine.setListener(null);
      offlineEngine.setPager(null);
      offlineEngine = null;
    }
    if (onlineEngine != null)
    {
      onlineEngine.destroy();
      onlineEngine.setListener(null);
      onlineEngine.setPager(null);
      onlineEngine = null;
    }
    if (retryCounter != null) {
      retryCounter = null;
    }
  }
  
  /**
   * The panel and waiting flag are cleared first, then the engine stops, the text selection goes
   * and the view redraws; hideTts also turns off the TTS display.
   */
  private void stopSpeaking(boolean hideTts)
  {
    stopPanel();
    if (textDraw != null) {
      textDraw.setWaiting(false);
    }
    if (currentEngine != null)
    {
      setReadingState(false);
      currentEngine.stop();
      textDraw.clearSelection();
      if (hideTts) {
        textDraw.setTtsShow(false);
      }
      textDraw.invalidate();
      panel.refresh();
    }
  }
  
  /**
   * Returns false when other audio keeps playing or seeking fails, and true otherwise, including
   * when there are no pages and only the panel is shown.
   */
  final boolean startPlayback(boolean checkOtherAudio, boolean retry, SegmentIndex segment)
  {
    if (checkOtherAudio)
    {
      // Gives other audio a moment to stop before refusing to play over it.
      AudioManager audioManager = (AudioManager)context.getSystemService("audio");
      // The check is skipped while the engine reports state 1 or 2.
      if ((audioManager.isMusicActive()) && (currentEngine.getState() != 1) && (currentEngine.getState() != 2))
      {
        try
        {
          Thread.sleep(200L);
        }
        catch (InterruptedException e)
        {
          ErrorLogger.log(e);
        }
        if (audioManager.isMusicActive())
        {
          panel.notifyMusicConflict();
          return false;
        }
      }
    }
    Object result = Boolean.valueOf(true);
    if ((textDraw != null) && (textDraw.isPagesEmpty()))
    {
      panel.show();
    }
    else
    {
      TextPager pager = currentEngine.getPager();
      // The pager is created once per engine and reused; resetPlayback clears it, so the next
      // start builds a new one.
      if (pager == null)
      {
        pager = new TextPager();
        pager.clear();
        currentEngine.setPager(pager);
        currentEngine.setListener(speechListener);
        panel.update();
      }
      if (textDraw != null)
      {
        // A retry skips seeking and keeps the pager as it is. A failed seek ends here, and at the
        // last page it also turns off the TTS display.
        if ((!retry) && (!textDraw.seekToSegment(pager, segment)))
        {
          result = Boolean.valueOf(false);
          if (textDraw.isAtLastPage()) {
            textDraw.setTtsShow(false);
          }
          return ((Boolean)result).booleanValue();
        }
        // The waiting state is set only when the panel was hidden.
        if (!isReading())
        {
          resetPanel();
          if (textDraw != null) {
            textDraw.setWaiting(true);
          }
        }
        setReadingState(true);
        textDraw.setTtsShow(true);
        currentEngine.start();
        panel.update();
      }
      if (panel != null) {
        panel.apply();
      }
    }
    return ((Boolean)result).booleanValue();
  }
  
  private String getIflytekName()
  {
    return context.getString(R.string.iflytek);
  }
  
  public final String getSoPath()
  {
    return FileResolver.resolvePath("download/" + getIflytekName() + ".so");
  }
  
  /**
   * Counts as downloaded whenever the CloudSpeaker is current; otherwise it needs a non-empty
   * regular file at getSoPath.
   */
  public final boolean isSoDownloaded()
  {
    if (currentEngine == offlineEngine) {
      return true;
    }
    File file = new File(getSoPath());
    return (file.exists()) && (file.isFile()) && (file.length() > 0L);
  }
  
  /**
   * Acts only for an engine that can't speak. It installs an existing download, or else hands a
   * new DownloadRecord for getSoPath to the download callback when one is set.
   */
  private void downloadEngineIfNeeded(BaseSpeaker engine)
  {
    if ((engine != null) && (!isEngineAvailable(engine)))
    {
      String soPath = getSoPath();
      if (isSoDownloaded())
      {
        CommonUtils.installApk(context, soPath);
        return;
      }
      DownloadRecord record = new DownloadRecord("http://downloads.example/msoft/xunfeiyuyin.so", getIflytekName(), 3, soPath);
      if (playerCallback != null) {
        playerCallback.onDownloadRequired(record);
      }
    }
  }
  
  /** Drops the text being read, so the next start takes it afresh from the reading position. */
  final void resetPlayback()
  {
    resetPanel();
    if (currentEngine != null) {
      currentEngine.setPager(null);
    }
  }

  /** Whether the engine offered for reading on, after the other one failed, can speak. */
  final boolean isOnlineReady(BaseSpeaker engine)
  {
    return isEngineAvailable(engine);
  }

  /** The reader chose an engine that is not installed yet: fetch or install it. */
  final void selectVoice(BaseSpeaker engine)
  {
    downloadEngineIfNeeded(engine);
  }

  private void setReadingState(boolean reading)
  {
    if (panel != null) {
      panel.setReading(reading);
    }
  }
  
  public final void setDownloadCallback(DownloadCallback callback)
  {
    playerCallback = callback;
  }
  
  public final void setPlaybackCallback(PlaybackCallback callback)
  {
    this.playbackCallback = callback;
  }
  
  /**
   * Seconds become milliseconds for the countdown; for example, 1200 gives 1200000 ms.
   */
  public final void startSleepTimer(long seconds)
  {
    sleepTimer = new SleepTimer(this, seconds * 1000L);
    sleepTimerRunning = true;
    sleepTimer.start();
  }
  
  /**
   * Works with no timer started and resets the flag and remaining time either way.
   */
  public final void cancelSleepTimer()
  {
    if (sleepTimer != null) {
      sleepTimer.cancel();
    }
    sleepTimerRunning = false;
    remainingTime = 0;
  }
  
  public final int getRemainingTime()
  {
    return remainingTime;
  }
  
  public final boolean isSleepTimerRunning()
  {
    return sleepTimerRunning;
  }
  
  
  /**
   * isRetried turns true once markRetried has run maxRetries (2) times: counts 0 and 1 give false,
   * 2 gives true; reset starts over.
   */
  final class RetryCounter
  {
    private int maxRetries = 2;
    private int retryCount = 0;
    
    public RetryCounter() {}
    
    public final void markRetried()
    {
      retryCount += 1;
    }
    
    public final boolean isRetried()
    {
      return retryCount >= maxRetries;
    }
    
    public final void reset()
    {
      retryCount = 0;
    }
  }
  
  /**
   * The read-aloud bar over the reading view: shown while reading, with a waiting state until
   * speech begins, and the messages for a finish, a conflict with other audio, a retry and an error.
   */
  public static class ReadingPanel
  {
    private final View view;
    private final TextView status;
    /**
     * Visibility flag that refresh applies to the view; only hide, and so onPlayFinished, clears
     * it.
     */
    private boolean showing;
    /**
     * String resource shown in status, with 0 meaning empty text.
     */
    private int statusText;

    /** view: the bar, or null when there is none; status: its text, or null. */
    public ReadingPanel(View view, TextView status)
    {
      this.view = view;
      this.status = status;
    }

    public void show()
    {
      showing = true;
      refresh();
    }

    public void hide()
    {
      showing = false;
      refresh();
    }

    public boolean isShowing()
    {
      return showing;
    }

    /** Shows or clears the waiting text textRes (0 for none). */
    public void setLoading(boolean loading, int textRes)
    {
      statusText = loading ? textRes : 0;
      refresh();
    }

    public void stop()
    {
      setLoading(false, 0);
    }

    /** Reading brings the bar up. */
    public void setReading(boolean reading)
    {
      // Only ever turns showing on; passing false leaves the bar as it is.
      showing = showing || reading;
      refresh();
    }

    /**
     * Does not refresh, so the old status text stays on screen until the next refresh.
     */
    public void clearState()
    {
      statusText = 0;
    }

    /**
     * Pushes showing and statusText to the widgets, skipping a null view or status.
     */
    public void refresh()
    {
      if (view != null) {
        view.setVisibility(showing ? View.VISIBLE : View.GONE);
      }
      if (status != null) {
        status.setText(statusText != 0 ? status.getContext().getString(statusText) : "");
      }
    }

    public void update()
    {
      refresh();
    }

    public void apply()
    {
      show();
    }

    public void notifyMusicConflict()
    {
      ToastUtil.show(R.string.tts_music_conflict);
    }

    public void onPlayFinished()
    {
      clearState();
      hide();
    }

    public void onWaitRetry()
    {
      setLoading(true, R.string.tts_wait_retry);
    }

    public void onPlayError()
    {
      clearState();
      refresh();
    }
  }

  public static abstract interface DownloadCallback
  {
    public abstract void onDownloadRequired(DownloadRecord record);
    
    public abstract void onDownloadDone();
  }
  
  public static abstract interface PlaybackCallback
  {
    public abstract void onProgress(int secondsLeft);
    
    public abstract void onFinished();
  }
}
