/*
 * Binds a device to the signed-in user by its number, which is prefilled from a "result" extra,
 * typed, or picked from the phone's contacts. The bind button checks the number against the
 * locally stored device list, the empty string and the user's own phone, then sends a bind request
 * and shows a progress dialog. The BindDeviceEvent reply closes the dialog. On codes 1 and 5 the
 * screen finishes, the user's device list is requested again, and a fixed-format message is sent
 * over MQTT; codes 2, 3, 4 and 6 only show a toast. The activity is on the event bus between
 * onCreate and onDestroy.
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.event.BindDeviceEvent;
import com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_queryUserDeviceBean;
import com.dralatro.parenjoy.mqtt.MqttSender;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BindCareKeyActivity extends TitleBaseFragmentActivity implements View.OnClickListener {
    private TextView ll_instruction;
    private Button ll_bind;
    private TextView contact_cs;
    private Button btn_contacts;
    private TextView key;
    private EditText key2;
    private String resultString;
    /**
     * Refilled from MyDatabase on every bind click, so the duplicate check uses the stored list as
     * it is at that moment.
     */
    private List<UserDeviceBean> deviceList;


    /**
     * Every reply closes the progress dialog first; a code outside 1 to 6 does nothing more.
     */
    public void onEventMainThread(BindDeviceEvent evnet) {
        closeRoundProcessDialog();
        if (evnet.code == 1) {
            // finish only marks the screen to close; the rest of this branch still runs.
            finish();

            device_queryUserDeviceBean inst = new device_queryUserDeviceBean();
            inst.userId = STContext.getInst().getUser().getUserId();
            inst.mflag = "2";
            BusinessManager.getInst().sendDevice_queryUserDevice(inst);

            // The message is "$C11", then the user's phone left-padded with "0" to 20 characters,
            // then the bound user's id padded the same way, then "0". A phone of "123" becomes
            // seventeen zeros followed by 123, and leftPad leaves a value of 20 or more characters
            // as it is.
            String creatuser = StringUtils.leftPad(STContext.getInst().getUser().getUserPhone(), 20, "0");
            String usrid = StringUtils.leftPad(evnet.toUserId, 20, "0");
            String str = "$C11" + creatuser + usrid + "0";
            MqttSender.getInst().start(str.getBytes());
        } else if (evnet.code == 2) {
            AppContext.getInst().showToast(R.string.device_nothave);
        } else if (evnet.code == 3) {
            AppContext.getInst().showToast(R.string.device_noregister);
        } else if (evnet.code == 4) {
            AppContext.getInst().showToast(R.string.beibang);
        } else if (evnet.code == 5) {
            // Code 5 shows its own toast, then does the same work as code 1.
            AppContext.getInst().showToast(R.string.mianfeibang);
            finish();
            device_queryUserDeviceBean inst = new device_queryUserDeviceBean();
            inst.userId = STContext.getInst().getUser().getUserId();
            inst.mflag = "2";
            BusinessManager.getInst().sendDevice_queryUserDevice(inst);

            String creatuser = StringUtils.leftPad(STContext.getInst().getUser().getUserPhone(), 20, "0");
            String usrid = StringUtils.leftPad(evnet.toUserId, 20, "0");
            String str = "$C11" + creatuser + usrid + "0";
            MqttSender.getInst().start(str.getBytes());
        } else if (evnet.code == 6) {
            AppContext.getInst().showToast(R.string.bangguo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bindcare_key);
        EventBus.getDefault().register(this);
        initActionBar(getWindow().getDecorView(), "手动绑定", R.drawable.default_btn_back_style, -1, -1);
        Intent intent = getIntent();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        ll_instruction = (TextView) findViewById(R.id.ll_instruction);
        ll_bind = (Button) findViewById(R.id.ll_bind);
        contact_cs = (TextView) findViewById(R.id.tv_contact_cs);
        btn_contacts = (Button) findViewById(R.id.btn_contacts);
        key2 = (EditText) findViewById(R.id.ll_key2);
        // Prefills the number when the screen is started with extras, taking the "result" string.
        if (intent.getExtras() != null) {
            resultString = intent.getExtras().getString("result");
            key2.setText(resultString);
        }
        deviceList = new ArrayList<UserDeviceBean>();
        // The bind button is set to half the screen width, for example 540 px on a 1080 px wide
        // display.
        ll_bind.getLayoutParams().width = mScreenWidth / 2;
        ll_bind.setOnClickListener(this);
        contact_cs.setOnClickListener(this);
        btn_contacts.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_bind:
                boolean state = true;
                deviceList = MyDatabase.getInst().getDeviceList();
                // Any stored device whose phone equals the typed text marks it as already bound;
                // the loop does not stop at the first match.
                for (int i = 0; i < deviceList.size(); i++) {
                    if (key2.getText().toString().equals(deviceList.get(i).phone)) {
                        state = false;
                    }
                }
                if (state) {
                    // With no duplicate found, empty input and the user's own number are refused
                    // before anything is sent.
                    if (TextUtils.isEmpty(key2.getText().toString())) {
                        AppContext.getInst().showToast(getString(R.string.input_device));
                        break;
                    } else if (TextUtils.equals(key2.getText().toString(), STContext.getInst().getUser().getUserPhone())) {
                        AppContext.getInst().showToast(getString(R.string.bind_myself));
                        break;
                    } else {
                        showRoundProcessDialog(this, false);
                        device_bindUserDeviceBean data = new device_bindUserDeviceBean();
                        data.deviceNo = key2.getText().toString();
                        data.userId = STContext.getInst().getUser().getUserId();
                        BusinessManager.getInst().sendDevice_bindUserDevice(data);
                        break;
                    }
                } else {
                    // Empty input gets the same toast in both branches, so the empty check wins
                    // over the duplicate message.
                    if (TextUtils.isEmpty(key2.getText().toString())) {
                        AppContext.getInst().showToast(getString(R.string.input_device));
                        break;
                    } else {
                        AppContext.getInst().showToast("此设备已绑定");
                        break;
                    }
                }
            case R.id.tv_contact_cs:
                // Asks for confirmation before dialing; the negative button only closes the
                // dialog.
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("拨打 400-000-0000")
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Dials the number shown in the message. ACTION_CALL needs the
                                // CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //取消按钮事件
                    }
                }).show();
                break;
            case R.id.btn_contacts:
                // Opens the system contact picker, whose answer comes back through
                // onActivityResult with request code 0.
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRight1ButtonClick() {

    }

    @Override
    public void onRight2ButtonClick() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, because the contact picker is the only request this
        // screen starts for a result.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ContentResolver resolver = getContentResolver();
            Uri contactData = data.getData();
            Cursor cursor = resolver.query(contactData, null, null, null, null);
            // An empty result cursor is taken as missing permission to read contacts.
            if (!cursor.moveToFirst()) {
                AskForPermission("读取联系人", 1);
            } else {
                cursor.moveToFirst();
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                try {
                    Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);

                    // Each number of the contact is written in turn, so the last one the cursor
                    // returns stays in the field, with the text cursor moved to its end.
                    while (phone.moveToNext()) {
                        String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        key2.setText(usernumber);
                        key2.setSelection(usernumber.length());
                    }
                    phone.close();
                } catch (SecurityException e) {
                    AskForPermission("修改联系人", 1);
                }

            }
            // The contact cursor is closed in both branches of the check above.
            cursor.close();
        }
    }
}
