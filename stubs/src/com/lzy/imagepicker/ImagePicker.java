// Replacement for lzy ImagePicker's ImagePicker: the shared picking settings and the result contract.
package com.lzy.imagepicker;

public class ImagePicker {
	public static final int RESULT_CODE_ITEMS = 1004;
	public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

	private static final ImagePicker INSTANCE = new ImagePicker();
	private int selectLimit = 9;

	public static ImagePicker getInstance() {
		return INSTANCE;
	}

	public void setSelectLimit(int limit) {
		selectLimit = limit;
	}

	public int getSelectLimit() {
		return selectLimit;
	}
}
