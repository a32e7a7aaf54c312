/*
 * Shows one person's details taken from string extras of the launching intent. onCreate finds each
 * view, reads the extras, and writes them into the views once, with the icon loaded by the image
 * loader. Nothing is fetched or refreshed later, so the caller must supply every extra.
 */
package com.dralatro.parenjoy.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.utils.AppContext;

public class PersonMessageActivity extends TitleBaseFragmentActivity{
    private String missingId;
    private String missingName;
    private String missingSex;
    private String missingBirth;
    private String missingDate;
    private String missingPlace;
    private String personIcon;
    private String personFeature;
    private ImageView iv_person;
    private TextView tv_person_name,tv_person_sex,tv_person_birth,tv_person_time,tv_adress,tv_person_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_message);
        initActionBar(getWindow().getDecorView(), "消息", R.drawable.default_btn_back_style, -1, -1);
        iv_person = (ImageView) findViewById(R.id.iv_person);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
        tv_person_sex = (TextView) findViewById(R.id.tv_person_sex);
        tv_person_birth = (TextView) findViewById(R.id.tv_person_birth);
        tv_person_time = (TextView) findViewById(R.id.tv_person_time);
        tv_adress = (TextView) findViewById(R.id.tv_adress);
        tv_person_text = (TextView) findViewById(R.id.tv_person_text);
        // The extra keys must match the ones the launching screen puts. A missing key yields null,
        // and the matching TextView then shows no text.
        missingName = getIntent().getStringExtra("missingName");
        missingId = getIntent().getStringExtra("missingId");
        missingSex = getIntent().getStringExtra("missingSex");
        personIcon = getIntent().getStringExtra("personIcon");
        personFeature = getIntent().getStringExtra("personFeature");
        missingBirth = getIntent().getStringExtra("missingBirth");
        missingPlace = getIntent().getStringExtra("missingPlace");
        missingDate = getIntent().getStringExtra("missingDate");
        // displayImage loads the icon URL into iv_person with the shared round display options
        // kept on AppContext.
        ImageLoader.getInstance().displayImage(personIcon, iv_person, AppContext.getInst().optionsRound);
        tv_person_name.setText(missingName);
        tv_person_text.setText(personFeature);
        tv_person_birth.setText(missingBirth);
        tv_person_time.setText(missingDate);
        tv_adress.setText(missingPlace);
        // Only the exact string "1" shows 男; any other value, including an empty string, shows 女.
        if(missingSex.equals("1")){
            tv_person_sex.setText("男");
        }else {
            tv_person_sex.setText("女");
        }

    }
    /**
     * The back button only closes this page; the two right-button callbacks do nothing here.
     */
    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRight1ButtonClick() {

    }

    @Override
    public void onRight2ButtonClick() {

    }
}
