/*
 * Runs the video player through the app's own screens and checks what it plays and shows, with
 * ShadowMediaPlayer faking every media file as 125 s long. A test opens the player with play,
 * which taps a row in a MainActivity tab. It then reads the newest MediaPlayer in players and
 * pulls its data source out by reflection, to tell a bundled file descriptor, a downloaded file
 * path and a signed stream URL apart. main and player are fields, so later calls to play reuse the
 * same MainActivity and a test can pause, resume or stop either activity. The ad tests rewrite the
 * local config file and the first-launch time, then reset main so the next play builds a new
 * activity.
 */
package com.example.bbxerge;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.example.bbxerge.activity.MainActivity;
import com.example.bbxerge.activity.VideoviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 play, J7 next and play modes, J8 favourite heart, J13 ads, J15 screen listener. */
public class PlayerTest extends AppTestBase {

    /**
     * Every MediaPlayer the app creates, in creation order; the create listener fills it, and the
     * last entry is the one currently in use.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> main;
    private ActivityController<VideoviewActivity> player;

    @Before
    public void mediaOf125Seconds() {
        // MediaInfo(125000, 0) means 125 000 ms long with no preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Taps the row titled title on page 0 of tab, and opens the player it asks for. */
    private VideoviewActivity play(int tab, String title) throws Exception {
        // MainActivity is built only on the first call in a test, or again after configure sets
        // main to null.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            idle();
        }
        // Tab index 0, 1 or 2 selects the online, offline or favourites tab button.
        tap(main.get().findViewById(new int[]{R.id.tab_online, R.id.tab_offline, R.id.tab_mylove}[tab]));
        final RecyclerView list = list(page(tabView(main.get(), tab), 0));
        waitFor(() -> titles(list).contains(title));
        tap(row(list, title));
        // main is paused as the system would pause it when the player starts; the player
        // controller is then built from the activity that main started.
        main.pause();
        player = follow(main.get());
        return player.get();
    }

    private MediaPlayer player() {
        // The newest MediaPlayer is taken as the current one, so each next or replay is seen
        // through the player it creates.
        return players.get(players.size() - 1);
    }

    private String source() throws Exception {
        DataSource source = shadowOf(player()).getDataSource();
        // DataSource keeps its value in a private field. The string read out is a file path, a
        // URL, or the text of a FileDescriptor, which starts with java.io.FileDescriptor.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(source);
    }

    private int image(View button) {
        // Identifies an icon by the drawable resource that Robolectric records it was created
        // from.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheBundledVideoWithItsControls() throws Exception {
        VideoviewActivity player = play(1, "小星星");
        // A bundled video is opened from a file descriptor, so the source text starts with
        // java.io.FileDescriptor; the source is also the assertion message.
        assertTrue(source(), source().startsWith("java.io.FileDescriptor"));
        assertTrue(player().isPlaying());
        View play = player.findViewById(R.id.play);
        assertEquals(R.drawable.pause, image(play));

        tap(play);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, image(play));
        tap(play);
        assertTrue(player().isPlaying());

        // drag the seek bar to 52% of 125 s
        SeekBar bar = player.findViewById(R.id.seekBarProgress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // The bar works in percent: 52 × 125 000 / 100 = 65 000 ms, the position checked below.
        bar.setProgress(52);
        drag.onStopTrackingTouch(bar);
        idle();
        assertEquals(65000, player().getCurrentPosition());
        final TextView time = player.findViewById(R.id.timeLabel);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s of wall time for 1:05/2:05, which is 65 s of 125 s written as m:ss.
        while (!time.getText().toString().equals("1:05/2:05") && System.currentTimeMillis() < end) {
            Thread.sleep(50); // the timer ticks each second of real time
            idle();
        }
        assertEquals("1:05/2:05", time.getText().toString());

        // the controls hide after 5 s, and a tap on the video toggles them
        assertEquals(View.VISIBLE, player.findViewById(R.id.love).getVisibility());
        // Moving the main looper's clock 5 s forward fires the delayed hiding of the controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int id : new int[]{R.id.play, R.id.back, R.id.playnext, R.id.playmodel, R.id.love, R.id.seekBarProgress}) {
            assertEquals(View.GONE, player.findViewById(id).getVisibility());
        }
        tap(player.findViewById(R.id.surfaceView));
        for (int id : new int[]{R.id.play, R.id.back, R.id.playnext, R.id.playmodel, R.id.love, R.id.seekBarProgress}) {
            assertEquals(View.VISIBLE, player.findViewById(id).getVisibility());
        }

        tap(player.findViewById(R.id.back));
        // Back finishes the activity, and the controller then runs pause, stop and destroy; after
        // destroy the media player must be in state END.
        assertTrue(player.isFinishing());
        this.player.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
    }

    @Test
    public void playsTheDownloadedFileElseTheSignedStream() throws Exception {
        // On Wi-Fi an online row plays without the mobile-data dialog that
        // onlineOnMobileDataPlaysAFreshOneEntryList answers.
        useWifi();
        // A downloaded file for 小鸭子 must win over the stream: the source is its absolute path and
        // the online image stays hidden.
        File video = downloaded("xiaoyazi.mp4");
        VideoviewActivity player = play(0, "小鸭子");
        assertEquals(video.getAbsolutePath(), source());
        assertEquals(View.GONE, player.findViewById(R.id.onlineImage).getVisibility());

        player = play(0, "两只老虎");
        // The stream URL must end in _upt= followed by eight lowercase hex digits and then decimal
        // digits.
        assertTrue(source(), source().matches("https://cdn\\.videohost\\.example/liangzhilaohu\\.mp4\\?_upt=[0-9a-f]{8}\\d+"));
        // An online player hides the next, mode and heart buttons and shows the online image
        // instead.
        for (int id : new int[]{R.id.playnext, R.id.playmodel, R.id.love}) {
            assertEquals(View.GONE, player.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, player.findViewById(R.id.onlineImage).getVisibility());
        // an online video replays its single entry
        String first = source().split("\\?_upt=")[0];
        // 126 s of looper time passes the 125 s end. Completion must create a second MediaPlayer
        // on the same URL before ?_upt, while the parameter itself may differ.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126));
        assertEquals(2, players.size());
        assertEquals(first, source().split("\\?_upt=")[0]);
    }

    @Test
    public void aStreamPreparesWhileTheScreenGoesOnAndThenPlays() throws Exception {
        // Here preparation takes 3000 ms, and any call in an invalid state fails the test, so
        // start must wait for the prepared callback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 3000));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        useWifi();
        play(0, "两只老虎");
        // Just after opening, the stream is still preparing; once 3 s pass it must be playing.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player()).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player().isPlaying());
    }

    @Test
    public void onlineOnMobileDataPlaysAFreshOneEntryList() throws Exception {
        // Without useWifi, each online row first asks about mobile data.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        RecyclerView list = list(page(tabView(main.get(), 0), 0));
        for (String title : new String[]{"两只老虎", "数鸭子"}) {
            tap(row(list, title));
            assertEquals("在线播放会消耗手机套餐流量，建议在WIFI下使用", dialogMessage());
            // The intent checked below holds only shuyazi at index 0, so the second start gets a
            // new one-entry list instead of one grown from the first.
            answer("继续播放");
        }
        Intent second = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Arrays.asList("shuyazi"), second.getStringArrayListExtra("playlist"));
        assertEquals(0, second.getIntExtra("currentPlayIndex", -1));
    }

    @Test
    public void playbackGoesOnAfterTheHomeButton() throws Exception {
        SurfaceView surface = play(1, "小星星").findViewById(R.id.surfaceView);
        // From here any call in an invalid state fails the test, so the hide-and-return path must
        // keep the player in valid states.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // the window hides and its surface goes (no surface comes or goes here by itself)
        player.pause();
        // Each registered callback is told by hand that the surface is destroyed, as when the
        // window's surface goes away.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        // Stop, restart and resume bring the activity back, and playback must be running again.
        player.stop().restart().resume();
        assertTrue(player().isPlaying());
    }

    @Test
    public void nextFollowsThePlayModeAndTheModeButtonCycles() throws Exception {
        File video = downloaded("xiaoyazi.mp4");
        // With 小星星 last in the player's list, next in mode 0 must wrap to the first entry, the
        // downloaded file.
        prefs.put("locallist", "xiaoxingxing,xiaoyazi,");
        VideoviewActivity player = play(1, "小星星"); // the list: 小鸭子, 小星星
        String bundled = source();
        View mode = player.findViewById(R.id.playmodel);
        View next = player.findViewById(R.id.playnext);
        // videoPlayType 0 shows the videoplaytype_0 icon.
        assertEquals(R.drawable.videoplaytype_0, image(mode));

        tap(next); // continue: wraps after the last
        assertEquals(video.getAbsolutePath(), source());
        // Completion after 126 s plays the entry after the downloaded file, which is the bundled
        // 小星星 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126)); // the end goes on too
        assertTrue(source().startsWith("java.io.FileDescriptor"));

        tap(mode);
        // Each tap on the mode button steps videoPlayType through 0, 1, 2 and back to 0, saves it,
        // and shows the matching icon.
        assertEquals(1, prefs.getSharedPreference("videoPlayType", -1));
        assertEquals(R.drawable.videoplaytype_1, image(mode));
        tap(next); // loop: the same entry
        assertTrue(source().startsWith("java.io.FileDescriptor"));

        tap(mode);
        assertEquals(2, prefs.getSharedPreference("videoPlayType", -1));
        assertEquals(R.drawable.videoplaytype_2, image(mode));
        // Ten random picks are checked only for staying inside the two-entry list.
        for (int i = 0; i < 10; i++) {
            tap(next); // random: an entry of the list
            assertTrue(source().startsWith("java.io.FileDescriptor") || source().equals(video.getAbsolutePath()));
        }

        tap(mode);
        assertEquals(0, prefs.getSharedPreference("videoPlayType", -1));
        assertEquals(R.drawable.videoplaytype_0, image(mode));
        assertTrue(bundled.startsWith("java.io.FileDescriptor"));
    }

    @Test
    public void heartTogglesTheFavouriteAndTheTabShowsItOnReturn() throws Exception {
        // Because lovelist starts with 小星星, the heart shows btn_love_r, and each tap removes or
        // re-adds xiaoxingxing, in the trailing-comma form.
        prefs.put("lovelist", "xiaoxingxing,");
        VideoviewActivity player = play(2, "小星星");
        View love = player.findViewById(R.id.love);
        assertEquals(View.VISIBLE, love.getVisibility());
        assertEquals(R.drawable.btn_love_r, image(love));

        tap(love);
        assertEquals(R.drawable.btn_love, image(love));
        assertEquals("", prefs.getSharedPreference("lovelist", ""));
        tap(love);
        assertEquals(R.drawable.btn_love_r, image(love));
        assertEquals("xiaoxingxing,", prefs.getSharedPreference("lovelist", ""));
        // A third tap leaves the favourite removed, so the favourites list must be empty once main
        // resumes.
        tap(love);

        tap(player.findViewById(R.id.back));
        main.resume();
        final RecyclerView list = list(page(tabView(main.get(), 2), 0));
        waitFor(() -> titles(list).isEmpty());
    }

    @Test
    public void noHeartInBabyMode() throws Exception {
        // operaterModel 1 is the value that tapping baby saves in the settings tests; here it must
        // hide the heart.
        prefs.put("operaterModel", 1);
        VideoviewActivity player = play(1, "小星星");
        assertEquals(View.GONE, player.findViewById(R.id.love).getVisibility());
    }

    private void configure(String config, int hoursSinceFirstLaunch) throws Exception {
        // Reset before the new config is written, so the next activity starts from the config and
        // launch time set here.
        clearSingletons();
        java.nio.file.Files.write(local("bbxerge.config").toPath(),
                config.getBytes("UTF-8"));
        // firstLaunch is stored as yyyy/MM/dd HH:mm:ss and set this many hours back; for example,
        // 3 hours is 10 800 000 ms before now.
        prefs.put("firstLaunch", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - hoursSinceFirstLaunch * 3600000L)));
        main = null;
    }

    private List<AdView> ads(VideoviewActivity player) {
        return find(player.findViewById(R.id.dialog_adview_layout), AdView.class);
    }

    @Test
    public void adShowsAfterTheFreePeriod() throws Exception {
        // After 3 hours the free period set by freeday 2 is over, so one AdView appears.
        configure("B@{\"baiduid\":\"app1\",\"baidutag\":\"tag1\",\"freeday\":\"2\"}@E", 3);
        VideoviewActivity player = play(1, "小星星");
        assertEquals(1, ads(player).size());
        assertEquals("广告", ads(player).get(0).getText().toString());
    }

    @Test
    public void noAdWithinTheFreePeriodOrWithoutBothIds() throws Exception {
        // Without freeday the free period lasts 72 hours, so 71 hours is still inside it.
        configure("B@{\"baiduid\":\"app1\",\"baidutag\":\"tag1\"}@E", 71); // 72 hours by default
        assertTrue(ads(play(1, "小星星")).isEmpty());
        // A freeday that is not a number falls back to the 72-hour default; 73 hours is past it,
        // so the ad shows.
        configure("B@{\"baiduid\":\"app1\",\"baidutag\":\"tag1\",\"freeday\":\"soon\"}@E", 73);
        assertEquals(1, ads(play(1, "小星星")).size());
        // Without baidutag no ad shows, even with the free period at 0.
        configure("B@{\"baiduid\":\"app1\",\"freeday\":\"0\"}@E", 1);
        assertTrue(ads(play(1, "小星星")).isEmpty());
        // Config text that lacks the closing }@E gives no ad.
        configure("B@{\"baiduid\":\"app1\",\"baidutag\":\"tag1\",\"freeday\":\"0\"", 1);
        assertTrue(ads(play(1, "小星星")).isEmpty());
        // key@version_code wins over key
        configure("B@{\"baiduid\":\"app1\",\"baidutag\":\"tag1\",\"freeday\":\"0\",\"freeday@1\":\"100\"}@E", 1);
        // freeday@1 set to 100 overrides freeday 0, so 1 hour is still inside the free period.
        assertTrue(ads(play(1, "小星星")).isEmpty());
    }

    @Test
    public void screenBroadcastsReachThePlayerWhileResumed() throws Exception {
        // The three screen actions are sent once while the player is resumed and again after it
        // pauses. Each log tag must appear exactly once, so only the first round may reach the
        // player.
        play(1, "小星星");
        String[] actions = {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT};
        for (String action : actions) {
            context.sendBroadcast(new Intent(action));
        }
        idle();
        player.pause();
        for (String action : actions) {
            context.sendBroadcast(new Intent(action));
        }
        idle();
        for (String tag : new String[]{"onScreenOff", "onScreenOn", "onUserPresent"}) {
            assertEquals(tag, 1, ShadowLog.getLogsForTag(tag).size());
        }
    }
}
