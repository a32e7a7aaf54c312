/*
 * Offers two ways to bind a device: scanning with CaptureActivity, or entering the number by hand
 * in BindCareKeyActivity. It listens for BindDeviceEvent while alive and closes itself when a bind
 * reports success.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.BindDeviceEvent;

import de.greenrobot.event.EventBus;

public class BindCareScanActivity extends TitleBaseFragmentActivity implements View.OnClickListener {
    private TextView ll_instruction;
    private ImageView ll_scanImage;
    private Button ll_scan;
    private TextView manually_add;

    /**
     * Closes any progress dialog for every reply; only code 1 finishes this screen.
     */
    public void onEventMainThread (BindDeviceEvent evnet) {
        closeRoundProcessDialog();
      if (evnet.code == 1) {
          finish();
      }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register in onCreate, so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bindcare_scan);
        EventBus.getDefault().register(this);
        initActionBar(getWindow().getDecorView(), "绑定牵挂", R.drawable.default_btn_back_style, -1, -1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        ll_instruction = (TextView) findViewById(R.id.ll_instruction);
        ll_scanImage = (ImageView) findViewById(R.id.ll_scanImage);
        ll_scan = (Button) findViewById(R.id.ll_scan);
        manually_add = (TextView) findViewById(R.id.tv_manually_add);

        // The scan button is set to half the screen width, as on the manual bind screen.
        ll_scan.getLayoutParams().width = mScreenWidth / 2;
        ll_scan.setOnClickListener(this);
        manually_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_scan:
                intent = new Intent();
                intent.setClass(this, CaptureActivity.class);
                // With CLEAR_TOP, any activities above an existing CaptureActivity in the task are
                // closed before it is shown, instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.tv_manually_add:
                intent = new Intent();
                intent.setClass(this, BindCareKeyActivity.class);
                startActivity(intent);
                break;
        }
    }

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
