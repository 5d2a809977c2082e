package com.example.bbxerge.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through and turns away the ones that follow within
 * MIN_CLICK_DELAY_TIME, so a double tap does not open a screen or a dialog twice.
 */
public abstract class NoMoreClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 500;
    // Far enough in the past that the first click always goes through.
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            OnMoreClick(v);
        } else {
            OnMoreErrorClick();
        }
    }

    protected abstract void OnMoreClick(View v);

    protected abstract void OnMoreErrorClick();
}
