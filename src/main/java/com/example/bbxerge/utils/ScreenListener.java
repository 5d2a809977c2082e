/*
 * Turns the system's screen on, screen off and user present broadcasts into calls on one
 * ScreenStateListener. begin stores the listener and registers the single receiver for those three
 * actions on the given context. unregisterListener removes that receiver, so it needs an earlier
 * begin on the same context.
 */
package com.example.bbxerge.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Forwards the screen on, screen off and user present broadcasts to a ScreenStateListener from
 * begin until unregisterListener.
 */
public class ScreenListener {

    private Context context;
    private ScreenStateListener screenStateListener;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are matched with equals; any other action is ignored.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenStateListener.onUserPresent();
            }
        }
    };

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void begin(ScreenStateListener listener) {
        // Set before registering, so the first broadcast already finds a listener.
        screenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    public void unregisterListener() {
        context.unregisterReceiver(screenReceiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
