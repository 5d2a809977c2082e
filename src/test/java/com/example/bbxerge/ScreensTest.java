/*
 * Covers the screens reached from MainActivity apart from the player. These are a sub-category
 * list with its download prompt, search, and the baby or parent setting with its number check.
 * They also include the offline and favourites tabs, which play, edit, delete and reload their
 * lists. Most tests seed the locallist and lovelist preferences and files in the download folder
 * before startMain. They then reach views by tab and page index and answer dialogs by button text.
 * mode() reads operaterModel, where 1 is baby mode and 0 parent mode.
 */
package com.example.bbxerge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.bbxerge.activity.MainActivity;
import com.example.bbxerge.activity.SettingActivity;
import com.example.bbxerge.activity.VideoviewActivity;
import com.example.bbxerge.base.BaseFragment;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 sub-category, J5 search, J11 settings, J10 offline tab, J8 favourites tab. */
public class ScreensTest extends AppTestBase {

    private View tile(MainActivity main, String name) {
        ViewGroup tiles = page(tabView(main, 0), 0).findViewById(R.id.online_subclass_layout);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View child = tiles.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(name)) {
                // The child found is the label, and the one two places before it is returned as
                // the part to tap.
                return tiles.getChildAt(i - 2); // each tile: its button, image, label
            }
        }
        // Thrown as an AssertionError so a missing tile fails the test with its name.
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void subCategoryListsItsVideosAndAsksBeforeLeavingADownload() throws Exception {
        useWifi();
        MainActivity main = startMain();
        tap(tile(main, "动物儿歌"));
        Activity subclass = follow(main).get();
        assertEquals("动物儿歌", ((TextView) subclass.findViewById(R.id.titlebar_tv_title)).getText().toString());
        RecyclerView list = subclass.findViewById(R.id.subclass_recyclerView);
        // 动物儿歌 must hold exactly 两只老虎 and 小鸭子, in that order.
        assertEquals(Arrays.asList("两只老虎", "小鸭子"), titles(list));

        // no content server here: the queued download fails, and stays queued until skipped
        tap(row(list, "两只老虎").findViewById(R.id.tableview_cell_btn));
        // waitFor polls until the download's failure dialog is up.
        waitFor(() -> dialogMessage().equals("下载失败，是否重新下载此动画？"));
        tap(subclass.findViewById(R.id.titlebar_bv_left));
        // Leaving while a download is still queued asks first, and 留在当前页面 keeps the screen open.
        assertEquals("有动画正在下载，离开当前页面将取消下载，是否继续？", dialogMessage());
        answer("留在当前页面");
        assertFalse(subclass.isFinishing());
        // The back key asks the same question; 取消下载 drops the queued download but keeps the
        // screen, and the row's button label becomes empty.
        subclass.onBackPressed();
        answer("取消下载");
        assertFalse(subclass.isFinishing());
        assertEquals("", buttonLabel(row(list, "两只老虎")));
        // With nothing queued, the titlebar back button finishes the screen at once.
        tap(subclass.findViewById(R.id.titlebar_bv_left));
        assertTrue(subclass.isFinishing());
    }

    @Test
    public void searchListsTheVideosWhoseTitleHoldsTheText() throws Exception {
        useWifi();
        MainActivity main = startMain();
        tap(tabView(main, 0).findViewById(R.id.titlebar_bv_right));
        Activity search = follow(main).get();
        EditText field = search.findViewById(R.id.titlebar_et_title);
        assertEquals(View.VISIBLE, field.getVisibility());
        RecyclerView list = search.findViewById(R.id.search_recyclerView);

        // Matches titles by substring across all categories: 小 gives four titles, while an empty
        // text gives no rows at all, not every video.
        field.setText("小");
        idle();
        assertEquals(Arrays.asList("小星星", "小鸭子", "小熊睡觉", "小马过河"), titles(list));
        field.setText("Song");
        idle();
        assertEquals(Arrays.asList("ABC Song", "Phonics Song"), titles(list));
        field.setText("");
        idle();
        assertEquals(Collections.emptyList(), titles(list));

        field.setText("数鸭");
        idle();
        // A search result is played online as a one-entry playlist holding only its own key.
        tap(row(list, "数鸭子"));
        Intent player = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoviewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Arrays.asList("shuyazi"), player.getStringArrayListExtra("playlist"));
        assertTrue(player.getBooleanExtra("online", false));

        tap(search.findViewById(R.id.titlebar_bv_left));
        assertTrue(search.isFinishing());
    }

    private Activity openSettings() throws Exception {
        MainActivity main = startMain();
        tap(tabView(main, 0).findViewById(R.id.titlebar_bv_left));
        return follow(main).get();
    }

    /** Taps parent mode and answers the dialog with the number it asks for, plus offset. */
    private void chooseParent(Activity settings, String answer, int offset) {
        tap(settings.findViewById(R.id.rb_parent));
        // The dialog title embeds the number to type; for example 请输入数字1234确认家长身份 becomes 1234
        // once every non-digit is stripped, and an offset of 1 turns that into the wrong answer
        // 1235.
        AlertDialog dialog = dialog();
        String title = shadowOf(dialog).getTitle().toString();
        assertTrue(title, title.matches("请输入数字\\d+确认家长身份"));
        int number = Integer.parseInt(title.replaceAll("\\D", ""));
        ((EditText) shadowOf(dialog).getView()).setText(answer != null ? answer : String.valueOf(number + offset));
        answer("确认");
    }

    private int mode() {
        return (int) prefs.getSharedPreference("operaterModel", -1);
    }

    @Test
    public void settingsSaveBabyAtOnceAndParentAfterTheNumber() throws Exception {
        Activity settings = openSettings();
        RadioButton parent = settings.findViewById(R.id.rb_parent);
        RadioButton baby = settings.findViewById(R.id.rb_baby);
        // Parent is the choice checked when the screen opens.
        assertTrue(parent.isChecked());

        // Baby mode is saved as 1 at once, with no dialog.
        tap(baby);
        assertEquals(1, mode());
        chooseParent(settings, null, 0);
        assertEquals(0, mode());
        assertTrue(parent.isChecked());

        tap(settings.findViewById(R.id.titlebar_bv_left));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsGiveBabyModeForAWrongOrEmptyAnswerOrCancel() throws Exception {
        Activity settings = openSettings();
        RadioButton baby = settings.findViewById(R.id.rb_baby);
        tap(baby);
        // A number one above the one asked for is wrong, so the choice stays on baby.
        chooseParent(settings, null, 1);
        assertTrue(baby.isChecked());
        assertEquals(1, mode());

        // An empty answer is treated as wrong too.
        chooseParent(settings, "", 0);
        assertTrue(baby.isChecked());
        assertEquals(1, mode());

        // Cancelling the dialog also leaves baby checked and mode 1 saved.
        tap(settings.findViewById(R.id.rb_parent));
        answer("取消");
        assertTrue(baby.isChecked());
        assertEquals(1, mode());
    }

    private View offlineTab(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.tab_offline));
        final View offline = tabView(main, 1);
        // Waits until the offline list has loaded at least one row.
        waitFor(() -> !titles(list(page(offline, 0))).isEmpty());
        return offline;
    }

    @Test
    public void offlineTabPlaysItsListAndDeletesInEditMode() throws Exception {
        File video = downloaded("xiaoyazi.mp4");
        File image = downloaded("xiaoyazi.png");
        // locallist holds xiaoxingxing before xiaoyazi, yet the tab lists 小鸭子 first; lovelist also
        // holds xiaoyazi, so the delete can be checked to clear it there too.
        prefs.put("locallist", "xiaoxingxing,xiaoyazi,");
        prefs.put("lovelist", "xiaoyazi,");
        MainActivity main = startMain();
        View offline = offlineTab(main);
        final RecyclerView list = list(page(offline, 0));
        assertEquals(Arrays.asList("小鸭子", "小星星"), titles(list));

        tap(row(list, "小星星"));
        Intent player = shadowOf(main).getNextStartedActivity();
        // The player gets the whole list in the order shown, with the tapped row's index 1, and is
        // flagged local rather than online.
        assertEquals(Arrays.asList("xiaoyazi", "xiaoxingxing"), player.getStringArrayListExtra("playlist"));
        assertEquals(1, player.getIntExtra("currentPlayIndex", -1));
        assertTrue(player.getBooleanExtra("local", false));
        assertFalse(player.getBooleanExtra("online", true));

        tap(offline.findViewById(R.id.titlebar_bv_right));
        assertEquals("完成", ((TextView) offline.findViewById(R.id.titlebar_tv_right)).getText().toString());
        waitFor(() -> row(list, "小鸭子").findViewById(R.id.tableview_cell_btn).getVisibility() == View.VISIBLE);
        tap(row(list, "小鸭子").findViewById(R.id.tableview_cell_btn));
        assertEquals("是否删除此动画？", dialogMessage());
        // 点错了 cancels, so the file stays.
        answer("点错了");
        assertTrue(video.exists());

        tap(row(list, "小鸭子").findViewById(R.id.tableview_cell_btn));
        // 是的 deletes both the mp4 and its png and removes xiaoyazi from both locallist and
        // lovelist.
        answer("是的");
        waitFor(() -> titles(list).equals(Arrays.asList("小星星")));
        assertFalse(video.exists());
        assertFalse(image.exists());
        assertEquals("xiaoxingxing,", prefs.getSharedPreference("locallist", ""));
        assertEquals("", prefs.getSharedPreference("lovelist", ""));
    }

    @Test
    public void offlineTabInBabyModeOpensSettingsInsteadOfEditing() throws Exception {
        prefs.put("operaterModel", 1);
        MainActivity main = startMain();
        View offline = offlineTab(main);
        // In baby mode the edit button opens SettingActivity, and the label stays 编辑.
        tap(offline.findViewById(R.id.titlebar_bv_right));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("编辑", ((TextView) offline.findViewById(R.id.titlebar_tv_right)).getText().toString());
    }

    @Test
    public void aLostOfflineFileIsReportedAndDropped() throws Exception {
        // xiaoyazi is listed but no file was created for it, so tapping it reports a lost file and
        // starts no player.
        prefs.put("locallist", "xiaoxingxing,xiaoyazi,");
        MainActivity main = startMain();
        final View offline = offlineTab(main);
        tap(row(list(page(offline, 0)), "小鸭子"));
        assertEquals("此动画的源文件已丢失，请重新下载", dialogMessage());
        answer("知道了");
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Leaving the tab and coming back reloads the list without the lost entry.
        tap(main.findViewById(R.id.tab_online));
        tap(main.findViewById(R.id.tab_offline));
        waitFor(() -> titles(list(page(offline, 0))).equals(Arrays.asList("小星星")));
    }

    @Test
    public void offlineAndFavouriteListsChangeOnlyWhenTheirRowsDo() throws Exception {
        prefs.put("lovelist", "xiaoxingxing,");
        MainActivity main = startMain();
        for (int tab : new int[]{1, 2}) {
            tap(main.findViewById(tab == 1 ? R.id.tab_offline : R.id.tab_mylove));
            final RecyclerView list = list(page(tabView(main, tab), 0));
            waitFor(() -> titles(list).equals(Arrays.asList("小星星")));
            prefs.put(tab == 1 ? "locallist" : "lovelist", "xiaoxingxing,xiaoyazi,");
            // The tab's fragment is taken by its index in the fragment manager, which must match
            // the tab order.
            BaseFragment fragment = (BaseFragment) main.getSupportFragmentManager().getFragments().get(tab);
            // The private handler is read by reflection; a pending message 1 on it is taken as a
            // loaded list waiting for the main thread.
            Field field = fragment.getClass().getDeclaredField("handler");
            field.setAccessible(true);
            Handler handler = (Handler) field.get(fragment);
            fragment.updateLists();
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 s of wall time for message 1 to be posted, without running it.
            while (!handler.hasMessages(1) && System.currentTimeMillis() < end) {
                Thread.sleep(10); // the lists load on a thread of their own
            }
            // loaded, but not yet taken on the main thread: the adapter still holds what the list shows
            assertEquals(1, list.getAdapter().getItemCount());
            waitFor(() -> titles(list).equals(Arrays.asList("小鸭子", "小星星")));
        }
    }

    @Test
    public void favouritesTabListsNewestFirstAndRemovesInParentMode() throws Exception {
        // xiaomaguohe_gushi belongs on the second page, and the first page shows the most recently
        // added entry first.
        prefs.put("lovelist", "xiaoxingxing,xiaoyazi,xiaomaguohe_gushi,");
        MainActivity main = startMain();
        tap(main.findViewById(R.id.tab_mylove));
        final View mylove = tabView(main, 2);
        final RecyclerView list = list(page(mylove, 0));
        waitFor(() -> titles(list).equals(Arrays.asList("小鸭子", "小星星")));
        assertEquals(Arrays.asList("小马过河"), titles(list(page(mylove, 1))));

        tap(row(list, "小鸭子").findViewById(R.id.tableview_cell_btn));
        assertEquals("是否取消收藏此动画？", dialogMessage());
        answer("是的");
        waitFor(() -> titles(list).equals(Arrays.asList("小星星")));
        // Removing xiaoyazi keeps the remaining entries in their order.
        assertEquals("xiaoxingxing,xiaomaguohe_gushi,", prefs.getSharedPreference("lovelist", ""));
    }

    @Test
    public void favouritesTabShowsNoButtonInBabyMode() throws Exception {
        prefs.put("lovelist", "xiaoxingxing,");
        prefs.put("operaterModel", 1);
        MainActivity main = startMain();
        tap(main.findViewById(R.id.tab_mylove));
        final RecyclerView list = list(page(tabView(main, 2), 0));
        waitFor(() -> titles(list).equals(Arrays.asList("小星星")));
        // In baby mode the row button is hidden, so favourites cannot be removed from this tab.
        assertEquals(View.GONE, row(list, "小星星").findViewById(R.id.tableview_cell_btn).getVisibility());
    }
}
