/*
 * User id string and one TelBean, which is null until it is assigned.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.TelBean;

public class serviceTelBean {
	public String userId;
	public TelBean serviceTel;
	
}
