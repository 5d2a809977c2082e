/*
 * Lists locally stored videos as swipeable pages, one per category from ReadWordslist, each with a
 * RecyclerView list and a placeholder message. onCreateView builds a page, an adapter and a
 * placeholder for each category in classArr order. updateLists filters the local list on a
 * background thread and hands the results to a Handler that updates the pages by index. The right
 * title button toggles an edit state that shows delete buttons in every adapter, unless the stored
 * operator mode is BabyModel. updateLists and resetEditState both rely on onCreateView having
 * created the adapters, helper and title first.
 */
package com.example.bbxerge.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bbxerge.R;
import com.example.bbxerge.activity.MainActivity;
import com.example.bbxerge.activity.SettingActivity;
import com.example.bbxerge.base.BaseActivity;
import com.example.bbxerge.base.BaseFragment;
import com.example.bbxerge.base.ReadWordslist;
import com.example.bbxerge.constants.OperaterModel;
import com.example.bbxerge.utils.IndicatorBuilder;
import com.example.bbxerge.utils.NoMoreClickListener;
import com.example.bbxerge.utils.RecyclerAdapter;
import com.example.bbxerge.utils.SharedPreferencesHelper;
import com.example.bbxerge.utils.TitleBuilder;
import com.example.bbxerge.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@SuppressLint("ValidFragment")
public class OfflineFragment extends BaseFragment {

    /**
     * Parallel lists indexed by category position: entry i of each belongs to classArr.get(i), and
     * the Handler depends on that alignment.
     */
    private List<RecyclerAdapter> recyclerAdapters;
    private List<TextView> novideoViews;
    private List<View> pageviews;

    private ViewPager viewPager;
    private IndicatorBuilder indicatorBuilder;

    private MainActivity mainActivity;
    private ReadWordslist readWordslist;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Read once in the constructor; its size sets the page count and the length of each parallel
     * list.
     */
    private List<String> classArr;
    /**
     * Kept as a field so the edit toggle and resetEditState can change the right button's text.
     */
    private TitleBuilder titleBuilder;
    /**
     * Edit state, which starts off; the right button and resetEditState change it together with
     * every adapter's delete buttons, so they stay in agreement.
     */
    private boolean inEdit;
    /**
     * Divisor for the placeholder height used when a category has no local videos.
     */
    private float scale = BaseActivity.getScale();

    /**
     * The ValidFragment lint suppression on the class covers this non-default constructor taking
     * the activity.
     */
    public OfflineFragment(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        readWordslist = ReadWordslist.getInstance(mainActivity);
        classArr = readWordslist.getClassArr();
        novideoViews = new ArrayList<>();
        inEdit = false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.fragment, null);

        // requireNonNull throws if the fragment has no context yet; the helper reads the
        // "userInfo" preferences that hold the operator mode and local list.
        sharedPreferencesHelper = new SharedPreferencesHelper(Objects.requireNonNull(getContext()),"userInfo");

        titleBuilder = new TitleBuilder(view);
        titleBuilder.setTitleBgRes(R.drawable.top_b1).setTitleImgRes(getContext(), "title.png");

