/*
 * Builds the main screen, where three tab fragments share one container and only one is visible at
 * a time. onCreate constructs the fragments and fills the online fragment's pager with one page
 * per class. It then adds all three fragments in one transaction with two hidden and sends tab
 * clicks through NoMoreClickListener to switchTab. switchTab shows the online fragment's dialog
 * instead of switching while canTransfer() is false, clears the offline tab's edit state when
 * leaving it, swaps visibility and refreshes the arriving fragment. onResume refreshes whichever
 * fragment is current.
 */
package com.example.bbxerge.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.bbxerge.R;
import com.example.bbxerge.base.BaseActivity;
import com.example.bbxerge.base.BaseFragment;
import com.example.bbxerge.base.ReadWordslist;
import com.example.bbxerge.fragment.MyloveFragment;
import com.example.bbxerge.fragment.OfflineFragment;
import com.example.bbxerge.fragment.OnlineFragment;
import com.example.bbxerge.utils.MyPageAdapter;
import com.example.bbxerge.utils.NoMoreClickListener;
import com.example.bbxerge.utils.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：在线、离线、收藏三个标签页
 * The three fragments are added once and then shown or hidden, so no page is built twice.
 */
public class MainActivity extends BaseActivity {

    private OnlineFragment onlineFragment;
    private OfflineFragment offlineFragment;
    /**
     * Indexed by tab position in the same order as tabs, so tabs[i] selects fragments[i].
     */
    private BaseFragment[] fragments;
    /**
     * The fragment now visible; switchTab compares against it by identity, and onResume refreshes
     * it.
     */
    private BaseFragment currentFragment;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments take constructor arguments: the screen is always built fresh, as SubclassActivity's is.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        onlineFragment = new OnlineFragment(this);
        offlineFragment = new OfflineFragment(this);
        MyloveFragment myloveFragment = new MyloveFragment(this);
        fragments = new BaseFragment[]{onlineFragment, offlineFragment, myloveFragment};
        initOnlinePages();

        // One transaction adds all three and hides two. Later switches only hide and show, so each
        // fragment keeps its views between switches.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, onlineFragment)
                .add(R.id.main_content, offlineFragment)
                .add(R.id.main_content, myloveFragment)
                .hide(offlineFragment)
                .hide(myloveFragment)
                .commit();
        currentFragment = onlineFragment;

        tabs = new TextView[]{findViewById(R.id.tab_online), findViewById(R.id.tab_offline), findViewById(R.id.tab_mylove)};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy for each iteration, so each listener switches to its own tab rather
            // than to the loop's last index.
            final int position = i;
            tabs[i].setOnClickListener(new NoMoreClickListener() {
                @Override
                protected void OnMoreClick(View v) {
                    switchTab(position);
                }

                @Override
                protected void OnMoreErrorClick() {
                    System.out.println("点击过于频繁");
                }
            });
        }
        highlightTab(0);
    }

    // 在线页面：每个分类一页，上面是子分类按钮，下面是视频列表
    private void initOnlinePages() {
        ReadWordslist readWordslist = ReadWordslist.getInstance(this);
        List<View> pages = new ArrayList<>();
        List<RecyclerAdapter> adapters = new ArrayList<>();
        // One page per class name from the online fragment: the fragment builds that class's
        // subclass buttons into the page's scroll area, and the list below shows the class's
        // videos from the word list.
        for (String className : onlineFragment.getClassArr()) {
            View page = View.inflate(this, R.layout.online_page, null);
            ScrollView scrollView = page.findViewById(R.id.online_scrollview);
            RelativeLayout subclassLayout = page.findViewById(R.id.online_subclass_layout);
            onlineFragment.initSubclassView(scrollView, subclassLayout, className);

            RecyclerView recyclerView = page.findViewById(R.id.online_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            RecyclerAdapter adapter = new RecyclerAdapter(this, readWordslist.getVideoArrByClass(className), true);
            recyclerView.setAdapter(adapter);

            // Both lists grow together, so adapter i belongs to page i; with three classes the
            // pager gets three pages and the fragment three adapters in the same order.
            adapters.add(adapter);
            pages.add(page);
        }
        onlineFragment.setRecyclerAdapters(adapters);
        onlineFragment.getViewPager().setAdapter(new MyPageAdapter(pages));
    }

    private void switchTab(int position) {
        BaseFragment target = fragments[position];
        // Tapping the visible tab does nothing, not even a list refresh.
        if (target == currentFragment) {
            return;
        }
        // 在线页面有动画正在下载时，先询问是否取消下载
        if (currentFragment == onlineFragment && !onlineFragment.canTransfer()) {
            // Nothing is switched by this tap, so the highlight stays on the online tab.
            onlineFragment.showDialog();
            return;
        }
        if (currentFragment == offlineFragment) {
            offlineFragment.resetEditState();
        }
        // Hide and show rather than replace, so the hidden fragment's views survive until the next
        // switch.
        getSupportFragmentManager().beginTransaction().hide(currentFragment).show(target).commit();
        currentFragment = target;
        highlightTab(position);
        // Refreshed on every arrival, so the target shows current data whenever it becomes
        // visible.
        target.updateLists();
    }

    private void highlightTab(int position) {
        // Only the tab at position gets the highlight color; every other tab gets the normal
        // color.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.colorTitleTextHig : R.color.colorTitleTextNor));
        }
    }

    @Override
    protected void onResume() {
        // onCreate has set currentFragment before the first onResume, so it is not null here.
        super.onResume();
        // 从其他界面返回时刷新当前页面，例如播放器里改过的收藏
        currentFragment.updateLists();
    }
}
