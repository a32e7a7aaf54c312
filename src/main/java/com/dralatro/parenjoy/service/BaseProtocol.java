/*
 * Serializable holder pairing a protocol name with its JSON payload text.
 */
package com.dralatro.parenjoy.service;

import java.io.Serializable;

public class BaseProtocol implements Serializable {

	private static final long serialVersionUID = 2221706722822243329L;
	public String protocol;
	public String jsonStr;

}
