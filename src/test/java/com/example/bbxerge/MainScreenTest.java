/*
 * Drives MainActivity under Robolectric and checks what the three tabs show. For the online tab
 * that is the titlebar, the category indicator and the per-category pages; for the offline and
 * favourites tabs it is their lists and empty-page texts. Further tests check the indicator
 * colours as the pager moves and the analytics calls made on resume and pause. Each test starts
 * its own activity and reaches views by tab and page index: tab 0 is online, 1 offline and 2
 * favourites. RecordingAgent replaces the analytics agent only in the test whose Config names it,
 * and it records into a static list that this test clears first.
 */
package com.example.bbxerge;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.bbxerge.activity.MainActivity;
import com.example.bbxerge.activity.SettingActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1 start, J2 tabs, J3 category pages, J14 analytics. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsTheOnlineTabFromTheWordList() {
        MainActivity main = startMain();
        View online = tabView(main, 0);
        assertTrue(online.isShown());
        assertEquals("设置", ((TextView) online.findViewById(R.id.titlebar_tv_left)).getText().toString());
        assertEquals(View.VISIBLE, online.findViewById(R.id.titlebar_iv_right).getVisibility());
        assertEquals(Arrays.asList("儿歌", "故事", "英语"), texts(online.findViewById(R.id.indicator_title)));

        // erge has two sub-categories: a tile each; yingyu has one: no tiles
        ViewGroup first = page(online, 0);
        ViewGroup tiles = first.findViewById(R.id.online_subclass_layout);
        assertEquals(Arrays.asList("经典儿歌", "动物儿歌"), texts(tiles));
        // Two sub-categories give two tiles with exactly one Button each.
        assertEquals(2, find(tiles, Button.class).size());
        assertEquals(Arrays.asList("小星星", "两只老虎", "数鸭子", "小鸭子"), titles(list(first)));
        // 小星星 already reads 已下载, while 两只老虎, which has no local file, shows its download button.
        assertEquals("已下载", buttonLabel(row(list(first), "小星星")));
        assertEquals(View.VISIBLE, row(list(first), "两只老虎").findViewById(R.id.tableview_cell_btn).getVisibility());

        ((ViewPager) online.findViewById(R.id.viewpage)).setCurrentItem(2, false);
        idle();
        ViewGroup english = page(online, 2);
        assertEquals(0, ((ViewGroup) english.findViewById(R.id.online_subclass_layout)).getChildCount());
        assertEquals(Arrays.asList("ABC Song", "Phonics Song"), titles(list(english)));
    }

    @Test
    public void startAfterTheSystemRestoredTheAppShowsTheOnlineTabAgain() {
        // recreate() destroys the activity and rebuilds it from its saved state, as when the
        // system restores the app; the online tab's indicator must come back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        idle();
        assertEquals(Arrays.asList("儿歌", "故事", "英语"), texts(tabView(main, 0).findViewById(R.id.indicator_title)));
    }

    @Test
    public void tabsShowAndRefreshTheirLists() throws Exception {
        MainActivity main = startMain();
        // The online tab's view can still be found after the switch, but it is no longer shown.
        tap(main.findViewById(R.id.tab_offline));
        final View offline = tabView(main, 1);
        assertTrue(offline.isShown());
        assertTrue(!tabView(main, 0).isShown());
        // The offline list fills in asynchronously, so waitFor polls until 小星星 is its only row.
        waitFor(() -> titles(list(page(offline, 0))).equals(Arrays.asList("小星星")));
        // The second offline category has no videos, so its page shows this text instead of rows.
        assertEquals("暂时没有此类别的离线动画，\n可以去在线动画页面下载到本地播放。",
                ((TextView) page(offline, 1).findViewById(R.id.novideo_view)).getText().toString());

        // edit mode ends when the offline tab is left
        tap(offline.findViewById(R.id.titlebar_bv_right));
        // The right titlebar button enters edit mode, which relabels it 完成 and makes each row's
        // button visible.
        assertEquals("完成", ((TextView) offline.findViewById(R.id.titlebar_tv_right)).getText().toString());
        waitFor(() -> row(list(page(offline, 0)), "小星星").findViewById(R.id.tableview_cell_btn).getVisibility() == View.VISIBLE);
        tap(main.findViewById(R.id.tab_mylove));
        // The label is reset to 编辑 only by switching tabs, without any tap inside the offline
        // view.
        assertEquals("编辑", ((TextView) offline.findViewById(R.id.titlebar_tv_right)).getText().toString());

        final View mylove = tabView(main, 2);
        assertTrue(mylove.isShown());
        // With nothing saved as a favourite, the first favourites page shows this text and has no
        // rows.
        waitFor(() -> ((TextView) page(mylove, 0).findViewById(R.id.novideo_view)).getText().toString()
                .equals("暂时没有收藏此类别的动画，\n可以在播放离线动画的时候收藏哦。"));
        assertTrue(titles(list(page(mylove, 0))).isEmpty());
    }

    @Test
    public void indicatorLabelAndSwipeMoveThePager() {
        MainActivity main = startMain();
        View online = tabView(main, 0);
        ViewPager pager = online.findViewById(R.id.viewpage);
        List<TextView> labels = find(online.findViewById(R.id.indicator_title), TextView.class);
        // The selected indicator label uses colorTitleTextHig and every other label
        // colorTitleTextNor.
        int high = main.getResources().getColor(R.color.colorTitleTextHig);
        int normal = main.getResources().getColor(R.color.colorTitleTextNor);
        assertEquals(high, labels.get(0).getCurrentTextColor());

        // A tap on a label moves the pager to that page and recolours both the old label and the
        // new one.
        tap(labels.get(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(high, labels.get(1).getCurrentTextColor());
        assertEquals(normal, labels.get(0).getCurrentTextColor());

        pager.setCurrentItem(2); // as a swipe ends
        // idle lets the pager's page-change callback run before the colours are read.
        idle();
        assertEquals(high, labels.get(2).getCurrentTextColor());
        assertEquals(normal, labels.get(1).getCurrentTextColor());
    }

    /** Records what the activities report to the analytics agent. */
    @Implements(MobclickAgent.class)
    public static class RecordingAgent {
        /**
         * Static because the shadowed methods are static, so the test clears it before starting
         * the activity.
         */
        static List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onResume(Context context) {
            // Records the simple class name so the expected list can tell which activity reported.
            calls.add("resume " + context.getClass().getSimpleName());
        }

        @Implementation
        protected static void onPause(Context context) {
            calls.add("pause " + context.getClass().getSimpleName());
        }
    }

    @Test
    @Config(shadows = RecordingAgent.class)
    public void resumeAndPauseAreReported() throws Exception {
        RecordingAgent.calls.clear();
        MainActivity main = startMain();
        // The settings button opens SettingActivity. Only it is paused afterwards, because the
        // test never pauses MainActivity, so no pause MainActivity entry is expected.
        tap(tabView(main, 0).findViewById(R.id.titlebar_bv_left));
        follow(main).pause();
        assertEquals(Arrays.asList("resume MainActivity", "resume " + SettingActivity.class.getSimpleName(),
                "pause SettingActivity"), RecordingAgent.calls);
    }
}
