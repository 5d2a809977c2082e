/*
 * Base for the app's activities. onCreate stores the screen size in static fields, with the
 * shorter side as width, so any code can read it through the static getters. It also offers
 * helpers to start an activity or the video player with a playlist in a Bundle, and a back handler
 * that asks before leaving while downloads run. Every activity built on it reports resume and
 * pause to Umeng MobclickAgent.
 */
package com.example.bbxerge.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.example.bbxerge.activity.VideoviewActivity;
import com.example.bbxerge.utils.RecyclerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {

    /**
     * Shared by all instances. The 480×600 defaults hold until the first onCreate, and each later
     * onCreate overwrites both values.
     */
    private static int width = 480;
    private static int height = 600;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Orientation does not matter: a 1920×1080 landscape display gives width 1080 and height
        // 1920, the same as portrait.
        if (dm.widthPixels > dm.heightPixels){
            width = dm.heightPixels;
            height = dm.widthPixels;
        }
        else {
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
    }

    protected void intent2Activity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    public void intent2VideoviewActivity(int currentPlayIndex, boolean local, boolean online, ArrayList<String> playlist) {
        Intent intent = new Intent(this, VideoviewActivity.class);

        Bundle bundle = new Bundle ();

        bundle.putInt ("currentPlayIndex", currentPlayIndex);
        bundle.putBoolean("online", online);
        bundle.putBoolean("local", local);
        bundle.putStringArrayList("playlist", playlist);

        intent.putExtras (bundle);
        startActivity(intent);
    }

    /**
     * Back for a screen with download buttons. Only when the adapter can transfer does the page
     * close. Choosing "取消下载" cancels every download but keeps the page open, so a further back
     * press is needed to leave.
     */
    protected void backAfterDownloads(final RecyclerAdapter myAdapter) {
        if (!myAdapter.canTransfer()){ // 有动画在下载时，先询问是否取消下载
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("有动画正在下载，离开当前页面将取消下载，是否继续？")
                    .setNegativeButton("留在当前页面", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("取消下载", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            myAdapter.cancelAllDownload();
                            dialog.dismiss();
                        }
                    }).show();
        }else {
            // Calls the framework's back handling directly, so a subclass whose onBackPressed
            // calls this method does not call itself again.
            super.onBackPressed();
        }
    }

    public static int getScreenWidth() { return width; }
    public static int getScreenHeight() { return height; }
    /**
     * Ratio of 360 to the stored width: a 1080-pixel width gives 0.333, and the 480 default gives
     * 0.75.
     */
    public static float getScale () { return 360f/width;}

    @Override
    protected void onResume() {
        super.onResume();
        // Reported as a pair with the onPause report below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
