/*
 * Backs a list of message entries with two row kinds, a friend-request row and a person-message
 * row, chosen by comparing each entry's type with the ADD_USER flag. Each entry carries only a
 * messageId, and getView looks up the full record in MyDatabase on every bind, so a row shows the
 * database as it is at draw time. The friend-request row's agree button publishes a C12 message
 * over MQTT, marks the request accepted in the database, then reloads the whole list through
 * refresh. fetView inflates the matching layout and fills only that kind's holder fields.
 */
package com.dralatro.parenjoy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.MessageMainBean;
import com.dralatro.parenjoy.bean.MessageUserBean;
import com.dralatro.parenjoy.bean.PersonMessageBean;
import com.dralatro.parenjoy.bean.proctocol.C12Bean;
import com.dralatro.parenjoy.enume.MessageSystemFlag;
import com.dralatro.parenjoy.mqtt.MqttSender;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;

import java.util.ArrayList;
import java.util.List;

public class MessageMainAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater mInflater;
    /**
     * Private copy of the caller's list. The constructor and refresh replace its contents, so
     * later changes to the caller's list do not show until refresh is called.
     */
    private List<MessageMainBean> list = new ArrayList<>();

    public MessageMainAdapter(Context context, List<MessageMainBean> list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list.clear();
        this.list.addAll(list);
    }

    public void refresh(List<MessageMainBean> list) {
        this.list.clear();
        this.list.addAll(list);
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
        // The id is just the position, so ids do not follow an entry across a refresh.
        return position;
    }

    // Two row layouts: friend requests and person messages must not share recycled views
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is for friend-request entries and type 1 for every other type. This must match
        // the branch in getView and fetView so that a recycled view always carries the holder
        // fields the bind needs.
        return TextUtils.equals(list.get(position).type, MessageSystemFlag.ADD_USER.getFlag()) ? 0 : 1;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final MessageMainBean bean = list.get(position);

        // A view is inflated only when there is nothing to recycle. Because of the view-type
        // split, a recycled convertView comes from a row of the same kind, so its tag holds the
        // matching fields.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = fetView(viewHolder, bean);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (TextUtils.equals(bean.type, MessageSystemFlag.ADD_USER.getFlag())) {
            // Read fresh on each bind by messageId. mub is final, so the click listener below sees
            // the state captured at bind time.
            final MessageUserBean mub = MyDatabase.getInst().getMessageUser(bean.messageId);
            ImageLoader.getInstance().displayImage(mub.userIcon, viewHolder.iv_icon, AppContext.getInst().optionsRound);
            viewHolder.tv_name.setText(mub.userName);
            viewHolder.tv_content.setText(mub.userName + "添加您为好友！！");

            // State "1" shows the button as already accepted, with a white background and grey
            // text. Any other state shows the agree label with the bordered style and white text.
            if (TextUtils.equals(mub.state, "1")) {
                viewHolder.btn_agree.setText("已接受");
                viewHolder.btn_agree.setBackgroundResource(R.color.white);
                viewHolder.btn_agree.setTextColor(context.getResources().getColor(R.color.grey));
            } else {
                viewHolder.btn_agree.setText(context.getString(R.string.agree));
                viewHolder.btn_agree.setBackgroundResource(R.drawable.button_border);
                viewHolder.btn_agree.setTextColor(context.getResources().getColor(R.color.white));
            }
            // A new listener is set on every bind, replacing any listener an earlier row left on a
            // recycled button.
            viewHolder.btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only state "0" sends. A click on an accepted row, or on any other state
                    // value, does nothing.
                    if (TextUtils.equals(mub.state, "0")) {
                        C12Bean msg = new C12Bean();
                        msg.userId = STContext.getInst().getUser().getUserId();
                        msg.userPhone = STContext.getInst().getUser().getUserPhone();
                        msg.toUserId = mub.userId;
                        msg.toUserPhone = mub.userPhone;

                        // The payload is "$C12" followed directly by the JSON of the sender's and
                        // target's ids and phones, turned into bytes with the platform default
                        // charset.
                        String str = "$C12" + JSON.toJSONString(msg);
                        MqttSender.getInst().start(str.getBytes());

                        // The database is updated before refresh so the reloaded list draws this
                        // row as accepted. The in-memory mub keeps its old state, but the rebind
                        // reads a new record.
                        MyDatabase.getInst().updateMessageUserState(mub.id, "1");
                        refresh(MyDatabase.getInst().getMessageMain());
                    }
                }
            });
        } else {
            PersonMessageBean pmb = MyDatabase.getInst().getPersonMessage(bean.messageId);
            ImageLoader.getInstance().displayImage(pmb.personIcon, viewHolder.iv_item_person_icon, AppContext.getInst().optionsRound);
            viewHolder.tv_item_person_name.setText(pmb.missingName);
            viewHolder.tv_person_birth.setText(pmb.missingBirth);
            viewHolder.tv_item_person_time.setText(pmb.missingDate);
            viewHolder.tv_item_person_adress.setText(pmb.missingPlace);
            viewHolder.tv_item_person_tedian.setText(pmb.personFeature);
            // Sex "1" shows the male label and any other value the female label. The call is
            // equals on the field itself, so missingSex must be non-null here.
            if (pmb.missingSex.equals("1")) {
                viewHolder.tv_item_person_sex.setText("男");
            } else {
                viewHolder.tv_item_person_sex.setText("女");
            }
        }

        return convertView;
    }

    /**
     * Holds views for both layouts, but only the group that fetView filled for the row's kind is
     * set.
     */
    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name, tv_content;
        Button btn_agree;

        ImageView iv_item_person_icon;
        TextView tv_item_person_name, tv_item_person_sex, tv_person_birth;
        TextView tv_item_person_time, tv_item_person_adress, tv_item_person_tedian;
    }

    public View fetView(ViewHolder viewHolder, MessageMainBean bean) {
        View view;

        if (TextUtils.equals(bean.type, MessageSystemFlag.ADD_USER.getFlag())) {
            view = mInflater.inflate(R.layout.listview_message_user, null);
            viewHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            viewHolder.btn_agree = (Button) view.findViewById(R.id.btn_agree);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        } else {
            view = mInflater.inflate(R.layout.listview_person_message, null);
            viewHolder.iv_item_person_icon = (ImageView) view.findViewById(R.id.iv_item_person_icon);
            viewHolder.tv_item_person_name = (TextView) view.findViewById(R.id.tv_item_person_name);
            viewHolder.tv_item_person_sex = (TextView) view.findViewById(R.id.tv_item_person_sex);
            viewHolder.tv_person_birth = (TextView) view.findViewById(R.id.tv_person_birth);
            viewHolder.tv_item_person_time = (TextView) view.findViewById(R.id.tv_item_person_time);
            viewHolder.tv_item_person_adress = (TextView) view.findViewById(R.id.tv_item_person_adress);
            viewHolder.tv_item_person_tedian = (TextView) view.findViewById(R.id.tv_item_person_tedian);
        }
        view.setTag(viewHolder);
        return view;
    }
}
