// Stand-in for the Baidu map SDK's MyLocationData: the own position shown by the location layer.
package com.baidu.mapapi.map;

public final class MyLocationData {
	public static final class Builder {
		private final MyLocationData data = new MyLocationData();

		public Builder accuracy(float a) {
			data.accuracy = a;
			return this;
		}

		public Builder direction(float d) {
			data.direction = d;
			return this;
		}

		public Builder latitude(double lat) {
			data.latitude = lat;
			return this;
		}

		public Builder longitude(double lng) {
			data.longitude = lng;
			return this;
		}

		public MyLocationData build() {
			return data;
		}
	}

	public float accuracy, direction;
	public double latitude, longitude;
}
