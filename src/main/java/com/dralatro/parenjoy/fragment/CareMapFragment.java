/*
 * Shows a Baidu map view with two fixed heart markers under a title bar. It forwards the
 * fragment's pause, resume and destroy calls to the MapView, so the map follows the fragment
 * lifecycle. Its right text button makes the host switch back to a new list fragment.
 */
package com.dralatro.parenjoy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.activity.CarelistActivity;

public class CareMapFragment extends TitleBaseFragment {
	private View view;
	private MapView mMapView = null; // 地图View
	// 地图相关
	private BaiduMap mBaiduMap;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_map, container, false);

		initActionBar(view, "牵挂地图", R.drawable.default_btn_back_style, -1, -1,
				R.string.list_mode);	
		//初始化地图与覆盖物
		mMapView = (MapView) view.findViewById(R.id.bmapView);
	    mBaiduMap = mMapView.getMap();
	    //	定义Maker坐标点  
		
		LatLng point = new LatLng(39.963175, 116.400244);  
		// Both points are fixed latitude/longitude pairs, and each one gets its own icon below.
		LatLng llB = new LatLng(39.942821, 116.369199);  
		//构建Marker图标  
		BitmapDescriptor bitmap = BitmapDescriptorFactory  
		    .fromResource(R.drawable.heart_left);  
		BitmapDescriptor bitmap1 = BitmapDescriptorFactory  
			    .fromResource(R.drawable.heart_right);  
		//构建MarkerOption，用于在地图上添加Marker  
		OverlayOptions option = new MarkerOptions()  
		    .position(point)  
		    .icon(bitmap);
		OverlayOptions option1 = new MarkerOptions()  
		    .position(llB)  
		    .icon(bitmap1);
		//在地图上添加Marker，并显示  
		mBaiduMap.addOverlay(option);  
		// Each addOverlay call adds one marker: the left-heart icon goes to the first point and
		// the right-heart icon to the second.
		mBaiduMap.addOverlay(option1);  
		
		
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	@Override
	public void onPause() {
		super.onPause();
		// 暂停时同时暂停地图控件
		mMapView.onPause();
		

	}

	@Override
	public void onResume() {
		super.onResume();
		// 恢复时同时恢复地图控件
		mMapView.onResume();
		

	}



	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// 销毁时同时销毁地图控件
		mMapView.onDestroy();
		

	}


	@Override
	public void onLeftButtonClick() {
		getActivity().finish();

	}

	@Override
	public void onRight1ButtonClick() {
	

	}

	@Override
	public void onRight2ButtonClick() {


	}
	@Override
	public void onRight3ButtonClick() {
		((CarelistActivity) getActivity()).applyRotation(false,new CareListFragment(),0, -90);
		

	}
}
