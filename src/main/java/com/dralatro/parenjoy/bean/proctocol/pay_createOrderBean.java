package com.dralatro.parenjoy.bean.proctocol;

public class pay_createOrderBean {
	public int code;
	public String deviceId;// 模块id
	public String setMealId;// 套餐id
	/**
	 * For Alipay, result carries the order parameters as key=value pairs joined with ampersands,
	 * including out_trade_no and total_amount.
	 */
	public String result;//platform:Alipay=ali pay   result = out_trade_no=订单号。&total_amount=价格&call_back_uri=alipay.trade.app.pay
	/**
	 * For WeChat Pay, result holds the prepay id, which still needs a server-side sign parameter
	 * before the client can use it.
	 */
	public String orderNum;//wechat pay   result =prepayid表示预支付订单，需要在服务器签名才能使用----参数sign一般由开发者服务器配置和返回
}
