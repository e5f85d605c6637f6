/*
 * Bottom-sheet popup that controls text-to-speech playback: a speed seek bar with step buttons and
 * a short-lived percentage popup, a strip of five voice tabs, a sleep timer dialog and a quit
 * button. Separate listener classes in this package handle click, seek, tab and timer events,
 * reading and writing this panel's package-private fields such as ttsPlayer, speedSeekBar,
 * hideHandler, sleepSeconds and timerSeekBar. setPlayer must supply the controller before show,
 * and the listeners skip playback calls while ttsPlayer is null. show pauses playback and
 * onDismiss resumes it, while the sleep timer fields are filled only by showSleepTimerDialog.
 */
package com.baidu.shucheng91.preread.menu;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.text.tts.TtsController;
import com.baidu.shucheng91.bookread.text.tts.TtsPreferences;
import com.baidu.shucheng91.download.TtsDownloadTask;
import com.baidu.shucheng91.popup.anim.ClearAnimationListener;
import com.baidu.shucheng91.popup.PopupCallbacks.OnDismissListener;
import com.melmemex.zhuishu.R;
import com.stats.event.EventTracker;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.store.TypedRecordStore;
import com.fenlatra.lite.dialog.DialogBuilder;
import com.fenlatra.lite.mission.MissionPopupManager;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabController;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;
import com.fenlatra.lite.widget.tabbar.impl.TabBarLinearStrip;
import com.fenlatra.lite.widget.tabbar.impl.TabManager;

import java.util.Locale;

public final class TtsPlayerPanel extends ActivityPopup implements OnDismissListener {
    private View spaceBar;
    private View.OnClickListener spaceClickListener = new PanelClickListener(this);
    private TextView playerTitle;
    private TabBarLinearStrip playerStrip;
    /**
     * Holds the five voice tabs; syncTabSelection maps the saved play mode and player index to a
     * position in it.
     */
    TabController tabBar;
    private View bottomBar;
    /**
     * 操作整个播放器
     */
    TtsController ttsPlayer;

    /** 倍速dialog */
    View speedPop;
    /**
     * Shows the seek bar progress followed by a percent sign, so progress 40 shows 40%.
     */
    TextView speedText;
    private View.OnClickListener speedClickListener = new SpeedClickListener(this);
    private TextView speedTitle;
    /**
     * Its progress is the value passed to ttsPlayer.setSpeed, and it starts at the speed saved in
     * TtsPreferences.
     */
    SeekBar speedSeekBar;
    private SeekBar.OnSeekBarChangeListener speedSeekListener = new SpeedSeekListener(this);
    /**
     * Message 0 on this handler hides speedPop, and each speed change re-posts it with a 2000 ms
     * delay.
     */
    Handler hideHandler = new HideHandler(this);
    private TextView quitButton;
    /** 定时时间 */
    TextView sleepTimerButton;
    private TabSelectionListener tabSelectListener = new TabSelectListener(this);
    /**
     * Registered with the shared TtsDownloadTask in show and registerDownloadListener, and cleared
     * in dismiss.
     */
    TtsDownloadTask.DownloadListener downloadListener = new PluginDownloadListener(this);