        // The right button starts with the non-edit text, matching inEdit == false.
        titleBuilder.setLeftText("设置").setRightText("编辑")
                .setLeftBtnOnClickListener(new NoMoreClickListener() {
            @Override
            protected void OnMoreClick(View v) {
                System.out.println("left btn clicked");
                intent2Activity(SettingActivity.class);
            }

            @Override
            protected void OnMoreErrorClick() {
                System.out.println("点击过于频繁");
            }
        }).setRightBtnOnClickListener(new NoMoreClickListener() {
            @Override
            protected void OnMoreClick(View v) {
                System.out.println("right btn clicked");
                // A missing operaterModel value defaults to ParentModel, so toggling is allowed
                // until BabyModel has been stored. In BabyModel the button opens settings instead,
                // and inEdit stays unchanged.
                int operatermodel = (int) sharedPreferencesHelper.getSharedPreference("operaterModel",OperaterModel.ParentModel);
                if (operatermodel == OperaterModel.BabyModel){
                    intent2Activity(SettingActivity.class);
                }else {
                    inEdit = !inEdit;
                    if(inEdit){
                        // 进入编辑状态
                        titleBuilder.setRightText("完成");
                        // Each adapter is told to show delete buttons and redraws at once, so
                        // every page switches, including pages not currently visible.
                        for (RecyclerAdapter recyclerAdapter:recyclerAdapters){
                            recyclerAdapter.setShowDelBtn(true);
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // 完成编辑
                        titleBuilder.setRightText("编辑");
                        for (RecyclerAdapter recyclerAdapter:recyclerAdapters){
                            recyclerAdapter.setShowDelBtn(false);
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            protected void OnMoreErrorClick() {
                System.out.println("点击过于频繁");
            }
        });

        // Keeps the indicator in step with swipes; indicatorBuilder is assigned further down and
        // is read only when a page is selected.
        viewPager = view.findViewById(R.id.viewpage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicatorBuilder.setHighlighted(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        LayoutInflater layoutInflater = getLayoutInflater();
        TextView novideoView;
        RecyclerView recyclerView;
        RecyclerAdapter recyclerAdapter;

        pageviews = new ArrayList<>();
        recyclerAdapters = new ArrayList<>();

        int classcount = classArr.size();
        // One page per category: the placeholder is styled, and the RecyclerView gets its own
        // adapter that starts on an empty list, which message 1 replaces later.
        for (int i=0;i<classcount;i++) {
            View child_view = layoutInflater.inflate(R.layout.offline_layout, null);
            ArrayList<String> video_list = new ArrayList<>();

            novideoView = child_view.findViewById(R.id.novideo_view);
            novideoView.setBackgroundColor(Color.WHITE);
            novideoView.setTextSize(18f);
            novideoView.setGravity(Gravity.CENTER);

            novideoViews.add(novideoView);

            recyclerView = child_view.findViewById(R.id.offline_recyclerview);
            recyclerView.addItemDecoration(new DividerItemDecoration(mainActivity,DividerItemDecoration.VERTICAL));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerAdapter = new RecyclerAdapter(mainActivity, video_list,false);
            // Registers this fragment with the adapter, so the adapter can reach it.
            recyclerAdapter.setOfflineFragment(this);
            recyclerView.setAdapter(recyclerAdapter);

            recyclerAdapters.add(recyclerAdapter);

            pageviews.add(child_view);
        }

        viewPager.setAdapter(pagerAdapter);

        indicatorBuilder = new IndicatorBuilder(view);

        List<NoMoreClickListener> indicatorBtnClickListeners = new ArrayList<>();

        // Builds three indicator listeners for indices 0, 1 and 2; copying i into the final local
        // gives each listener its own index.
        for (int i = 0; i < 3; i++) {
            final int index = i;
            indicatorBtnClickListeners.add(new NoMoreClickListener() {
                @Override
                protected void OnMoreClick(View v) {
                    indicatorBuilder.setHighlighted(index);
                    viewPager.setCurrentItem(index);
                }

                @Override
                protected void OnMoreErrorClick() {
                    System.out.println("点击过于频繁");
                }
            });
        }

        // Starts with the first indicator highlighted, matching the pager's initial page 0.
        indicatorBuilder.setHighlighted(0).setBtnOnClickedListener(indicatorBtnClickListeners);

        return view;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Shows the waiting text on every page while the background thread filters.
                    for(TextView novideoView:novideoViews){
                        novideoView.setText("正在同步，请稍候");
                    }
                    break;
                case 1:
                    // msg.obj is the List<List<String>> built by updateLists, one inner list per
                    // category in classArr order. A non-empty list collapses the placeholder to
                    // height 0; an empty one shows the empty text at 82f/scale pixels, e.g. scale
                    // 0.5 gives 164.
                    int classcount = classArr.size();
                    for (int i=0;i<classcount;i++) {
                        RecyclerAdapter recyclerAdapter = recyclerAdapters.get(i);
                        recyclerAdapter.setVideo_list(((List<List<String>>) msg.obj).get(i));
                        TextView novideoView = novideoViews.get(i);
                        List<String> video_list = recyclerAdapter.getVideo_list();
                        ViewGroup.LayoutParams layoutParams = novideoView.getLayoutParams();
                        if (video_list.size()>0){
                            layoutParams.height = 0;
                        }else {
                            novideoView.setText("暂时没有此类别的离线动画，\n可以去在线动画页面下载到本地播放。");
                            layoutParams.height = (int)(82f/scale);
                        }
                        novideoView.setLayoutParams(layoutParams);
                        // The edit state is not touched here, so delete buttons stay visible
                        // across a refresh made while editing.
                        recyclerAdapter.notifyDataSetChanged();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void updateLists() {
        super.updateLists();

        new Thread(){
            @Override
            public void run() {
                handler.sendEmptyMessage(0);

                List<List<String>> video_lists = new ArrayList<>();
                int classnum = classArr.size();
                for (int i=0;i<classnum;i++){
                    String clazz = classArr.get(i);
                    List<String> video_list = getLocalVideos(clazz);
                    // Only collected here. Message 1 hands the lists to the adapters on the
                    // handler's thread, together with notifyDataSetChanged.
                    video_lists.add(video_list);
                }

                handler.obtainMessage(1, video_lists).sendToTarget();
            }
        }.start();

        System.out.println("offline update list");
    }

    /**
     * Serves the prebuilt page views. instantiateItem returns the view itself as the key, so
     * isViewFromObject compares by identity. destroyItem only detaches the view from the container
     * and leaves it in pageviews, so a page that comes back re-adds the same view.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageviews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(pageviews.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pageviews.get(position));
            return pageviews.get(position);
        }
    };

    /**
     * Leaves edit mode without checking the operator mode, restoring the title text and hiding
     * delete buttons on every page. Calling it when not editing just sets the same non-edit state
     * again.
     */
    public void resetEditState(){
        inEdit = false;
        titleBuilder.setRightText("编辑");
        for (RecyclerAdapter recyclerAdapter:recyclerAdapters){
            recyclerAdapter.setShowDelBtn(false);
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the local videos in one category. It iterates over the local list rather than the
     * category, so order follows the local list: local list [a, b, c] with the category holding a
     * and c gives [a, c], reversed to [c, a]. This runs on the worker thread, and getContext() is
     * read there.
     */
    private List<String> getLocalVideos(String clazz){
        List<String> result = new ArrayList<>();

        List<String> videos = readWordslist.getVideoArrByClass(clazz);

        List<String> localList = Utils.getLocalList(getContext(),sharedPreferencesHelper);
        for(String word:localList) {
            if (videos.contains(word)){
                result.add(word);
            }
        }

        Collections.reverse(result);

        return result;
    }
}
