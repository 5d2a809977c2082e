/*
 * Shows a vertical, divider-separated list of the video entries for the subclass named by the
 * "subclassName" intent extra. The list and the title text both come from the shared ReadWordslist
 * instance. The title-bar back button and the system back key both go through onBackPressed, which
 * hands the adapter to backAfterDownloads.
 */
package com.example.bbxerge.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.bbxerge.R;
import com.example.bbxerge.base.BaseActivity;
import com.example.bbxerge.base.ReadWordslist;
import com.example.bbxerge.utils.NoMoreClickListener;
import com.example.bbxerge.utils.RecyclerAdapter;
import com.example.bbxerge.utils.TitleBuilder;

import java.util.List;
import java.util.Map;

/*
 * 二级目录界面
 */
public class SubclassActivity extends BaseActivity {
    private RecyclerAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate never receives saved state, so the screen is always built fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_subclass);

        Bundle bundle = getIntent().getExtras();
        // The activity must be started with extras that contain "subclassName", because
        // getExtras() is read without a null check.
        String subclassName = bundle.getString("subclassName");

        ReadWordslist readWordslist = ReadWordslist.getInstance(this);
        List<String> videoArr = readWordslist.getVideoArr(subclassName);
        // The raw subclass key selects the list entries, while this map turns that key into the
        // text shown in the title bar. Map.get returns null for a key that is not in it.
        Map<String,String> subclassNameDic = readWordslist.getSubclassNameDic();
        // 标题栏
        new TitleBuilder(this)
                .setTitleBgRes(R.drawable.top_b1)
                .setTitleText(subclassNameDic.get(subclassName))
                .setLeftImgRes(this, "btn_back.png")
                .setLeftBtnOnClickListener(new NoMoreClickListener(){
                    @Override
                    protected void OnMoreClick(View v) {
                        System.out.println("left btn clicked");
                        backBtnAction();
                    }
                    @Override
                    protected void OnMoreErrorClick() {
                        System.out.println("点击过于频繁");
                    }
                })
                .setRightBtnOnClickListener(new NoMoreClickListener() {
                    @Override
                    protected void OnMoreClick(View v) {
                        System.out.println("right btn clicked");
                    }
                    @Override
                    protected void OnMoreErrorClick() {
                        System.out.println("点击过于频繁");
                    }
                });
        // RecyclerView
        RecyclerView mRecyclerView = findViewById(R.id.subclass_recyclerView);
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration
                (this,DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is kept in a field so that onBackPressed can pass it to backAfterDownloads.
        myAdapter = new RecyclerAdapter(this,videoArr,true);
        mRecyclerView.setAdapter(myAdapter);
    }

    private void backBtnAction()  {
        // Routes through the override below, so the title-bar button and the system back key leave
        // the screen in the same way.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here, so whether and when the screen closes depends on
        // backAfterDownloads.
        backAfterDownloads(myAdapter);
    }
}
