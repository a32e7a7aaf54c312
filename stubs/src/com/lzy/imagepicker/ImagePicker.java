// Replacement for lzy ImagePicker's ImagePicker: the shared picking settings and the result and preview contracts.
package com.lzy.imagepicker;

public class ImagePicker {
	public static final int RESULT_CODE_ITEMS = 1004;
	public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
	public static final int RESULT_CODE_BACK = 1005;
	public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
	public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";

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
