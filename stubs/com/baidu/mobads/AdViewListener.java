/*
 * Stand-in for the Baidu ad SDK's banner callbacks, which no package registry serves. The AdView
 * stand-in shows no ad, so it calls none of them.
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdSwitch();

    void onAdShow(JSONObject info);

    void onAdReady(AdView adView);

    void onAdFailed(String reason);

    void onAdClick(JSONObject info);

    void onAdClose(JSONObject info);
}
