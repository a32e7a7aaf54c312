// Replacement for lzy ImagePicker's ImageItem: one picked image (file path, name, size in bytes).
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String path;
	public String name;
	public long size;
}
