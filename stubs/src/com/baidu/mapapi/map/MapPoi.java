// Stand-in for the Baidu map SDK's MapPoi: a map point of interest (the stand-in map has none).
package com.baidu.mapapi.map;

public final class MapPoi {
}
