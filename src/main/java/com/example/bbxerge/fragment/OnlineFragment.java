/*
 * Builds the online tab: the constructor inflates the layout once, loads the class list and
 * subclass names from the word-list singleton, and hooks the ViewPager so that selecting a page
 * highlights the matching indicator tab and refreshes the lists. onCreateView fills in the title
 * bar buttons and the indicator tab listeners, and returns that same prebuilt view. Every move to
 * another screen (settings, search, a subclass) first asks canTransfer, which polls every
 * RecyclerAdapter; if any refuses, a dialog offers to cancel all downloads. initSubclassView lays
 * out one grid cell per subclass, each a transparent button with an icon and a label.
 * setRecyclerAdapters must run before canTransfer, cancelAllDownload or updateLists, since
 * recyclerAdapters starts null.
 */
package com.example.bbxerge.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.bbxerge.R;
import com.example.bbxerge.activity.MainActivity;
import com.example.bbxerge.activity.SearchActivity;
import com.example.bbxerge.activity.SettingActivity;
import com.example.bbxerge.activity.SubclassActivity;
import com.example.bbxerge.base.BaseActivity;
import com.example.bbxerge.base.BaseFragment;
import com.example.bbxerge.base.ReadWordslist;
import com.example.bbxerge.utils.IndicatorBuilder;
import com.example.bbxerge.utils.NoMoreClickListener;
import com.example.bbxerge.utils.RecyclerAdapter;
import com.example.bbxerge.utils.TitleBuilder;
import com.example.bbxerge.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class OnlineFragment extends BaseFragment {
	/**
	 * Screen factor read once; every pixel size in initSubclassView is a design size divided by
	 * it.
	 */
	private final float scale = BaseActivity.getScale();

	private MainActivity mainActivity;
	/**
	 * Supplied through setRecyclerAdapters; the download guard, cancelAllDownload and updateLists
	 * all iterate this list.
	 */
	private List<RecyclerAdapter> recyclerAdapters;
	private View view;
	/**
	 * Created in onCreateView, so the pager listener's setHighlighted call needs onCreateView to
	 * have run before any page change.
	 */
	private IndicatorBuilder indicatorBuilder;
	private ViewPager viewPager;
	private ReadWordslist readWordslist;
	private List<String> classArr;
	private Map<String, String> subclassNameDic;

	public OnlineFragment(MainActivity context) {
		mainActivity = context;

		readWordslist = ReadWordslist.getInstance(mainActivity);
		classArr = readWordslist.getClassArr();
		subclassNameDic = readWordslist.getSubclassNameDic();

		// Inflated with no parent here, so the fragment keeps one view and onCreateView hands back
		// the same instance each time.
		view = View.inflate(mainActivity, R.layout.fragment, null);

		viewPager = view.findViewById(R.id.viewpage);
		// 设置ViewPager的滑动事件
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 重写onPageSelected()方法
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step with swipes, then refreshes every adapter for
				// the newly shown page.
				indicatorBuilder.setHighlighted(position);
				updateLists();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		//自定义标题
		new TitleBuilder(view)
				.setTitleBgRes(R.drawable.top_b1)
				.setTitleImgRes(mainActivity, "title.png")
				.setLeftText("设置")
				.setRightImgRes(mainActivity, "btn_search.png")
				.setLeftBtnOnClickListener(new NoMoreClickListener() {
					@Override
					protected void OnMoreClick(View v) {
						// Leaving while a download runs is blocked; the dialog decides whether to
						// cancel, and the user must tap again to navigate.
						if (!canTransfer()) {
							showDialog();
							return;
						}
						intent2Activity(SettingActivity.class);
					}

					@Override
					protected void OnMoreErrorClick() {
						// The rejected-click callback only logs here.
						System.out.println("点击过于频繁");
					}
				})
				.setRightBtnOnClickListener(new NoMoreClickListener() {
					@Override
					protected void OnMoreClick(View v) {
						if (!canTransfer()) {
							showDialog();
							return;
						}
						intent2Activity(SearchActivity.class);
					}

					@Override
					protected void OnMoreErrorClick() {
						System.out.println("点击过于频繁");
					}
				});
		//自定义导航栏
		indicatorBuilder = new IndicatorBuilder(view);
		// One listener per tab, three in all; setBtnOnClickedListener reads this list for each
		// entry of classArr, so the class list may hold at most three entries.
		ArrayList<NoMoreClickListener> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            final int position = i;
            list.add(new NoMoreClickListener() {
                @Override
                protected void OnMoreClick(View v) {
                    // Highlight and refresh happen right away; when the page actually changes,
                    // setCurrentItem also fires onPageSelected, which runs both again.
                    indicatorBuilder.setHighlighted(position);
                    updateLists();
                    //伴随动画过程中 会触发 VIewPager 的 onPageScrolled
                    viewPager.setCurrentItem(position);
                }

                @Override
                protected void OnMoreErrorClick() {
                    System.out.println("点击过于频繁");
                }
            });
        }
		// The first tab starts highlighted to match the pager's initial page.
		indicatorBuilder
                .setHighlighted(0)
                .setBtnOnClickedListener(list);
		return view;
	}

	/**
	 * Returns false at the first adapter that refuses; an empty adapter list returns true.
	 */
	public boolean canTransfer() {
		for (RecyclerAdapter r : recyclerAdapters) {
			if (!r.canTransfer()) {
				return false;
			}
		}
		return true;
	}

	public void cancelAllDownload() {
		for (RecyclerAdapter r : recyclerAdapters) {
			r.cancelAllDownload();
		}
	}

	/**
	 * The negative button only closes the dialog. The positive button cancels every download but
	 * does not navigate, so the pending move is not performed.
	 */
	public void showDialog() {
		new AlertDialog.Builder(mainActivity)
				.setTitle("")
				.setMessage("有动画正在下载，离开当前页面将取消下载，是否继续？")
				.setNegativeButton("留在当前页面", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("取消下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelAllDownload();
						dialog.dismiss();
					}
				})
				.show();
	}

	@Override
	public void updateLists() {
		// Runs the base refresh first, then tells each adapter its data changed so every page
		// redraws.
		super.updateLists();
		System.out.println("online update list");
		for (RecyclerAdapter r : recyclerAdapters) {
			r.notifyDataSetChanged();
		}
	}

	/**
	 * Fills pagelayout with a four-column grid for the subclasses of className and sizes
	 * scrollview to show about one and a half rows. With fewer than two subclasses the page
	 * collapses to zero height and no views are added.
	 */
	public void initSubclassView(ScrollView scrollview, final RelativeLayout pagelayout, final String className) {
		List<String> tmpArr = readWordslist.getSubclassArr(className);

		int wordNum = tmpArr.size();
		if (wordNum <= 1) { // 当前分类不足两个子类
			//直接把高度设为0，显示空白
			ViewGroup.LayoutParams layoutParams = pagelayout.getLayoutParams();
			layoutParams.height = 0;
			pagelayout.setLayoutParams(layoutParams);
			return;
		}

		//一行四个单词
		int colNum = 4;
		// Ceiling division into rows of four: 4 subclasses give 3/4+1 = 1 row, 5 give 4/4+1 = 2, 8
		// give 7/4+1 = 2.
		int rowNum = (wordNum - 1) / colNum + 1;

		//计算界面
		int left_space = (int) (8 / scale);//每个 button 左边界（相对上一个 button）
		int top_space = (int) (2 / scale);//每个 button 上边界（相对上一个 button）
		int pingbanwidth = (int) (80 / scale);//button宽度
		int pingbanheight = (int) (74 / scale);//button高度
		int pingbanwidthspace = (int) (8 / scale);//button 横向间距
		int pingbanheightspace = (int) (2 / scale);//button纵向间距

		int left_space_img = (int) (34 / scale);//相对于主窗口的 左边界
		int top_space_img = (int) (12 / scale);//相对于主窗口的 上边界
		int imgwidth = (int) (34 / scale);//图片宽度
		int imgheight = (int) (35 / scale);//图片高度
		int imgwidthspace = (int) (51 / scale);//图片横向间距
		int imgheightspace = (int) (44 / scale);//图片纵向间距

		int left_space_label = (int) (14 / scale);//相对于主窗口的 左边界
		int top_space_label = (int) (50 / scale);//相对于主窗口的 上边界
		int labelwidth = (int) (75 / scale);//文字宽度
		int labelheight = (int) (20 / scale);//文字高度
		int labelwidthspace = (int) (11 / scale);//文字横向间距
		int labelheightspace = (int) (59 / scale);//文字纵向间距


		// Height of one grid row; the loop's row pitch pingbanheight + pingbanheightspace comes
		// from the same 74 and 2, so it equals this value.
		int btn_height = top_space + pingbanheight;
		//限制设置 scrollview 的高度
		ViewGroup.LayoutParams scrollLayoutParams = scrollview.getLayoutParams();
		// With more than one row, the viewport shows one and a half rows so the next row peeks
		// out; a row height of 76 gives 114.
		if (rowNum > 1) {
			//留一点露头的
			scrollLayoutParams.height = (int) (btn_height * 1.5);
		} else {
			scrollLayoutParams.height = btn_height;
		}

		scrollview.setLayoutParams(scrollLayoutParams);
		//设置 pagelayout 的高度
		ViewGroup.LayoutParams pageLayoutParams = pagelayout.getLayoutParams();
		// The inner page is as tall as all rows, so the scrollview can reach the last row.
		pageLayoutParams.height = btn_height * rowNum;
		pagelayout.setLayoutParams(pageLayoutParams);

		//创建并设置单词
		for (int idx = 0; idx < wordNum; idx++) {
			// Row-major placement: index 5 lands in row 1, column 1.
			int rowIdx = idx / colNum;
			int colIdx = idx % colNum;
			final String subclassName = tmpArr.get(idx);

			//创建平板
			Button btn = new Button(mainActivity);
			pagelayout.addView(btn);
			// The button itself is invisible; the icon and label added after it are drawn on top
			// and give the cell its look.
			btn.getBackground().setAlpha(0);//0~255 透明度值
			// At scale 1 column 2 starts at (80 + 8) * 2 + 8 = 184 px.
			int left_space_cur = (pingbanwidth + pingbanwidthspace) * colIdx + left_space;
			int top_space_cur = (pingbanheight + pingbanheightspace) * rowIdx + top_space;
			Utils.setWidgetFrame(btn, left_space_cur, top_space_cur, pingbanwidth, pingbanheight);

			//添加平板监听事件，点击时进入subclass
			btn.setOnClickListener(new NoMoreClickListener() {
				// Each button captures its own subclassName, so a tap opens that subclass.
				@Override
				protected void OnMoreClick(View v) {
					subclass_btn_clickAction(subclassName);
				}

				@Override
				protected void OnMoreErrorClick() {

				}
			});

			//创建图像
			ImageView img = new ImageView(mainActivity);
			pagelayout.addView(img);
			// The icon file name is built from the subclass name.
			String imgStr = subclassName + "_round_topic_app.png";
			// Icon and label use their own offsets and pitches; at scale 1 the column 1 icon sits
			// at 85 + 34 = 119 px, inside the button span 96 to 176.
			Utils.setWidgetFrame(img, (imgwidth + imgwidthspace) * colIdx + left_space_img, (imgheight + imgheightspace) * rowIdx + top_space_img, imgwidth, imgheight);
			Utils.setImage(mainActivity, img, imgStr);
			img.setScaleType(ImageView.ScaleType.FIT_XY);


			//创建标签
			TextView label = new TextView(mainActivity);
			pagelayout.addView(label);
			// The display name comes from subclassNameDic; a missing key yields null text.
			label.setText(subclassNameDic.get(subclassName));
			label.setTextSize(15);
			label.setSingleLine();//单行显示
			label.setGravity(Gravity.CENTER);
			label.setTextColor(Color.BLACK);
			Utils.setWidgetFrame(label, (labelwidth + labelwidthspace) * colIdx + left_space_label, (labelheight + labelheightspace) * rowIdx + top_space_label, labelwidth, labelheight);
		}

	}

	/**
	 * Applies the same download guard, then starts SubclassActivity with the chosen name in a
	 * Bundle under the key "subclassName".
	 */
	private void subclass_btn_clickAction(String btnName) {
		if (!canTransfer()) {
			showDialog();
			return;
		}
		System.out.println("btn name is " + btnName);
		//向subclass传值，并开启界面跳转
		Intent tmpIntent = new Intent(mainActivity, SubclassActivity.class);//创建意图
		//创建传值的 Bundle
		Bundle tmpbundle = new Bundle();
		tmpbundle.putString("subclassName", btnName);//把 subclassName 添加到 Bundle 中
		tmpIntent.putExtras(tmpbundle);//把 Bundle 添加到 intent 中
		startActivity(tmpIntent);
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public List<String> getClassArr() {
		return classArr;
	}

	/**
	 * Must be called before the first guard or refresh, because those loops read this list.
	 */
	public void setRecyclerAdapters(List<RecyclerAdapter> r) {
		recyclerAdapters = r;
	}
}
