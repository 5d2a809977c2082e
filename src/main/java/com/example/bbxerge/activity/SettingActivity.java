/*
 * Lets the user pick between a parent mode and a baby mode, and stores the choice under
 * "operaterModel" in the "userInfo" preferences. On creation it builds the title bar and sizes the
 * mode views from the screen width and scale. It then checks the radio button that matches the
 * saved mode, and only after that attaches the change listener. Choosing parent mode opens a
 * dialog that asks the user to type a random number, and only a matching entry keeps parent mode.
 * A wrong entry or Cancel falls back to baby mode.
 */
package com.example.bbxerge.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.bbxerge.R;
import com.example.bbxerge.base.BaseActivity;
import com.example.bbxerge.constants.OperaterModel;
import com.example.bbxerge.utils.NoMoreClickListener;
import com.example.bbxerge.utils.SharedPreferencesHelper;
import com.example.bbxerge.utils.TitleBuilder;
import com.example.bbxerge.utils.Utils;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {
    private SharedPreferencesHelper sharedPreferencesHelper;
    private RadioButton rb_parent;
    private RadioButton rb_baby;
    /**
     * Read once when the instance is created, and used by every frame calculation in onCreate.
     */
    private int screenWidth = BaseActivity.getScreenWidth();
    private float scale = BaseActivity.getScale();
    private Context context;
    /**
     * Replaced with a new builder each time parent mode is chosen, so every dialog gets its own
     * EditText and number.
     */
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "userInfo");
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // 标题栏
        new TitleBuilder(this)
                .setTitleBgRes(R.drawable.top_b1)
                .setTitleText("设置")
                .setLeftImgRes(this, "btn_back.png")
                .setLeftBtnOnClickListener(new NoMoreClickListener(){
                    @Override
                    protected void OnMoreClick(View v) {
                        System.out.println("left btn clicked");
                        // Goes straight to the framework's back handling through backBtnAction.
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
        TextView setModelDisplay = findViewById(R.id.setmodel_display);
        TextView modelTextView = findViewById(R.id.setmodel_textview);
        RadioGroup rg_tab = findViewById(R.id.rg_tab);
        TextView parent_discription = findViewById(R.id.parent_discription);
        TextView children_discription = findViewById(R.id.children_discription);
        rb_parent = findViewById(R.id.rb_parent);
        rb_baby = findViewById(R.id.rb_baby);

        // 调整控件尺寸和位置
        ViewGroup.LayoutParams layoutParams = setModelDisplay.getLayoutParams();
        // Fixed heights are divided by scale, so with a scale of 2.0 this becomes 25 pixels.
        layoutParams.height = (int)(50/scale);
        setModelDisplay.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = modelTextView.getLayoutParams();
        layoutParams1.height = (int)(50/scale);
        modelTextView.setLayoutParams(layoutParams1);

        Utils.setWidgetFrame(rg_tab,0,(int)(50/scale),screenWidth,(int)(300/scale));
        // Offsets and widths are fractions of the screen width, so a width of 1080 gives an x of
        // 108 and a width of 864.
        Utils.setWidgetFrame(parent_discription,(int)(screenWidth*0.1),(int)(100/scale),(int)(screenWidth*0.8),(int)(100/scale));
        Utils.setWidgetFrame(children_discription,(int)(screenWidth*0.1),(int)(250/scale),(int)(screenWidth*0.8),(int)(150/scale));

        // 取保存的模式
        int operaterModel = (int)sharedPreferencesHelper.getSharedPreference("operaterModel",OperaterModel.ParentModel);
        // The saved mode is applied before the listener is attached at the next step, so restoring
        // it never opens the confirmation dialog.
        if (operaterModel == OperaterModel.ParentModel){
            rb_parent.setChecked(true);
        }else {
            rb_baby.setChecked(true);
        }
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkId = group.getCheckedRadioButtonId();
                switch (checkId){
                    case R.id.rb_parent:
                        // 弹出对话框
                        final EditText inputEdit = new EditText(context);
                        // Math.random() is in [0, 1), so the number is in 0..999. For example,
                        // 0.4237 becomes 423.
                        final int inputNum = (int)(Math.random() * 1000);
                        builder = new AlertDialog.Builder(context);
                        builder.setTitle(String.format("请输入数字%d确认家长身份", inputNum)).setView(inputEdit)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @SuppressLint("DefaultLocale")
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The text must equal the plain decimal form exactly. With
                                        // 423, input "423" passes, while "0423" or " 423" fails.
                                        if (!String.valueOf(inputEdit.getText()).equals(String.format("%d",inputNum))){ // 如果输入的不对,选中宝宝模式
                                            // Checking rb_baby here fires the change listener
                                            // again, which takes the rb_baby branch and also
                                            // stores BabyModel.
                                            rb_baby.setChecked(true);
                                            sharedPreferencesHelper.put("operaterModel", OperaterModel.BabyModel);
                                        }else {     // 如果输入的对,选中家长模式
                                            // rb_parent is already checked at this point, so this
                                            // call causes no change event and no second dialog.
                                            rb_parent.setChecked(true);
                                            sharedPreferencesHelper.put("operaterModel", OperaterModel.ParentModel);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 如果取消,选中宝宝模式
                                        rb_baby.setChecked(true);
                                        sharedPreferencesHelper.put("operaterModel", OperaterModel.BabyModel); // 保存宝宝模式
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                        break;
                    // Switching to baby mode needs no confirmation.
                    case R.id.rb_baby:
                        rb_baby.setChecked(true);
                        sharedPreferencesHelper.put("operaterModel", OperaterModel.BabyModel);
                        break;
                }
            }
        });
    }

    /**
     * Calls the superclass back handling directly rather than this class's onBackPressed override.
     */
    private void backBtnAction()  {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
