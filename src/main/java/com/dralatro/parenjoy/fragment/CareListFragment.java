/*
 * Shows cared-for entries in a ListView backed by a fixed in-memory list, under a title bar from
 * TitleBaseFragment. Tapping the trailing entry, whose type flag is set, opens the scan-binding
 * screen; any other entry is handed to the device-settings screen. The right text button makes the
 * hosting CarelistActivity switch to the map fragment.
 */
package com.dralatro.parenjoy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.activity.BindCareScanActivity;
import com.dralatro.parenjoy.activity.CarelistActivity;
import com.dralatro.parenjoy.activity.DeviceSettingActivity;
import com.dralatro.parenjoy.adapter.CareListAdapter;
import com.dralatro.parenjoy.bean.CareBean;

import java.util.ArrayList;

public class CareListFragment extends TitleBaseFragment {
	private View view;
	private ListView lv_care;
	private CareListAdapter adapter;
	private ArrayList<CareBean> list = new ArrayList<CareBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_carelist, container, false);

		// Passing -1 for both right image buttons hides them, because init shows only ids above
		// zero; the string id makes the third right button visible with that text.
		initActionBar(view, "牵挂列表", R.drawable.default_btn_back_style, -1, -1,
				R.string.map_mode);	
		// The list is filled before the adapter is built, so the first layout already shows all
		// four rows.
		init();
		lv_care=(ListView)view.findViewById(R.id.lv_care);
		adapter = new CareListAdapter(getActivity(), list);
		lv_care.setAdapter(adapter);
		lv_care.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CareBean  bean = (CareBean) parent.getItemAtPosition(position);
				if(bean.isType()){
					Intent intent = new  Intent();
					intent.setClass(getActivity(), BindCareScanActivity.class);					
					getActivity().startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(), DeviceSettingActivity.class);
					Bundle bundle = new Bundle();
					// The bean travels as a Serializable extra under the key "careperson".
					bundle.putSerializable("careperson", bean);
					intent.putExtras(bundle);
		            getActivity().startActivity(intent);
		            }
				
		
				
			}
		});
		
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

   private void init(){
	   CareBean bean = new CareBean();
	   bean.setCareName("爸爸");
	   bean.setCareType("0");
	   list.add(bean);
	   CareBean bean1 = new CareBean();
	   bean1.setCareName("老婆");
	   bean1.setCareType("1");
	   list.add(bean1);
	   CareBean bean2 = new CareBean();
	   bean2.setCareName("宝贝");
	   bean2.setCareType("0");
	   list.add(bean2);
	   CareBean bean3 = new CareBean();
	   // This last entry has only the type flag set and is the row that opens the scan screen
	   // instead of settings.
	   bean3.setType(true);
	   list.add(bean3);
	 
	   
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
		((CarelistActivity) getActivity()).applyRotation(true,new CareMapFragment(),0, 90);

	}
	
	
	

}
