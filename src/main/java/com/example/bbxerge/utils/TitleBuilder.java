/*
 * Sizes and fills a title bar whose child views are looked up once by a constructor, from either
 * an Activity or a View. Each setter shows one widget for a slot (centre text, edit box or image;
 * left or right text or image), hides the alternatives it replaces, and places it with
 * Utils.setWidgetFrame at pixel offsets made by dividing design sizes by scale. Every setter
 * returns this so calls can be chained, and the last setter called for a slot decides what that
 * slot shows.
 */
package com.example.bbxerge.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bbxerge.R;
import com.example.bbxerge.base.BaseActivity;

public class TitleBuilder {
	private ImageView iv_title;
	private TextView tv_title;
	private EditText et_title;
	private TextView tv_left;
	private TextView tv_right;
	private ImageView iv_left;
	private ImageView iv_right;
	private Button bv_left;
	private Button bv_right;
	
	private View viewTitle;
	/**
	 * scale and screen width are read from BaseActivity when the builder is created, before either
	 * constructor body runs; titleBar_height divides the design height 47 by scale, e.g. a scale
	 * of 0.5 gives 94 pixels.
	 */
	private float scale = BaseActivity.getScale();
	private int titlebar_width = BaseActivity.getScreenWidth();
	private int titleBar_height = (int) (47/scale);

	// 接收一个Activity，寻找对应的View来初始化
	public TitleBuilder(Activity a) {
		// The layout must contain rl_titlebar; its height is forced to titleBar_height first, and
		// every setter below uses the child views found here without a null check.
		viewTitle = a.findViewById(R.id.rl_titlebar);
    	ViewGroup.LayoutParams layoutParams = viewTitle.getLayoutParams();
    	layoutParams.height = titleBar_height;
    	viewTitle.setLayoutParams(layoutParams);
        iv_title = a.findViewById(R.id.titlebar_iv_title);
        tv_title = a.findViewById(R.id.titlebar_tv_title);
        et_title = a.findViewById(R.id.titlebar_et_title);
        tv_left = a.findViewById(R.id.titlebar_tv_left);
        tv_right = a.findViewById(R.id.titlebar_tv_right);
        iv_left = a.findViewById(R.id.titlebar_iv_left);
        iv_right = a.findViewById(R.id.titlebar_iv_right);
        bv_left = a.findViewById(R.id.titlebar_bv_left);
        bv_right = a.findViewById(R.id.titlebar_bv_right);
    }
    
    /**
     * Same lookups and height change as the Activity constructor, but searched inside the given
     * View's hierarchy.
     */
    public TitleBuilder(View v) {
        viewTitle = v.findViewById(R.id.rl_titlebar);
        ViewGroup.LayoutParams layoutParams = viewTitle.getLayoutParams();
        layoutParams.height = titleBar_height;
        viewTitle.setLayoutParams(layoutParams);
        
        iv_title = v.findViewById(R.id.titlebar_iv_title);
        tv_title = v.findViewById(R.id.titlebar_tv_title);
        et_title = v.findViewById(R.id.titlebar_et_title);
        tv_left = v.findViewById(R.id.titlebar_tv_left);
        tv_right = v.findViewById(R.id.titlebar_tv_right);
        iv_left = v.findViewById(R.id.titlebar_iv_left);
        iv_right = v.findViewById(R.id.titlebar_iv_right);
        bv_left = v.findViewById(R.id.titlebar_bv_left);
        bv_right = v.findViewById(R.id.titlebar_bv_right);
    }
	
	// 设置titlebar的背景图片
	public TitleBuilder setTitleBgRes(int resId) {
		viewTitle.setBackgroundResource(resId);
		return this;
	}
	
	// 设置中间文字
	public TitleBuilder setTitleText(String text) {
		iv_title.setVisibility(View.GONE);
		// A null or empty text hides the label instead of showing a blank one.
		tv_title.setVisibility(TextUtils.isEmpty(text)? View.GONE : View.VISIBLE);
		et_title.setVisibility(View.GONE);
		int w = (int) (160/scale);
		int h = (int) (25/scale);
		// x centres the label in the screen-wide bar; y centres it vertically and then moves it
		// down by 2/scale, e.g. with scale 1: (47 - 25 + 4) / 2 = 13.
		int x = (titlebar_width - w)/2;
		int y = (int) ((titleBar_height-h+4/scale)/2);
		Utils.setWidgetFrame(tv_title,x, y, w, h);        

		tv_title.setText(text);
		return this;
	}

	// set title with edittext
	public TitleBuilder setTitleEdittext() {
		iv_title.setVisibility(View.GONE);
		tv_title.setVisibility(View.GONE);
		// Only the edit box stays visible in the centre; callers reach its text through
		// getEt_title.
		et_title.setVisibility(View.VISIBLE);
		int w = (int) (220/scale);
		int h = (int) (33/scale);
		int x = (titlebar_width - w)/2;
		int y = (int) ((titleBar_height-h+4/scale)/2);
		Utils.setWidgetFrame(et_title,x, y, w, h);
		return this;
	}
	
