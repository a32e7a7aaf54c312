/*
 * Shows a renewal order built from the "outTradeNo", "year" and "money" extras. The pay button
 * passes the order number and amount to PayStandIn.pay. Only a true result finishes with
 * RESULT_OK; false keeps the screen open and shows the failure in tv_pay_result and a toast.
 */
package com.dralatro.parenjoy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.pay.PayStandIn;
import com.dralatro.parenjoy.utils.AppContext;

/**
 * 续费支付：显示订单号、年限、金额；支付成功才 RESULT_OK，设备信息随之重新查询
 */
public class PayforActivity extends TitleBaseFragmentActivity {

	/**
	 * Kept as fields because the click listener reads them after onCreate has returned.
	 */
	private String outTradeNo;
	private String money;
	private TextView tv_pay_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payfor);
		initActionBar(getWindow().getDecorView(), "续费",
				R.drawable.default_btn_back_style, -1, -1);
		outTradeNo = getIntent().getStringExtra("outTradeNo");
		money = getIntent().getStringExtra("money");
		((TextView) findViewById(R.id.tv_out_trade_no)).setText(outTradeNo);
		((TextView) findViewById(R.id.tv_year)).setText(getIntent().getStringExtra("year") + "年");
		((TextView) findViewById(R.id.tv_money)).setText(money + "元");
		// Starts empty in the layout and is written only when payment does not succeed.
		tv_pay_result = (TextView) findViewById(R.id.tv_pay_result);
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on the click thread, and the screen closes only after this call has
				// returned true.
				if (PayStandIn.pay(outTradeNo, money)) {
					setResult(RESULT_OK);
					finish();
				} else {
					tv_pay_result.setText("支付未成功");
					AppContext.getInst().showToast("支付未成功");
				}
			}
		});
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