    public TtsPlayerPanel(Context context) {
        super(context);
        setContentView(R.layout.lite_layout_pm_tts);
        spaceBar = findViewById(R.id.space_bar);
        spaceBar.setOnClickListener(spaceClickListener);

        bottomBar = findViewById(R.id.bottom_bar);
        // The bar stays hidden until onShown reveals it with a slide-up animation.
        bottomBar.setVisibility(View.GONE);
        speedPop = findViewById(R.id.speed_pop);
        speedText = (TextView) speedPop.findViewById(R.id.speed_text);
        speedTitle = (TextView) bottomBar.findViewById(R.id.speedTitle);
        final View tortoise = bottomBar.findViewById(R.id.tortoise);
        tortoise.setOnClickListener(speedClickListener);

        final View rabit = bottomBar.findViewById(R.id.rabit);
        rabit.setOnClickListener(speedClickListener);

        speedSeekBar = (SeekBar) bottomBar.findViewById(R.id.speed);

        int speed = TtsPreferences.getPlaySpeed();
        speedSeekBar.setProgress(speed);
        // Attaching the listener after setProgress keeps the initial value from reaching
        // SpeedSeekListener.
        speedSeekBar.setOnSeekBarChangeListener(speedSeekListener);

        playerTitle = (TextView) bottomBar.findViewById(R.id.playerTitle);
        playerStrip = (TabBarLinearStrip) bottomBar.findViewById(R.id.player);
        playerStrip.setOrientation(LinearLayout.HORIZONTAL);
        playerStrip.setGravity(Gravity.CENTER_VERTICAL);

        tabBar = new TabManager(playerStrip);
        // Position 0 holds the offline voice with index 0, and positions 1 to 4 hold online voices
        // 0 to 3. For example, position 3 gets PlayerTab(index 2, online) with icon
        // lite_icon_player_3.
        for (int index = 0; index < 5; ++index) {
            Tab tab = tabBar.newTab();
            final boolean are = index > 0;
            tab.setContent(PlayerTab.createTab(getContext(), are ? index - 1 : index, are));
            tab.setListener(tabSelectListener);
            tabBar.addTab(tab);
        }
        // Runs once all five tabs exist, so any saved position can be selected.
        syncTabSelection();

        quitButton = (TextView) bottomBar.findViewById(R.id.quit);
        // The quit and sleep timer buttons share SpeedClickListener, which branches on the view
        // id.
        quitButton.setOnClickListener(speedClickListener);
        sleepTimerButton = (TextView) bottomBar.findViewById(R.id.sleep_timer);
        sleepTimerButton.setOnClickListener(speedClickListener);
        // The panel listens to its own dismissal so that onDismiss can restart playback.
        setOnDismissListener(this);
    }

    @Override
    public final void show() {
        super.show();
        // Download progress reaches the panel only while this listener is set; dismiss removes it.
        TtsDownloadTask.getInstance().setListener(downloadListener);
        if (ttsPlayer != null) {
            // Playback stays paused while the panel is up; onDismiss restarts it.
            ttsPlayer.stopOrPause();
            //开启定时器的快捷入口
            if (ttsPlayer.isSleepTimerRunning()) {
                showSleepTimerDialog();
            } else {
                sleepTimerButton.setText(R.string.lite_sleep_timer);
            }
        }
    }

    @Override
    public final void onDismiss() {
        if (ttsPlayer != null) {
            if (ttsPlayer.getPlayStatus() != 0 && ttsPlayer.getPlayStatus() != 3) {
                ttsPlayer.resumePlayback();
            } else {
                ttsPlayer.togglePlayback(true);
            }
        }
    }

    /**
     * Mode 1 uses the saved player index directly as the position; any other mode adds 1 to skip
     * the offline tab at position 0, so mode 0 with player index 2 selects position 3. When
     * isCurrentReady is false and isSoDownloaded is true, the offline tab at position 0 shows
     * 100%. That step needs the tab's view to be created already.
     */
    public final void syncTabSelection() {
        if (null != tabBar) {
            final int pos = (TtsPreferences.getPlayMode() == 1) ? TtsPreferences
                    .getPlayerIndex() : TtsPreferences.getPlayerIndex() + 1;
            tabBar.selectTab(pos, false);
        }
        if (null != ttsPlayer && !ttsPlayer.isCurrentReady() && ttsPlayer.isSoDownloaded()) {
            final Tab pop = tabBar.getTab(0);
            final TabViewFactory contentPop = pop.getContent();
            if (null != contentPop && contentPop instanceof PlayerTab) {
                PlayerTab pr = (PlayerTab)contentPop;
                pr.setProgressText(100);
            }
        }
    }



