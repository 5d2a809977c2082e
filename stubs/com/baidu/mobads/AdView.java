/*
 * Stand-in for the Baidu ad SDK's banner view, which no package registry serves. It serves no ad
 * and calls no server: it shows a plain strip with the word 广告 where the banner would be.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    // No ad is fetched, so the app id, the listener and destroy have nothing to act on.
    public static void setAppSid(Context context, String sid) {
    }

    public AdView(Context context, String adPlaceId) {
        super(context);
        setBackgroundColor(Color.rgb(0xFF, 0xF3, 0xE0));
        setTextColor(Color.rgb(0x5D, 0x40, 0x37));
        setGravity(Gravity.CENTER);
        setText("广告");
    }

    public void setListener(AdViewListener listener) {
    }

    public void destroy() {
    }
}
