/*
 * Plays a playlist of named videos full screen on a SurfaceView. For each name it picks an asset
 * file, a downloaded file or a tokenized remote stream, in that order. onCreate reads the intent
 * extras, places overlay controls as fractions of the screen size and starts the first video.
 * Completion calls playNext, which picks the next index by the play mode stored in shared
 * preferences. A once-a-second Timer only posts runnable_timer to the main Handler, which redraws
 * the seek bar and time label. onDestroy cancels the timer and handler work before releasing the
 * player.
 */
package com.example.bbxerge.activity;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.example.bbxerge.R;
import com.example.bbxerge.base.BaseActivity;
import com.example.bbxerge.common.BBXUtils;
import com.example.bbxerge.constants.OperaterModel;
import com.example.bbxerge.constants.VideoPlayType;
import com.example.bbxerge.utils.NoMoreClickListener;
import com.example.bbxerge.utils.ScreenListener;
import com.example.bbxerge.utils.SharedPreferencesHelper;
import com.example.bbxerge.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VideoviewActivity extends BaseActivity {


    /**
     * One player is reused for every video through reset in playVideo. Only ReleasePlayer sets it
     * to null, and the timer task and runnable_timer check for that null before touching it.
     */
    private MediaPlayer mediaPlayer ;

    private SurfaceView surfaceView ;
    private SurfaceHolder surfaceHolder ;
    /**
     * Its background thread ticks once a second from the end of onCreate until onDestroy cancels
     * it.
     */
    private Timer mTimer = new Timer() ;
    private SeekBar seekBarProgress ;

    /**
     * Index into playlist of the current video; playNext changes it and passes it to playVideo.
     */
    private int currentPlayIndex ;
    private List<String> playlist ;
    /**
     * When online is true, the next and mode buttons stay hidden and playNext replays index 0;
     * local decides between the love button and the online badge.
     */
    boolean online ;
    boolean local ;

    private ImageButton button_play ;
    private ImageButton button_back ;
    private ImageButton button_model ;
    private ImageButton button_love ;
    private TextView timeLabel ;
    private ImageButton button_playnext ;
    /**
     * Field initializers run at construction, before onCreate; every control position below is
     * scaled from these two values.
     */
    private int screenWidth = getScreenWidth() ;
    private int screenHeight = getScreenHeight() ;

    private Handler handler = new Handler();
    private Runnable runnable ;
    private Runnable runnable_timer ;
    /**
     * Only hideButtons flips this; addHandler schedules the auto-hide only while it is false.
     */
    boolean isButtonsHided ;
    private Boolean isSurfaceCreated = false ;
    // True while a remote stream prepares in the background, until onPrepared.
    private boolean isPreparing = false ;
    private ScreenListener observer ;

    private RelativeLayout relativeLayout ;
    private AdView adView ;

    private SharedPreferencesHelper sharedPreferencesHelper ;

    /**
     * Mirrors the stored love state of videoname; playVideo loads it and the love button flips it.
     */
    private boolean isInlove = false;
    private String videoname ;
    /**
     * Operator model read once in onCreate; it decides love-button visibility here and in
     * hideButtons.
     */
    private int type ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_videoview);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sharedPreferencesHelper = new SharedPreferencesHelper(this , "userInfo") ;
        // Defaults to ParentModel when nothing is stored, so the love button can show for local
        // videos.
        type = (int) sharedPreferencesHelper.getSharedPreference("operaterModel", OperaterModel.ParentModel) ;

        mediaPlayer = new MediaPlayer() ;
        Bundle bundle = getIntent().getExtras() ;
        // getBoolean and getInt return false and 0 for missing keys, so a missing index starts at
        // the first video.
        local = bundle.getBoolean("local");
        online = bundle.getBoolean("online");
        currentPlayIndex = bundle.getInt("currentPlayIndex") ;
        playlist = bundle.getStringArrayList("playlist") ;
        isButtonsHided = false ;

        relativeLayout = findViewById(R.id.dialog_adview_layout) ;

        // startAD needs only relativeLayout, which was looked up on the line above.
        if(Utils.displayAD(this,sharedPreferencesHelper)) {
            startAD();
        }

        seekBarProgress = findViewById(R.id.seekBarProgress) ;
        button_back = findViewById(R.id.back) ;
        timeLabel = findViewById(R.id.timeLabel) ;
        surfaceView = findViewById(R.id.surfaceView) ;
        button_play = findViewById(R.id.play) ;
        button_playnext = findViewById(R.id.playnext) ;
        button_model = findViewById(R.id.playmodel) ;
        button_love = findViewById(R.id.love) ;
        ImageView online_image = findViewById(R.id.onlineImage) ;

        // Only registers the surface callback; the display is attached later, when the surface
        // actually exists.
        CreateSurface();

        Utils.setWidgetFrame_FrameLayout(button_play,(int)(0.02d * screenHeight), (int)(0.86d * screenWidth), (int)(0.064d * screenHeight),(int)(0.2d * screenWidth));
        button_play.getBackground().setAlpha(0);
        // The player was just created and is not playing, so this shows the play image.
        setPlaybtnImg(mediaPlayer.isPlaying());
        button_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                play() ;
            }
        });


        Utils.setWidgetFrame_FrameLayout(button_love, (int)(0.9d * screenHeight), (int)(0.45d * screenWidth), (int)(0.064d * screenHeight) , (int)(0.1d * screenWidth)) ;
        button_love.getBackground().setAlpha(0);

        button_love.setOnClickListener(new NoMoreClickListener() {
            @Override
            protected void OnMoreClick(View v) {
                // Flips the flag first, then stores it under the current video name and redraws
                // the heart.
                isInlove = !isInlove ;
                Utils.setLoveState(sharedPreferencesHelper , videoname , isInlove) ;
                System.out.println("love btn clicked");
                updateLovebtnImg();
            }

            @Override
            protected void OnMoreErrorClick() {
                System.out.println("点击过于频繁");
            }
        } );


        Utils.setWidgetFrame_FrameLayout(button_back, (int)(0.047d * screenHeight), (int)(0.04d * screenWidth), (int)(0.163d * screenHeight),(int)(0.15d * screenWidth));
        button_back.getBackground().setAlpha(0);
        button_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backBtnClicked() ;
            }
        });


        Utils.setWidgetFrame_FrameLayout(button_playnext, (int)(0.818 * screenHeight), (int)(0.04d * screenWidth), (int)(0.142d * screenHeight),(int)(0.15d * screenWidth));
        button_playnext.getBackground().setAlpha(0);
        button_playnext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playNext() ;
            }
        });


        Utils.setWidgetFrame_FrameLayout(button_model, (int)(0.6334 * screenHeight), (int)(0.04d * screenWidth), (int)(0.142d * screenHeight),(int)(0.15d * screenWidth));
        button_model.getBackground().setAlpha(0);
        updateModelbtnImg();

        // cycle through the play modes
        button_model.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This local type is the play mode, shadowing the operator-model field of the same
                // name.
                int type = (int) sharedPreferencesHelper.getSharedPreference("videoPlayType", VideoPlayType.VideoPlayTypeContinue) ;
                // Any value at or above VideoPlayTypeMax - 1 wraps back to Continue; every other
                // value steps up by one.
                if(type < VideoPlayType.VideoPlayTypeMax - 1)
                {
                    type ++ ;
                }else {
                    type = VideoPlayType.VideoPlayTypeContinue ;
                }
                sharedPreferencesHelper.put("videoPlayType" , type) ;
                updateModelbtnImg();
            }
        });


        Utils.setWidgetFrame_FrameLayout(online_image, (int)(0.85d * screenHeight), (int)(0.02d * screenWidth), (int)(0.108d * screenHeight * 1.3),(int)(0.115d * screenWidth * 1.3 * 0.5));
        // Online playback has no playlist to step through, so the next and mode buttons are
        // hidden.
        if(this.online){
            button_playnext.setVisibility(View.GONE);
            button_model.setVisibility(View.GONE);
        }else {
            button_playnext.setVisibility(View.VISIBLE);
            button_model.setVisibility(View.VISIBLE);
        }

        // The love button shows only for local videos in parent model; non-local videos show the
        // online badge instead.
        if(local) {
            online_image.setVisibility(View.GONE);
            if(type == OperaterModel.ParentModel) {
                button_love.setVisibility(View.VISIBLE);
            }else {
                button_love.setVisibility(View.GONE);
            }
        }else {
            button_love.setVisibility(View.GONE);
            online_image.setVisibility(View.VISIBLE);
        }


        Utils.setWidgetFrame_FrameLayout(timeLabel, (int)(0.79d * screenHeight), (int)(0.85d * screenWidth), (int)(0.21d * screenHeight),(int)(0.15d * screenWidth));
        Utils.setWidgetFrame_FrameLayout(seekBarProgress, (int)(0.1d * screenHeight), (int)(0.85d * screenWidth), (int)(0.7 * screenHeight),(int)(0.15d * screenWidth));

        // Keeps the seek bar drawn above the surface so it still receives touches.
        seekBarProgress.bringToFront() ;
        seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar position to milliseconds: with max 100, a duration of 200000 ms and
                // progress 25, this gives 25 * 200000 / 100 = 50000.
                this.progress = progress * mediaPlayer.getDuration()
                        / seekBar.getMax();
            }

            // Last seek target in milliseconds, used when the finger lifts; it stays 0 if the bar
            // is released without moving.
            int progress ;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing stops playback while dragging; the timer task also skips updates while
                // the bar is pressed.
                mediaPlayer.pause();
                setPlaybtnImg(mediaPlayer.isPlaying());
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // A failed seek falls back to the start, and playback then resumes whether or
                    // not it was paused before the drag.
                    mediaPlayer.seekTo(progress);
                } catch(Exception e) {
                    mediaPlayer.seekTo(0);
                }
                mediaPlayer.start();
                setPlaybtnImg(mediaPlayer.isPlaying());
            }
        });

        // A tap toggles the controls, then addHandler restarts the five-second hide only if they
        // are now showing.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideButtons() ;
                addHandler() ;
            }
        });

        runnable = new Runnable() {
            @Override
            public void run() {
                hideButtons() ;
            }};

        // refreshes the seek bar and the time label on the main thread
        runnable_timer = new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                if(mediaPlayer == null)
                {
                    return ;
                }
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // Skips the update while no positive duration is known, which also avoids dividing
                // by zero.
                if (duration > 0) {
                    // With max 100, position 30000 ms and duration 120000 ms, this gives 100 *
                    // 30000 / 120000 = 25.
                    long pos = seekBarProgress.getMax() * position / duration;
                    seekBarProgress.setProgress((int) pos);
                    int currentTime = mediaPlayer.getCurrentPosition()/1000;
                    int durationTime = mediaPlayer.getDuration()/1000;

                    // For example, 125 seconds gives 2 minutes and 5 seconds, shown as 2:05.
                    int currentminute = currentTime / 60 ;
                    int currentSecond = currentTime % 60 ;

                    int durationminute = durationTime / 60 ;
                    int durationSecond = durationTime % 60 ;

                    timeLabel.setText(String.format("%d:%02d/%d:%02d" , currentminute , currentSecond , durationminute , durationSecond));
                }
            }
        } ;


        // Runs on the Timer thread, so it touches no views; it only checks state and hands the
        // redraw to the main Handler.
        TimerTask mTimerTask = new TimerTask() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                if(mediaPlayer == null)
                {
                    return ;
                }
                if(seekBarProgress == null){
                    return ;
                }
                try {
                    // Skips while the user holds the bar, so the thumb is not pulled away
                    // mid-drag; the catch covers isPlaying refusing the call in a bad player
                    // state.
                    if(mediaPlayer.isPlaying() && !seekBarProgress.isPressed()) {
                        addHandler_timer() ;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Starts the first video, schedules the first auto-hide, then starts the one-second ticks
        // with no initial delay.
        playVideo(currentPlayIndex);
        addHandler() ;
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * 更新界面上播放按钮状态
     */
    private void setPlaybtnImg(boolean isPlaying){
        int imgId = isPlaying == true ? R.drawable.pause : R.drawable.play ;
        button_play.setImageResource(imgId);
    }

    /**
     * 更新界面上爱心按钮状态
     */
    private void updateLovebtnImg(){
        int imgId = isInlove == true ? R.drawable.btn_love_r : R.drawable.btn_love;
        button_love.setImageResource(imgId);
    }

    /**
     * 更新界面上模式切换按钮状态
     */
    private void updateModelbtnImg(){
        int type = (int) sharedPreferencesHelper.getSharedPreference("videoPlayType", VideoPlayType.VideoPlayTypeContinue) ;
        int img ;
        if(type == VideoPlayType.VideoPlayTypeContinue)
        {
            img = R.drawable.videoplaytype_0 ;
        }else if(type == VideoPlayType.VideoPlayTypeLoop) {
            img = R.drawable.videoplaytype_1 ;
        }else if(type == VideoPlayType.VideoPlayTypeRandomType) {
            img = R.drawable.videoplaytype_2 ;
        }else
        {
            img = R.drawable.videoplaytype_0 ;
        }
        button_model.setImageResource(img);
    }

    private void addHandler(){
        // Removing first leaves one pending hide at most, so each tap restarts the five-second
        // countdown.
        handler.removeCallbacks(runnable);
        if(!this.isButtonsHided) {
            handler.postDelayed(runnable, 5000);
        }
    }

    private void addHandler_timer(){
        handler.removeCallbacks(runnable_timer);
        // Posting with no delay moves the view work onto the main thread, where the Handler was
        // created.
        handler.postDelayed(runnable_timer, 0);
    }

    private void playNext(){
        // Online playback always restarts the first entry, whatever the play mode.
        if(online) {
            playVideo(0);
        }else {
            int count = playlist.size();
            int type = (int) sharedPreferencesHelper.getSharedPreference("videoPlayType", VideoPlayType.VideoPlayTypeContinue) ;
            // Continue wraps at the end: with 3 entries, index 2 moves to 0. Random draws any
            // index below count. Loop and any other mode keep the index, so the same video plays
            // again.
            if(type == VideoPlayType.VideoPlayTypeContinue)
            {
                if(currentPlayIndex < (count -1))
                {
                    currentPlayIndex ++ ;
                }else {
                    currentPlayIndex = 0 ;
                }
            }else if(type == VideoPlayType.VideoPlayTypeRandomType){
                Random random = new Random() ;
                currentPlayIndex = Math.abs(random.nextInt()) % count ;
            }

            playVideo(currentPlayIndex);
        }

    }

    private void play(){
        // The button image is read back from the player afterwards rather than assumed.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        setPlaybtnImg(mediaPlayer.isPlaying());
    }


    /**
     * 隐藏显示button
     */
    private void hideButtons() {

        // Showing repeats the visibility rules from onCreate; hiding hides every control
        // regardless of mode.
        if(isButtonsHided) {
            button_play.setVisibility(View.VISIBLE);
            button_back.setVisibility(View.VISIBLE);
            seekBarProgress.setVisibility(View.VISIBLE);
            timeLabel.setVisibility(View.VISIBLE);
            if(this.online == false) {
                button_model.setVisibility(View.VISIBLE);
                button_playnext.setVisibility(View.VISIBLE);
            }
            if(this.local == true && type == OperaterModel.ParentModel) {
                button_love.setVisibility(View.VISIBLE);
            }
        }else {
            button_play.setVisibility(View.GONE);
            button_love.setVisibility(View.GONE);
            button_back.setVisibility(View.GONE);
            button_model.setVisibility(View.GONE);
            button_playnext.setVisibility(View.GONE);
            seekBarProgress.setVisibility(View.GONE);
            timeLabel.setVisibility(View.GONE);
        }

        isButtonsHided = !isButtonsHided ;
    }


    private void playVideo(int currentPlayIndex)
    {
        // Uses the parameter, not the field; callers pass currentPlayIndex, which must be within
        // playlist.
        videoname = playlist.get(currentPlayIndex) ;
        //更新界面爱心状态
        isInlove = Utils.isInloveList(sharedPreferencesHelper , videoname) ;
        updateLovebtnImg();

        if(mediaPlayer != null){
            try {
                // reset returns the used player to idle, which a new data source requires.
                mediaPlayer.reset();
            }catch (Exception e)
            {
                System.out.println("error");
            }
            setPlaybtnImg(mediaPlayer.isPlaying());
        }

        // assets first, then downloaded files, then the remote stream
        String fname = videoname + ".mp4";
        if(Utils.isFileExistInAssets(this , fname))
        {
            try {
                AssetFileDescriptor file = getAssets().openFd(fname);
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The player keeps its own copy of the descriptor.
                file.close();
                // prepare blocks until the file is ready and leaves isPreparing false, so onResume
                // may start it.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else if(Utils.isFileDownloaded(this , fname)){
            try {
                String sdpath = BBXUtils.getDownloadFilePath(this,fname) ;
                mediaPlayer.setDataSource(sdpath);
                mediaPlayer.prepare();
            }catch (IOException e){
                e.printStackTrace();
            }

        }else {
            try {
                // The remote address is the video name plus .mp4 under a fixed host, signed by
                // Utils.getUrlWithToken before use.
                String url = "https://cdn.videohost.example/" + videoname + ".mp4" ;
                int cData = 723 ;
                String content = "YOUR_TOKEN_CONTENT" ;
                String key = "YOUR_TOKEN_KEY" ;
                String videoUrl_str = Utils.getUrlWithToken(url , cData , content ,key) ;
                mediaPlayer.setDataSource(videoUrl_str);
                // A stream prepares in the background, so the screen does not wait on the
                // network. onPrepared starts it.
                isPreparing = true ;
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Listeners are set after the source, but prepareAsync reports back through this thread's
        // looper, so onPrepared cannot fire before this method returns.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                isPreparing = false ;
                mediaPlayer.start();
                setPlaybtnImg(mediaPlayer.isPlaying());
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes the player call the completion listener next, so an error
                // also leads to playNext.
                mediaPlayer.stop() ;
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Advances by the current play mode; in Loop mode the index is unchanged, so the
                // same video restarts.
                playNext();
            }
        });

    }



    private void CreateSurface()
    {
        surfaceHolder = surfaceView.getHolder() ;

        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS) ;//设置缓冲区
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceDestroyed(SurfaceHolder holder) {
                isSurfaceCreated = false;
                if(mediaPlayer==null){
                    return;
                }
                // Detaches the display before the surface goes away, so the player stops drawing
                // to it. Pausing, not stopping, keeps the source prepared, so onResume can start
                // it again.
                mediaPlayer.setDisplay(null);
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            public void surfaceCreated(SurfaceHolder holder) {
                isSurfaceCreated = true;
                // Attaches output only now that the surface exists; surfaceDestroyed detaches it
                // again.
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // The buffered percentage is shown as the bar's secondary progress.
                        seekBarProgress.setSecondaryProgress(percent);
                    }
                });
            }
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
    }


    /**
     * Added in onResume and removed in onPause; its callbacks only log screen state changes.
     */
    private  void addScreenObserver() {
        observer = new ScreenListener(this);
        observer.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                Log.e("onUserPresent", "onUserPresent");
            }

            @Override
            public void onScreenOn() {
                Log.e("onScreenOn", "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Log.e("onScreenOff", "onScreenOff");
            }

        });
    }

    private void removeScreenObserver(){
        observer.unregisterListener();
    }


    private void ReleasePlayer()
    {
        System.out.println("release player");
        // Stops and releases, then nulls the field so the timer task and runnable_timer return
        // early.
        if(mediaPlayer!=null)
        {
            mediaPlayer.stop() ;
            System.out.println("release player  ---1");
            try
            {
                System.out.println("release player  ---2");
                mediaPlayer.release();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            System.out.println("release player  ---3");
            mediaPlayer = null ;
        }
    }

    public void backBtnClicked()
    {
        this.onBackPressed();
    }


    private void startAD(){
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
        String baiduID = Utils.getBaiduID(this);
        String baiduTag = Utils.getBaiduTag(this) ;
        AdView.setAppSid(this, baiduID);
        adView = new AdView(this, baiduTag);
        adView.setListener(new AdViewListener() {
            public void onAdSwitch() {
                Log.w("", "onAdSwitch");
            }
            public void onAdShow(JSONObject info) {
                Log.w("", "onAdShow " + info.toString());
            }
            public void onAdReady(AdView adView) {
                Log.w("", "onAdReady " + adView);
            }
            public void onAdFailed(String reason) {
                Log.w("", "onAdFailed " + reason);
            }
            public void onAdClick(JSONObject info) {
            }
            public void onAdClose(JSONObject info) {
                Log.w("", "onAdClose");
            }
        });
        // Sizes the ad from the shorter screen side: with 1080 pixels, the height is 1080 * 3 / 20
        // = 162 and the frame's first value is (int)(1080 * 0.28) = 302.
        int min = Math.min(getScreenWidth(), getScreenHeight());
        int h = min * 3 / 20;
        Utils.setWidgetFrame_FrameLayout(relativeLayout, (int) (min * 0.28),0,min,h);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(min, h);
        relativeLayout.addView(adView, adParams);

    }

    private void stopAD(){

        if(adView != null)
        {
            adView.destroy();
        }

    }


    @Override
    public void onBackPressed() {
        System.out.println("video onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onPause(){
        super.onPause();
        removeScreenObserver();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Paired with removeScreenObserver in onPause, so one listener is registered while the
        // screen is in front.
        addScreenObserver();
        // This also runs on the first resume right after onCreate. A stream that still prepares
        // can't start yet: onPrepared starts it.
        if(!isPreparing) {
            // Resumes a prepared source, for example after surfaceDestroyed paused it when the app
            // went to the background.
            mediaPlayer.start();
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        System.out.println("on destory");
        System.out.println("on destory ---1");
        System.out.println("on destory ---2");
        // Pending handler work is cleared and the timer cancelled before ReleasePlayer, so no new
        // redraws are scheduled against the player; removeCallbacksAndMessages(null) also clears
        // anything else posted.
        stopAD() ;
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnable_timer);
        handler.removeCallbacksAndMessages(null);
        mTimer.cancel();
        System.out.println("on destory ---3");
        ReleasePlayer();
        System.out.println("on destory ---4");
        super.onDestroy();
        System.out.println("on destory ---4");
    }

}