    @Override
    public final void dismiss() {
        TtsDownloadTask.getInstance().setListener(null);
        super.dismiss();

        TypedRecordStore store = TypedRecordStore.getInstance();
        if (store.getValue(10004, RecordCacheOps.getToken()) > 0) {
            MissionPopupManager.fetchMission(getActivity(), 10004, RecordCacheOps.getName());
        }
    }

    /**
     * The dialog fields below are assigned by showSleepTimerDialog and stay null until it first
     * runs. sleepSeconds is the timer length in seconds: 60 to 7200 through the seek bar, though
     * at 60 or below the countdown writes it directly.
     */
    TextView timerText;
    int sleepSeconds;
    SeekBar timerSeekBar;
    /**
     * SpeedClickListener creates this on the first timer start and reuses it afterwards.
     */
    TtsController.PlaybackCallback sleepCallback;
    private TextView switchStateButton;
    /**
     * Holds the last dialog shown; SpeedClickListener dismisses it after toggling the timer.
     */
    DialogBuilder sleepDialog;

    /**
     * Reflects the timer state in the dialog. A running timer shows the stop text on red and locks
     * the seek bar; an idle timer shows the launch text on green, unlocks the bar and resets the
     * panel's button label. It needs ttsPlayer, switchStateButton and timerSeekBar to be set.
     */
    void updateSleepButton() {
        if (ttsPlayer.isSleepTimerRunning()) {
            switchStateButton.setText(R.string.lite_sleep_timer_stop);
            switchStateButton.setBackground(getContext().getResources().getDrawable(R.drawable.lite_btn_red_selector));
            timerSeekBar.setEnabled(false);
        } else {
            switchStateButton.setText(R.string.lite_sleep_timer_launch);
            switchStateButton.setBackground(getContext().getResources().getDrawable(R.drawable.lite_btn_green_selector));
            timerSeekBar.setEnabled(true);
            sleepTimerButton.setText(R.string.lite_sleep_timer);
        }
    }

