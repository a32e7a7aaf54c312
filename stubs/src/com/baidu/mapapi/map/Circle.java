// Stand-in for the Baidu map SDK's Circle overlay.
package com.baidu.mapapi.map;

public final class Circle extends Overlay {
}
