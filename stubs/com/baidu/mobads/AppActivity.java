/*
 * Stand-in for the Baidu ad SDK's landing-page activity, which no package registry serves. Only
 * its colour theme setting is called; the stand-in opens no page, so the theme has no use.
 */
package com.baidu.mobads;

public class AppActivity {

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
    }

    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }
}
