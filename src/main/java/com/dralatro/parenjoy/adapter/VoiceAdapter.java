/*
 * Shows a list of voice chat messages, building each row from a VoiceBean whose fromToType decides
 * the layout, the avatar and whether an unread marker is shown. getView calls fetView to inflate a
 * new row and wire its views into a ViewHolder. It then hides a row's timestamp when it is under
 * 60 of DateUtil's units after the previous row's. Tapping a message plays it through AudioPlayAmr
 * and animates its icon, and currentHolder lets a newly started message reset the icon of the one
 * before it.
 */
package com.dralatro.parenjoy.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.VoiceBean;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.AudioPlayAmr;
import com.dralatro.parenjoy.utils.DateUtil;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.OnAudioPlayListener;
import com.dralatro.parenjoy.utils.STContext;

import java.util.ArrayList;
import java.util.List;

public class VoiceAdapter extends BaseAdapter {

	 private LayoutInflater mInflater;
	 /**
	  * A private copy, so later changes to the caller's list show up only through refresh.
	  */
	 private List<VoiceBean> list = new ArrayList<VoiceBean>();
	Context context;
	/**
	 * Holder whose animation was last started; read by every row's click handler to reset the
	 * earlier icon.
	 */
	private ViewHolder currentHolder = null;
    /**
     * Avatar URL shown for every message that is not CHAT_FROM.
     */
    private String icon;
	 public VoiceAdapter(Context context,List<VoiceBean> data,String icon){
	     	this.context=context;
	     	mInflater = LayoutInflater.from(context); 
	     	list.clear();
	     	list.addAll(data);  
	     	this.icon = icon;
	     }
	 
	/**刷新数据*/
     public void refresh(List<VoiceBean> data){
     	list.clear();
     	list.addAll(data);   
         // Rebuilds the visible rows from the new contents.
         notifyDataSetChanged();
     }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VoiceBean bean = list.get(position);
		
		// Each call inflates a fresh row and ignores convertView, so a holder belongs to exactly
		// one row view.
		ViewHolder viewHolder = new ViewHolder();		
		
		View view = fetView(viewHolder,bean);
		
		// CHAT_FROM rows show the logged-in user's icon from STContext; all other types use the
		// icon given to the constructor.
		if(TextUtils.equals(bean.fromToType, VoiceBean.FromToType.CHAT_FROM.toString())){
			ImageLoader.getInstance().displayImage(STContext.getInst().getUser().getIcon(), viewHolder.chat_usericon, AppContext.getInst().optionsRound);
		
		}else{
			ImageLoader.getInstance().displayImage(icon, viewHolder.chat_usericon, AppContext.getInst().optionsRound);
		}
		
		if (bean.time != null) {
			viewHolder.chat_sendtime.setText(bean.time);
		} else {
			viewHolder.chat_sendtime.setVisibility(View.GONE);
		}
		
		// When both times exist, the previous row's time decides visibility: an interval of 45
		// hides this timestamp, and 90 shows it. The first row, or a row with a null time on
		// either side, keeps the result of the null check above.
		if (position > 0) {
			VoiceBean msg = list.get(position - 1);
			if (msg.time != null && bean.time != null) {
				long interval = DateUtil.getSystemSeconds(msg.time, bean.time);
				
				if (interval < 60) {  //time interval < 60s no show
					viewHolder.chat_sendtime.setVisibility(View.GONE);
				} else {
					viewHolder.chat_sendtime.setVisibility(View.VISIBLE);
				}
				
			}
		}
		// Only CHAT_TO rows have a voice_isread view, since fetView sets it only in that branch.
		if(TextUtils.equals(bean.fromToType, VoiceBean.FromToType.CHAT_TO.toString())){
			if(bean.isRead && (viewHolder.voice_isread != null)){
				viewHolder.voice_isread.setVisibility(View.GONE);
			}else{
				viewHolder.voice_isread.setVisibility(View.VISIBLE);
			}
		}
 
		return view;
	}
	/**
	 * Inflates chat_voice_from for CHAT_FROM and chat_voice_to for any other type, fills the
	 * holder and attaches the playback click handler.
	 */
	public View fetView(ViewHolder viewHolder, final VoiceBean bean){
		
		View view = null;
		
		if(TextUtils.equals(bean.fromToType, VoiceBean.FromToType.CHAT_FROM.toString())){
			view = mInflater.inflate(R.layout.chat_voice_from, null); 
			viewHolder.chat_content_layout =(LinearLayout)view.findViewById(R.id.chat_content_layout);
			viewHolder.iv_voice_play = (ImageView) view.findViewById(R.id.iv_voice_play);
			viewHolder.chat_sendtime = (TextView) view.findViewById(R.id.chat_sendtime);
			viewHolder.chat_usericon = (ImageView) view.findViewById(R.id.chat_usericon);
			
		}else{
			view = mInflater.inflate(R.layout.chat_voice_to, null); 
			viewHolder.chat_content_layout =( LinearLayout)view.findViewById(R.id.chat_content_layout);
			viewHolder.iv_voice_play = (ImageView) view.findViewById(R.id.iv_voice_play);
			viewHolder.chat_sendtime = (TextView) view.findViewById(R.id.chat_sendtime);
			viewHolder.chat_usericon = (ImageView) view.findViewById(R.id.chat_usericon);
			viewHolder.voice_isread = (TextView) view.findViewById(R.id.voice_isread);
		}
		// The play icon's background must be an AnimationDrawable, or this cast fails.
		viewHolder.animation = (AnimationDrawable) viewHolder.iv_voice_play.getBackground();
		viewHolder.chat_content_layout.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				// The first tap on an unread CHAT_TO message marks it read in MyDatabase, keyed by
				// toUserId and voiceContent, and updates the bean so later getView calls hide the
				// marker.
				if(!bean.isRead &&
						TextUtils.equals(bean.fromToType, VoiceBean.FromToType.CHAT_TO.toString())){
					MyDatabase.getInst().setChatRecordIsRead(bean.toUserId, bean.voiceContent);
					viewHolder.voice_isread.setVisibility(View.GONE);
					bean.isRead = true;
				}
				// A running animation means this message is playing, so the tap acts as a toggle
				// between start and stop.
				if ( !viewHolder.animation.isRunning()){
					if (currentHolder != null) {
						currentHolder.animation.stop();
						// Frame 0 puts the icon back in its idle state.
						currentHolder.animation.selectDrawable(0);
					}
					viewHolder.animation.start();
					currentHolder = viewHolder;
					
					AudioPlayAmr.getInst().start(bean.voiceContent,new OnAudioPlayListener() {
 
						@Override
						public void onStop() {
							// The stop callback may arrive off the UI thread, so the animation is
							// reset through a Handler on the main looper.
							Handler handler =new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									viewHolder.animation.stop();
									viewHolder.animation.selectDrawable(0);
								}
							});
						}
					});
					
				} else {
					AudioPlayAmr.getInst().stop();
					viewHolder.animation.stop();
					viewHolder.animation.selectDrawable(0);
				}
			}
		});
		viewHolder.fromToType = bean.fromToType;		
		// Stores the holder on the row so it can be read back from the view.
		view.setTag(viewHolder);
		
		return view;
		
	}

	
	class ViewHolder {
		public String fromToType;
		ImageView iv_voice_play;
		TextView tv_voice_time;
		TextView chat_sendtime;
		ImageView chat_usericon;
		LinearLayout chat_content_layout;
		AnimationDrawable animation;
		TextView voice_isread;
	}

}