	// 移除中间文字
	public TitleBuilder removeTitleText() {
		tv_title.setVisibility(View.GONE);
		return this;
	}

	// 设置中间图片
	public TitleBuilder setTitleImgRes(Context context, String filename) {
		int w = (int) (129/scale);
		int h = (int) (32/scale);
		int x = (titlebar_width - w)/2;
		int y = (int) ((titleBar_height-h+4/scale)/2);
		
		tv_title.setVisibility(View.GONE);
		iv_title.setVisibility(View.VISIBLE);
		et_title.setVisibility(View.GONE);
		// The bitmap comes from the assets folder; if the asset is missing, setImage prints the
		// error and the previous image stays.
		Utils.setImage(context, iv_title, filename);
		Utils.setWidgetFrame(iv_title,x,y,w,h);
		return this;
	}

	// 移除中间图片
	public TitleBuilder removeTitleImg() {
		iv_title.setVisibility(View.GONE);
		return this;
	}

	// 设置左边文字
	public TitleBuilder setLeftText(String text) {
		tv_left.setVisibility(TextUtils.isEmpty(text) ? View.GONE
				: View.VISIBLE);
		int h = (int) (25/scale);
		int y = (int) ((titleBar_height-h+4/scale)/2);
		// The left label sits 12/scale from the left edge and is 29/scale wide, with the same
		// vertical centring as the centre title.
		Utils.setWidgetFrame(tv_left,(int) (12/scale),y, (int) (29/scale), h);

		iv_left.setVisibility(View.GONE);		
		tv_left.setText(text);
		return this;
	}

	// 移除左边文字
	public TitleBuilder removeLeftText() {
		tv_left.setVisibility(View.GONE);		
		return this;
	}

	// 设置右边文字
	public TitleBuilder setRightText(String text) {
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(TextUtils.isEmpty(text) ? View.GONE
				: View.VISIBLE);
		int h = (int) (25/scale);
		int y = (int) ((titleBar_height-h+4/scale)/2);
		// The right slot uses the fixed design offset 311/scale rather than a value computed from
		// titlebar_width.
		Utils.setWidgetFrame(tv_right,(int) (311/scale),y, (int) (29/scale), h);
		tv_right.setText(text);
		return this;
	}

	// 移除右边文字
	public TitleBuilder removeRightText() {
		tv_right.setVisibility(View.GONE);		
		return this;
	}

	// 设置左边图片
	public TitleBuilder setLeftImgRes(Context context, String filename) {
		int h = (int) (29/scale);
		int y = (int) ((titleBar_height-h+4/scale)/2);
		tv_left.setVisibility(View.GONE);
		iv_left.setVisibility(View.VISIBLE);
		Utils.setImage(context, iv_left, filename);
		Utils.setWidgetFrame(iv_left,(int) (12/scale), y, (int) (29/scale), h);
		return this;
	}

	// 移除左边图片
	public TitleBuilder removeLeftImg() {
		iv_left.setVisibility(View.GONE);
		return this;
	}

	// 设置右边图片
	public TitleBuilder setRightImgRes(Context context, String filename) {
        int h = (int) (29/scale);
		int y = (int) ((titleBar_height-h+4/scale)/2);

		tv_right.setVisibility(View.GONE);
		iv_right.setVisibility(View.VISIBLE);
		Utils.setImage(context, iv_right, filename);
		Utils.setWidgetFrame(iv_right,(int) (311/scale),y, (int) (29/scale), h);
		return this;
	}

	// 移除右边图片
	public TitleBuilder removeRightImg() {
		iv_right.setVisibility(View.GONE);
		return this;
	}

	// 左边点击事件
	public TitleBuilder setLeftBtnOnClickListener(NoMoreClickListener listener) {
		// The button's background alpha is set to 0 so it adds no visible fill while still taking
		// clicks; it spans 94/scale from x = 2/scale, wider than the 29/scale left icon or label.
		bv_left.setOnClickListener(listener);
		bv_left.setVisibility(View.VISIBLE);
		bv_left.getBackground().setAlpha(0);
		int h = (int) (41/scale);
		int y = (int) ((titleBar_height-h+4/scale)/2);
		Utils.setWidgetFrame(bv_left,(int) (2/scale),y, (int) (94/scale), h);
		return this;
	}
	
	// 右边点击事件
	public TitleBuilder setRightBtnOnClickListener(NoMoreClickListener listener) {
		// Same as the left button, placed at x = 263/scale.
		bv_right.setOnClickListener(listener);
		bv_right.setVisibility(View.VISIBLE);
		bv_right.getBackground().setAlpha(0);
		int h = (int) (41/scale);
		int y = (int) ((titleBar_height-h+4/scale)/2);
		Utils.setWidgetFrame(bv_right,(int) (263/scale),y, (int) (94/scale),  h);
		return this;
	}
	
	/**
	 * Exposes the edit box so callers can read its input or attach listeners after
	 * setTitleEdittext.
	 */
	public EditText getEt_title() {
		return et_title;
	}
}
