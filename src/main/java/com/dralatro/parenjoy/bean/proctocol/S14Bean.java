/*
 * Six public string fields pairing one user with another party by id, phone, name and icon.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class S14Bean {
	public String userId;//== userID（userID：好友id）
	public String userPhone;
	public String toUserId;//手表id ==	deviceID（手表id）
	public String toUserPhone;
	public String userIcon;
	public String userName;
}
