/*
 * Shows the additional-functions layout under a title bar whose back button closes the screen. It
 * also holds a list of range labels, with the current selection defaulting to the first.
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatro.parenjoy.R;

public class AdditionalFunctionsActivity extends TitleBaseFragmentActivity implements View.OnClickListener{
    private LinearLayout ll_activity_range_remind;
    private LinearLayout ll_emergency;
    private LinearLayout ll_send_emergent_remind;
    private LinearLayout ll_remind_setting;
    private AlertDialog alertDialog;
    /**
     * Seven range labels, from the off option up to ten kilometres; index 0 is the off option,
     * matching the defaults below.
     */
    private static final String[] RANGES = new String[] { "关闭提示", "100米","300米", "500米", "1公里", "5公里", "10公里" };
    private String currange = "关闭提示";
    private int currangeindex = 0;
    private int currentrangeindex = 0;
    private TextView currentrange;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_additional_functions);
        initActionBar(getWindow().getDecorView(), getString(R.string.additional_functions), R.drawable.default_btn_back_style, -1, -1);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLeftButtonClick() {
        // The back button simply closes this screen.
        finish();
    }

    @Override
    public void onRight1ButtonClick() {

    }

    @Override
    public void onRight2ButtonClick() {

    }
}
