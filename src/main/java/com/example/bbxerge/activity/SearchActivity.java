/*
 * Search screen whose title bar holds a back button and a text field. Every edit of the field
 * reruns search on the whole text and replaces the rows of a single list adapter. search walks the
 * word list's classes in order and keeps each video whose displayed title contains the text. Back
 * presses, whether from the title button or the system, go through backAfterDownloads with the
 * same adapter.
 */
package com.example.bbxerge.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.example.bbxerge.R;
import com.example.bbxerge.base.BaseActivity;
import com.example.bbxerge.base.ReadWordslist;
import com.example.bbxerge.utils.NoMoreClickListener;
import com.example.bbxerge.utils.RecyclerAdapter;
import com.example.bbxerge.utils.TitleBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 搜索界面：按标题查找动画
 */
public class SearchActivity extends BaseActivity {
    /**
     * Shared by the list, the text watcher and onBackPressed.
     */
    private RecyclerAdapter myAdapter;
    private ReadWordslist readWordslist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        readWordslist = ReadWordslist.getInstance(this);

        // 标题栏：返回按钮和搜索框
        TitleBuilder titleBuilder = new TitleBuilder(this)
                .setTitleBgRes(R.drawable.top_b1)
                .setTitleEdittext()
                .setLeftImgRes(this, "btn_back.png")
                .setLeftBtnOnClickListener(new NoMoreClickListener() {
                    @Override
                    protected void OnMoreClick(View v) {
                        // onBackPressed is overridden below, so the title button also ends in
                        // backAfterDownloads.
                        onBackPressed();
                    }

                    @Override
                    protected void OnMoreErrorClick() {
                        System.out.println("点击过于频繁");
                    }
                });

        RecyclerView mRecyclerView = findViewById(R.id.search_recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no rows, the same state that empty text gives.
        myAdapter = new RecyclerAdapter(this, new ArrayList<String>(), true);
        mRecyclerView.setAdapter(myAdapter);

        titleBuilder.getEt_title().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is searched again on every change, and notifyDataSetChanged
                // rebinds every row.
                myAdapter.setVideo_list(search(s.toString()));
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every video whose title, as the rows show it, contains text, in the order of the online tab's
     * lists; none for empty text.
     */
    private List<String> search(String text) {
        List<String> results = new ArrayList<>();
        // Empty text yields no rows, so clearing the field clears the list rather than listing
        // every video.
        if (text.isEmpty()) {
            return results;
        }
        Map<String, String> videoNameDic = readWordslist.getVideoNameDic();
        for (String className : readWordslist.getClassArr()) {
            for (String video : readWordslist.getVideoArrByClass(className)) {
                // Underscores in stored titles become spaces before a case-sensitive contains; for
                // example, the title "xiao_ya" matches the text "o y".
                if (videoNameDic.get(video).replace("_", " ").contains(text)) {
                    results.add(video);
                }
            }
        }
        return results;
    }

    @Override
    public void onBackPressed() {
        backAfterDownloads(myAdapter);
    }
}
