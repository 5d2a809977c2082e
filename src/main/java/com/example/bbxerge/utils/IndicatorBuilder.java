/*
 * Builds the tab strip at the top of a page: one equal-width label per class from the word-list
 * singleton, plus a thin underline bar placed under the first tab. setHighlighted resets every
 * label, then colours and bolds the chosen one and slides the bar from the previously selected tab
 * to the new one, remembering the new position. setBtnOnClickedListener attaches one click
 * listener to each label. The view passed in must contain the indicator_title layout.
 */
package com.example.bbxerge.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.bbxerge.R;
import com.example.bbxerge.base.BaseActivity;
import com.example.bbxerge.base.ReadWordslist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndicatorBuilder {
    /**
     * The tab the bar currently sits under; it is the start point of the next slide animation.
     */
    private int select_position;
    private int screenWidth = BaseActivity.getScreenWidth();
    private View tab_view;
    private List<TextView> textViews;
    private int textcolorNor, textcolorHig;
    private List<String> classArr;

    public IndicatorBuilder(View view) {
        RelativeLayout pagehead = view.findViewById(R.id.indicator_title);

        float scale = BaseActivity.getScale();//获取当前手机屏幕的倍率
        //设置视图框尺寸
        System.out.println("scale is ");
        System.out.println(scale);
        ViewGroup.LayoutParams pageheadLPs = pagehead.getLayoutParams();
        pageheadLPs.height = (int) (40 / scale);
        pagehead.setLayoutParams(pageheadLPs);


        //创建并设置 标签栏
        textViews = new ArrayList<>();
        //定义位置控制元素
        int labelTop = (int) (37 / scale);
        int tabWidth = (int) (21 / scale);
        int tabHeight = (int) (3 / scale);
        //定义颜色元素

        textcolorNor = view.getResources().getColor(R.color.colorTitleTextNor);
        textcolorHig = view.getResources().getColor(R.color.colorTitleTextHig);
        int tabColor = view.getResources().getColor(R.color.colorIndicator_tab);

        ReadWordslist readWordslist = ReadWordslist.getInstance(view.getContext());
        classArr = readWordslist.getClassArr();
        Map<String, String> classNameDic = readWordslist.getClassNameDic();
        //设置标签
        int btnnum = classArr.size();
        for (int i = 0; i < btnnum; i++) {
            final String class_name = classNameDic.get(classArr.get(i));

            TextView label = new TextView(view.getContext());
            pagehead.addView(label);
            // Integer width per tab: with a width of 1080 and three classes each label is 360
            // wide, and the third starts at x 720.
            Utils.setWidgetFrame(label, screenWidth / btnnum * i, 0, screenWidth / btnnum, labelTop);
            label.setGravity(Gravity.CENTER);
            label.setText(class_name);
            label.setTextSize(18);
            label.setTextColor(textcolorNor);
            textViews.add(label);
        }

        //设置下标
        tab_view = new View(view.getContext());
        pagehead.addView(tab_view);
        tab_view.setBackgroundColor(tabColor);
        // The bar is centred under the first tab, (360 - 21) / 2 = 169 at scale 1, and only ever
        // moves by animation after that.
        Utils.setWidgetFrame(tab_view, (screenWidth / btnnum - tabWidth) / 2, labelTop, tabWidth, tabHeight);
        //初始选中第0个
        select_position = 0;
    }

    /**
     * position must be a valid label index, otherwise textViews.get throws.
     */
    public IndicatorBuilder setHighlighted(int position) {
        removeHighlighted();
        //高亮title
        textViews.get(position).setTextColor(textcolorHig);
        //加粗文字
        textViews.get(position).getPaint().setFakeBoldText(true);
        //下划线移动动画
        TranslateAnimation translateAnimation = new TranslateAnimation(screenWidth * select_position / 3, screenWidth * position / 3, 0, 0);
        translateAnimation.setDuration(400);
        // Fill-after keeps the bar at the end of the slide, since its layout position never
        // changes.
        translateAnimation.setFillAfter(true);
        tab_view.startAnimation(translateAnimation);
        select_position = position;
        return this;
    }

    /**
     * Every label is reset, so only one stays highlighted.
     */
    private void removeHighlighted() {
        for (TextView tv : textViews) {
            tv.setTextColor(textcolorNor);
            tv.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * list needs at least as many listeners as there are classes, indexed in tab order.
     */
    public IndicatorBuilder setBtnOnClickedListener(List<NoMoreClickListener> list) {
        int btnnum = classArr.size();
        for (int i = 0; i < btnnum; i++) {
            textViews.get(i).setOnClickListener(list.get(i));
        }
        return this;
    }
}