    /**
     * Builds a new dialog on each call, reports event 50012, and points the dialog fields at the
     * new views.
     */
    void showSleepTimerDialog() {
        EventTracker.onEvent(getContext(), 50012, "");
        DialogBuilder.AlertDialogBuilder adb = new DialogBuilder.AlertDialogBuilder(getContext());
        adb.setTitle(R.string.lite_sleep_timer);
        View view = View.inflate(getContext(), R.layout.lite_layout_tts_sleep_timer, null);
        // Starts from the remaining time of a running timer; otherwise 1200 seconds, shown as
        // 00:20:00.
        sleepSeconds = ttsPlayer != null && ttsPlayer.isSleepTimerRunning() ? ttsPlayer.getRemainingTime() : 1200;
        switchStateButton = (TextView) view.findViewById(R.id.switch_state_btn);
        switchStateButton.setOnClickListener(speedClickListener);

        timerText = (TextView) view.findViewById(R.id.show);
        timerText.setText(formatTime(sleepSeconds));
        timerSeekBar = (SeekBar) view.findViewById(R.id.time);
        // A maximum of 7140 plus the 60-second offset gives a range of 60 to 7200 seconds, so 1200
        // seconds sets progress 1140.
        timerSeekBar.setMax(7140);
        timerSeekBar.setProgress(sleepSeconds - 60);
        // Attaching the listener after the initial setProgress keeps setup from running it.
        timerSeekBar.setOnSeekBarChangeListener(new SleepSeekListener(this));
        // Runs after timerSeekBar is assigned, because it enables or disables that bar.
        updateSleepButton();
        adb.setView(view);
        sleepDialog = adb.create();
        sleepDialog.setOnDismissListener(new SleepDismissListener(this));
        sleepDialog.show();
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits. For example, 3725
     * gives 1 hour with 125 seconds left, which is 2 minutes and 5 seconds, so 01:02:05. Hours are
     * not capped, so 360000 gives 100:00:00.
     */
    static String formatTime(int total) {
        int h, m, s;
        h = total / 3600;
        total = total - h * 3600;
        m = total / 60;
        s = total % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }


    /**
     * Must be called before show for playback and voice actions to take effect.
     */
    public final void setPlayer(final TtsController player) {
        ttsPlayer = player;
    }


    @Override
    public final void onToggled(boolean isShowing) {

    }

    @Override
    protected final void onShown() {
        // The bar starts GONE, so it is made visible before the slide-in starts.
        bottomBar.setVisibility(View.VISIBLE);
        Animation slideIn = createSlideUpInAnimation();
        slideIn.setAnimationListener(new ClearAnimationListener(bottomBar));
        bottomBar.startAnimation(slideIn);
    }

    @Override
    protected final void onDismissing() {
        // The bar is set GONE and its slide-out animation is started in the same step.
        bottomBar.setVisibility(View.GONE);
        Animation slideOut = createSlideDownOutAnimation();
        slideOut.setAnimationListener(new ClearAnimationListener(bottomBar));
        bottomBar.startAnimation(slideOut);
    }


    /**
     * Tab content for one voice. index is the voice index within its group, and online tells the
     * online group from the offline one. createView sets the view fields that setSelectedState and
     * setProgressText use, so those two methods need createView to have run first.
     */
    static final class PlayerTab implements TabViewFactory {
        private int iconRes;
        int index;
        boolean online;
        private View tabView;
        private View downloadView;
        private TextView percentText;

        private PlayerTab(int ind, int dra, boolean online) {
            index = ind;
            iconRes = dra;
            this.online = online;
        }

        @Override
        public final View createView(Context context) {
            tabView = View.inflate(context, R.layout.lite_layout_pm_tts_player_tab, null);
            ImageView icon = (ImageView) tabView.findViewById(R.id.icon);
            icon.setImageResource(iconRes);
            ImageView selected = (ImageView) tabView.findViewById(R.id.selected);
            // The selection marker starts hidden until TabSelectListener calls
            // setSelectedState(true).
            selected.setVisibility(View.INVISIBLE);
            ImageView flag = (ImageView) tabView.findViewById(R.id.flag);
            // The flag shows either the online or the local icon. Only offline tabs look up the
            // download area and the percent text.
            flag.setImageResource(online ? R.drawable.lite_icon_tts_online : R.drawable.lite_icon_tts_local);
            if(!online) {
                downloadView = tabView.findViewById(R.id.download);
                percentText = (TextView) downloadView.findViewById(R.id.percent);
            }
            return tabView;
        }

        public final void setSelectedState(boolean selected) {
            ImageView selectedView = (ImageView) tabView.findViewById(R.id.selected);
            selectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }

        public final void setProgressText(int percent) {
            // Online tabs have no download view, so nothing happens for them; on the offline tab,
            // 100 shows 100%.
            if(!online) {
                downloadView.setVisibility(View.VISIBLE);
                percentText.setText(String.format(("%d%%"), percent));
            }
        }

        @Override
        public final ViewGroup.LayoutParams createLayoutParams() {
            // Zero width with weight 1 gives the five tabs equal widths across the horizontal
            // strip.
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }


        public static PlayerTab createTab(Context context, int index, boolean online) {
            // Icon names number the tabs by strip position: offline index 0 uses
            // lite_icon_player_0, and online indexes 0 to 3 use 1 to 4. getIdentifier returns 0
            // when no drawable has that name.
            String dra = String.format(Locale.getDefault(), "lite_icon_player_%1$d", index + (online ? 1 : 0));
            final int resId = context.getResources().getIdentifier(dra, "drawable", context.getPackageName());
            return new PlayerTab(index, resId, online);
        }
    }

    /**
     * Re-attaches the download listener without showing the panel; show makes the same call.
     */
    public final void registerDownloadListener() {
        TtsDownloadTask.getInstance().setListener(downloadListener);
    }

}
