/*
 * Local storage for the app: one SQLiteOpenHelper creates and migrates eight tables and offers
 * insert, query, update and delete helpers for positions, devices, voice messages, unread
 * counters, the user record, friend requests, missing-person notices and message switches. A few
 * SharedPreferences getters and setters sit alongside for login and map settings. Most queries
 * limit rows by LOGIN_NAME, which is read at call time from
 * STContext.getInst().getUser().getUserId(), so that user must be set before these methods run.
 * Position and device rows are keyed by DEVICE_ID when type is "1" and by USER_ID for any other
 * type. Saving positions or devices posts EventBus events once per batch. Saving a friend request
 * or a missing-person notice also adds a switch row pointing at the new row's ID.
 */
package com.dralatro.parenjoy.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dralatro.parenjoy.bean.MessageMainBean;
import com.dralatro.parenjoy.bean.MessageUserBean;
import com.dralatro.parenjoy.bean.PersonMessageBean;
import com.dralatro.parenjoy.bean.PositionBean;
import com.dralatro.parenjoy.bean.UserBean;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.VoiceBean;
import com.dralatro.parenjoy.bean.event.DeleteDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceListEvent;
import com.dralatro.parenjoy.bean.event.GpsListEvent;
import com.dralatro.parenjoy.enume.MessageSystemFlag;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One helper instance normally serves the whole process through getInst. The public constructor
 * still allows other instances, and each of them opens the same named database file at the same
 * version.
 */
public class MyDatabase extends SQLiteOpenHelper {

    /**
     * Null until the first getInst call. Nothing in this class sets it back to null, and colse
     * leaves it in place, so a later getInst returns the same helper. That helper reopens the
     * database when asked for one again.
     */
    private static MyDatabase mInstance = null;

    /**
     * Creates the helper lazily from AppContext's context on the first call, and every later call
     * returns that same object. The database file is opened, created or upgraded only when a
     * method first asks for a readable or writable database, not here.
     */
    public static MyDatabase getInst() {
        if (mInstance == null) {
            mInstance = new MyDatabase(AppContext.getInst());
        }
        return mInstance;
    }

    private static final String DATABASE_NAME = "parenjoy";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on existing
     * installs. onCreate runs only when no database file exists yet, so its CREATE statements must
     * already hold every column that the upgrade steps add.
     */
    private static int DATABASE_VERSION = 9;

    /**
     * 构造方法
     *
     * @param context 应用上下文
     */
    public MyDatabase(Context context) {
        // A null cursor factory means queries return the default cursor type. The name and version
        // come from the constants above.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 第一次调用时创建mydatabase数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // 定位数据
        db.execSQL("create table if not exists T_B_POSITION("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT,"
                + " DEVICE_ID TEXT, TYPE TEXT , LNG TEXT,LAT TEXT, SEND_TIME TEXT,BATTERY TEXT,LOGIN_NAME TEXT,GPS_ID TEXT,SIGNAL_STRENGTH TEXT)");
        // 设备
        db.execSQL("create table if not exists T_B_DEVICE("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT,USER_DEVICE_ID, USER_ID TEXT,"
                + " DEVICE_ID TEXT, TYPE TEXT , REMARK TEXT,CREATE_TIME TEXT, DEVICE_ICON TEXT,USER_NAME TEXT,IMEI TEXT,IS_FLAG TEXT,USER_PHONE,VALIDITY_PERIOD,"
                + "LOGIN_NAME TEXT,VOLUME TEXT,WIFI_STATE TEXT,GPS_STATE TEXT,SHOCK_STATE TEXT,DEVICE_VERSION TEXT)");
        // 留言消息
        db.execSQL("create table if not exists T_B_MESSAGE("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, ICON TEXT,"
                + " VOICE_CONTENT TEXT, TIME TEXT , TYPE TEXT,FROM_TO_TYPE TEXT, TO_USER_ID TEXT,IS_READ,LOGIN_NAME TEXT,VOICE_ID TEXT)");
        // 消息dialog
        db.execSQL("create table if not exists T_B_MESSAGE_BOX("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE_ID TEXT ,COUNT TEXT,LOGIN_NAME TEXT)");

        // 用户
        db.execSQL("create table if not exists T_B_USER("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT ,USER_NAME TEXT,USER_PHONE TEXT,ICON TEXT,SEX TEXT" +
                ",EMAIL TEXT,QRCODE TEXT,VISIBLE TEXT,CREATE_TIME TEXT,LOCATION_RATE TEXT)");
        // 消息
        db.execSQL("create table if not exists T_B_MESSAGE_USER("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT,TYPE TEXT,USER_ID TEXT,USER_NAME TEXT" +
                ",USER_PHONE TEXT,USER_ICON,CONTENT TEXT,STATE TEXT,TIME TEXT)");
        // 紧急寻人
        db.execSQL("create table if not exists T_B_MESSAGE_EMERGENCY("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT,MISSING_ID TEXT,MISSING_NAME TEXT,MISSING_BIRTH TEXT" +
                ",MISSING_DATE TEXT,MISSING_PLACE TEXT,PERSON_FEATURE TEXT,PERSON_ICON TEXT,MISSING_SEX TEXT)");
        // 消息开关
        db.execSQL("create table if not exists T_B_MESSAGE_MAIN("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT,TYPE TEXT,MESSAGE_ID TEXT,LOGIN_NAME TEXT)");



    }

    /**
     * 更新mydatabase数据库
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step is guarded by the version that introduced it, and none of them returns early,
        // so the steps run cumulatively and in order. An install at version 4 runs the steps for
        // 5, 6, 7, 8 and 9 in that sequence, while a version-1 install runs all eight. Order
        // matters because later steps alter tables made by earlier ones: the version-6 step adds
        // MISSING_SEX to the table created in the version-5 step.
        if (oldVersion < 2) {
            // ALTER TABLE ADD COLUMN leaves every existing row with NULL in the new column.
            // Readers of BATTERY therefore get null for points saved before this step.
            db.execSQL("ALTER TABLE T_B_POSITION ADD COLUMN BATTERY TEXT ");
        }

        if (oldVersion < 3) {
            // T_B_USER is created with the same definition as in onCreate rather than being
            // altered. A database older than version 3 therefore gains the full user table in one
            // step.
            db.execSQL("create table if not exists T_B_USER("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT ,USER_NAME TEXT,USER_PHONE TEXT,ICON TEXT,SEX TEXT" +
                    ",EMAIL TEXT,QRCODE TEXT,VISIBLE TEXT,CREATE_TIME TEXT,LOCATION_RATE TEXT)");
        }

        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE T_B_DEVICE ADD COLUMN VALIDITY_PERIOD TEXT ");
            // Messages saved before this step hold NULL in IS_READ. getMessageList counts only the
            // exact text false as unread, so those older messages read back as already read.
            db.execSQL("ALTER TABLE T_B_MESSAGE ADD COLUMN IS_READ TEXT ");
        }

        if (oldVersion < 5) {
            db.execSQL("create table if not exists T_B_MESSAGE_USER("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT,TYPE TEXT,USER_ID TEXT,USER_NAME TEXT" +
                    ",USER_PHONE TEXT,USER_ICON,CONTENT TEXT,STATE TEXT,TIME TEXT)");

            // This create leaves out MISSING_SEX, and the version-6 step adds it. An upgraded
            // database and one built by onCreate therefore end with the same columns.
            db.execSQL("create table if not exists T_B_MESSAGE_EMERGENCY("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT,MISSING_ID TEXT,MISSING_NAME TEXT,MISSING_BIRTH TEXT" +
                    ",MISSING_DATE TEXT,MISSING_PLACE TEXT,PERSON_FEATURE TEXT,PERSON_ICON)");

            db.execSQL("create table if not exists T_B_MESSAGE_MAIN("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT,TYPE TEXT,MESSAGE_ID TEXT,LOGIN_NAME TEXT)");
        }

        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE T_B_MESSAGE_EMERGENCY ADD COLUMN MISSING_SEX TEXT ");
        }

        if (oldVersion < 7) {
            // VOICE_ID and GPS_ID start as NULL for existing rows. getGpsId can therefore return
            // null for points saved before this step even when a row matches.
            db.execSQL("ALTER TABLE T_B_MESSAGE ADD COLUMN VOICE_ID TEXT ");
            db.execSQL("ALTER TABLE T_B_POSITION ADD COLUMN GPS_ID TEXT ");
        }

        if (oldVersion < 8) {
            // These columns feed getBatteryAndSignalStrength, getFourInfo and the type 1 branch of
            // updateRegion. Rows saved before the upgrade keep NULL here until saveDevice or
            // updateRegion writes them again.
            db.execSQL("ALTER TABLE T_B_POSITION ADD COLUMN SIGNAL_STRENGTH TEXT ");
            db.execSQL("ALTER TABLE T_B_DEVICE ADD COLUMN VOLUME TEXT");
            db.execSQL("ALTER TABLE T_B_DEVICE ADD COLUMN WIFI_STATE TEXT");
            db.execSQL("ALTER TABLE T_B_DEVICE ADD COLUMN GPS_STATE TEXT");
            db.execSQL("ALTER TABLE T_B_DEVICE ADD COLUMN SHOCK_STATE TEXT");
        }

        if (oldVersion < 9) {
            // DEVICE_VERSION is written by saveDevice on insert and by the type 1 branch of
            // updateRegion. It is read back only by getDeviceBeans.
            db.execSQL("ALTER TABLE T_B_DEVICE ADD COLUMN DEVICE_VERSION TEXT");
        }
    }

    /**
     * 关闭该mydatabase
     */
    public void colse() {
        // getReadableDatabase is called first, so a database that was not yet open is opened and
        // then closed at once. Because the helper stays referenced by mInstance, any later query
        // method opens it again.
        getReadableDatabase().close();
    }

    // ************************************************************************************************************
	public String getLoginFlag() {
		// The login flag, the last login name and password, and EDITION all live in the private
		// user_info preferences file. A key that was never written reads back as the empty string.
		SharedPreferences settings = AppContext.getInst()
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		return settings.getString("SELF_LOGON_FLAG", "");
	}

	/** 保存登陆标青 */
	public void saveLoginFlag(String flag) {
		SharedPreferences user = AppContext.getInst().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		// 利用editor进行存入数据
		editor.putString("SELF_LOGON_FLAG", flag);
		// commit writes synchronously on the calling thread before returning. Its boolean result
		// is not passed on to the caller.
		editor.commit();
	}

	/** app 上次登录的username */
	public String getLastLoginName() {
		SharedPreferences settings = AppContext.getInst()
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Returns the name stored by saveSelfLogonName, or the empty string if nothing has been
		// saved yet.
		return settings.getString("SELF_LOGON_NAME", "");
	}

    /** app 上次登录的password（MD5，不存明文） */
    public String getLastPass() {
        SharedPreferences settings = AppContext.getInst()
                .getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Reads the value saved together with the login name in saveSelfLogonName. It returns the
        // empty string when no save has happened.
        return settings.getString("SELF_PASS_WORD", "");
    }

    /** 保存登陆过的用户名 */
    public void saveSelfLogonName(String logonName, String passrWord) {
        SharedPreferences user = AppContext.getInst().getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        // 利用editor进行存入数据
        editor.putString("SELF_LOGON_NAME", logonName);
        // Name and password go into one editor and are written by a single commit.
        // getLastLoginName and getLastPass therefore read back the pair from the same save.
        editor.putString("SELF_PASS_WORD", passrWord);
        editor.commit();
    }

	/** 版本信息 */
	public void saveEdition(String edition) {
		SharedPreferences user = AppContext.getInst().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		// 利用editor进行存入数据
		editor.putString("EDITION", edition);
		// Overwrites any earlier EDITION value. getEdition reads it back.
		editor.commit();
	}
	
	/** 获取版本信息 */
	public String getEdition() {
		SharedPreferences settings = AppContext.getInst()
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Returns the value stored by saveEdition under EDITION, or the empty string when none is stored.
		return settings.getString("EDITION", "");
	}
	
	 /** 保存地图切换 */
    public void saveMapFlag(String flag) {
        // Map settings are kept in their own user_map preferences file, apart from the login
        // values in user_info.
        SharedPreferences user = AppContext.getInst().getSharedPreferences(
                "user_map", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        // 利用editor进行存入数据
        editor.putString("MAP_FLAG", flag);
        editor.commit();
    }

    /**  获取地图切换flag */
    public String getMapFlag() {
        SharedPreferences settings = AppContext.getInst()
                .getSharedPreferences("user_map", Context.MODE_PRIVATE);
        // Unlike the user_info getters, the default here is the text 0. Callers see 0 until
        // saveMapFlag stores another value.
        return settings.getString("MAP_FLAG", "0");
    }

    // ************************************************************************************************************

    /**
     * 保存用户
     *
     */
    public void saveUser(UserBean bean) {
        // Inserts a new T_B_USER row on every call, without checking for an existing one. getUser
        // maps only the first row returned, so keeping a single user row relies on deleteUser
        // running before another save. getReadableDatabase normally hands back the same writable
        // connection as getWritableDatabase, which is why inserts through it succeed.
        SQLiteDatabase db = getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("USER_ID", bean.getUserId());
        values.put("USER_PHONE", bean.getUserPhone());
        values.put("USER_NAME", bean.getUserName());
        values.put("ICON", bean.getIcon());
        values.put("SEX", bean.getSex());
        values.put("EMAIL", bean.getEmail());
        values.put("QRCODE", bean.getQrcode());
        values.put("VISIBLE", bean.getVisible());
        values.put("CREATE_TIME", bean.getCreateTime());
        values.put("LOCATION_RATE", bean.getLocationRate());

        db.insert("T_B_USER", null, values);
    }

    public String getUserByPhone(String phone) {
        String user_id = null;
        SQLiteDatabase db = getReadableDatabase();
        // Queries T_B_DEVICE, not T_B_USER. It returns USER_ID of the first device row under the
        // current login whose USER_PHONE equals phone, or null when no row matches.
        Cursor cursor = db.rawQuery(
                "select USER_ID from T_B_DEVICE where LOGIN_NAME=? and USER_PHONE=?",
                new String[]{STContext.getInst().getUser().getUserId(),phone});
        if(cursor.moveToNext()){
            user_id = cursor.getString(0);
        }
        cursor.close();
        return user_id;
    }

    /**
     * 获取用户
     *
     */
    public UserBean getUser() {
        SQLiteDatabase db = getReadableDatabase();
        UserBean bean = new UserBean();
        // The query has no WHERE clause, so the first row of T_B_USER is mapped whichever account
        // saved it. When the table is empty, the bean comes back freshly constructed with default
        // fields and is never null.
        Cursor cursor = db
                .rawQuery(
                        "select USER_ID,USER_PHONE,ICON,SEX,EMAIL,QRCODE,VISIBLE,CREATE_TIME,USER_NAME,LOCATION_RATE from T_B_USER",
                        new String[]{});
        if (cursor.moveToNext()) {
            bean.setUserId(cursor.getString(0));
            bean.setUserPhone(cursor.getString(1));
            bean.setIcon(cursor.getString(2));
            bean.setSex(cursor.getString(3));
            bean.setEmail(cursor.getString(4));
            bean.setQrcode(cursor.getString(5));
            bean.setVisible(cursor.getString(6));
            bean.setCreateTime(cursor.getString(7));
            // Indexes follow the select list, not the table layout. USER_NAME is therefore index
            // 8, although it is the third column in the table.
            bean.setUserName(cursor.getString(8));
            bean.setLocationRate(cursor.getString(9));
        }
        cursor.close();
        return bean;
    }

    /**
     * 删除用户信息
     */
    public void deleteUser() {
        SQLiteDatabase db = getWritableDatabase();
        // Empties T_B_USER for every account. After this call getUser returns a bean with default
        // fields.
        db.execSQL("delete from T_B_USER", new String[]{});
    }

    /**
     * 更新user
     */
    public void updateUser(String updateKey, String value) {
        SQLiteDatabase db = getWritableDatabase();
        // updateKey is concatenated into the SQL as a column name, while value is bound as a
        // parameter, so updateKey must be a T_B_USER column name. With no WHERE clause every user
        // row gets the value. For example, updateUser("EMAIL", "x") sets EMAIL to x on all rows.
        db.execSQL("update T_B_USER set " + updateKey + "=?",
                new String[]{value});
    }


    // *********************************************************************************************************

    public void savePosition(List<PositionBean> gpsList, String type, String id) {
        // Inserts one row per bean with no duplicate check, so saving the same batch twice stores
        // each point twice. An empty list inserts nothing but still posts the GpsListEvent after
        // the loop.
        for (PositionBean bean : gpsList) {

            SQLiteDatabase db = getReadableDatabase();

            ContentValues values = new ContentValues();
            // **************location**************
            values.put("USER_ID", bean.userId == null ? "" : bean.userId);
            values.put("DEVICE_ID", bean.deviceId == null ? "" : bean.deviceId);
            values.put("TYPE", type);// 设备类型1/2（读取时按它过滤），不是点的bd/gps类型
            values.put("GPS_ID", bean.id);
            values.put("LNG", bean.lng);
            values.put("LAT", bean.lat);
            values.put("SEND_TIME", bean.sendTime);
            values.put("BATTERY", bean.battery);
            // LOGIN_NAME is taken from the current user at save time. Every position reader
            // filters on it, so points saved under one account are not returned under another.
            values.put("LOGIN_NAME", STContext.getInst().getUser().getUserId());
            values.put("SIGNAL_STRENGTH", bean.signalStrength);

            db.insert("T_B_POSITION", null, values);
        }
        //关于地图轨迹,保存一次,通知刷新一次
        EventBus.getDefault().post(new GpsListEvent(type, id));
    }

    /**
     * 获取轨迹点数量
     */
    public int getPositionCount(String type, String id, String beginTime,
                                String endTime) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor;
        String loginName = STContext.getInst().getUser().getUserId();
        // Type 1 counts rows whose DEVICE_ID equals id. Any other type compares id against USER_ID
        // instead, and every position reader below uses the same rule.
        if (TextUtils.equals("1", type)) {
            cursor = db
                    .rawQuery(
                            "select count(1) from T_B_POSITION where LOGIN_NAME = ? AND DEVICE_ID = ? AND TYPE = ? AND SEND_TIME between ? AND ?"
                                    + " ORDER BY SEND_TIME ",
                            new String[]{loginName, id, type, beginTime, endTime});
        } else {
            cursor = db
                    .rawQuery(
                            "select count(1) from T_B_POSITION where LOGIN_NAME = ? AND USER_ID = ? AND TYPE = ? AND SEND_TIME between ? AND ?"
                                    + " ORDER BY SEND_TIME ",
                            new String[]{loginName, id, type, beginTime, endTime});

        }

        // count(1) always yields exactly one row, so a non-matching query leaves count at 0 rather
        // than an empty cursor. The ORDER BY has no effect on a single aggregate row. SEND_TIME is
        // TEXT, so BETWEEN compares strings and includes both bounds. The range is right only when
        // all times share one fixed-width format.
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 获取轨迹点
     */
    public List<LatLng> getPositionList(String type, String id,
                                        String beginTime, String endTime) {
        SQLiteDatabase db = getReadableDatabase();
        List<LatLng> list = new ArrayList<LatLng>();
        String loginName = STContext.getInst().getUser().getUserId();
        Cursor cursor;
        // Rows come back oldest first, so the list traces the track in send order for the
        // inclusive window from beginTime to endTime.
        if (TextUtils.equals("1", type)) {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,LNG,LAT,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND DEVICE_ID = ? AND TYPE = ? AND SEND_TIME between ? AND ?"
                                    + " ORDER BY SEND_TIME ",
                            new String[]{loginName, id, type, beginTime, endTime});
        } else {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,LNG,LAT,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND USER_ID = ? AND TYPE = ? AND SEND_TIME between ? AND ?"
                                    + " ORDER BY SEND_TIME ",
                            new String[]{loginName, id, type, beginTime, endTime});
        }
        LatLng bean;
        while (cursor.moveToNext()) {
            try {
                // For type 1, each stored point is converted from raw GPS coordinates by Baidu's
                // CoordinateConverter before it is added. Points of any other type are used
                // exactly as stored.
                if (TextUtils.equals("1", type)) {
                    CoordinateConverter converter = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.GPS);
                    // LatLng takes latitude first. Column 4 (LAT) is therefore passed before
                    // column 3 (LNG), following the select order USER_ID, DEVICE_ID, TYPE, LNG,
                    // LAT, SEND_TIME.
                    LatLng sourceLatLng = new LatLng(Double.parseDouble(cursor
                            .getString(4)), Double.parseDouble(cursor
                            .getString(3)));
                    // sourceLatLng待转换坐标
                    converter.coord(sourceLatLng);
                    LatLng desLatLng = converter.convert();
                    // A new LatLng is built from the converter result's latitude and longitude
                    // instead of keeping desLatLng. The coordinates are the same.
                    bean = new LatLng(desLatLng.latitude, desLatLng.longitude);
                } else {
                    bean = new LatLng(Double.parseDouble(cursor.getString(4)),
                            Double.parseDouble(cursor.getString(3)));
                }
                // A row whose LNG or LAT text fails to parse as a number throws before this add,
                // and the empty catch skips it. The list can therefore hold fewer points than
                // getPositionCount reports for the same arguments.
                list.add(bean);
            } catch (NumberFormatException e) {
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Runs the same query as getPositionList but builds Google Maps LatLng values. No coordinate
     * conversion is applied for any type, so both branches below construct the point the same way
     * from column 4 (LAT) and column 3 (LNG).
     */
    public List<com.google.android.gms.maps.model.LatLng> getPositionGoogleList(String type, String id,
                                                                                String beginTime, String endTime) {
        List<com.google.android.gms.maps.model.LatLng> list = new ArrayList<com.google.android.gms.maps.model.LatLng>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        String loginName = STContext.getInst().getUser().getUserId();
        com.google.android.gms.maps.model.LatLng bean;
        if (TextUtils.equals("1", type)) {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,LNG,LAT,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND DEVICE_ID = ? AND TYPE = ? AND SEND_TIME between ? AND ?"
                                    + " ORDER BY SEND_TIME ",
                            new String[]{loginName, id, type, beginTime, endTime});
        } else {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,LNG,LAT,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND USER_ID = ? AND TYPE = ? AND SEND_TIME between ? AND ?"
                                    + " ORDER BY SEND_TIME ",
                            new String[]{loginName, id, type, beginTime, endTime});
        }
        while (cursor.moveToNext()) {
            try {
                if (TextUtils.equals("1", type)) {
                    bean = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(cursor
                            .getString(4)), Double.parseDouble(cursor
                            .getString(3)));
                } else {
                    bean = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(cursor.getString(4)),
                            Double.parseDouble(cursor.getString(3)));
                }

                // Rows whose coordinates fail to parse are skipped by the empty catch, so the list
                // keeps oldest-first order with gaps only where parsing failed.
                list.add(bean);
            } catch (NumberFormatException e) {
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the newest point by SEND_TIME as a Google Maps LatLng, with no conversion. It
     * returns null when no row matches or its coordinates fail to parse. limit 0,1 means offset 0
     * and a single row.
     */
    public com.google.android.gms.maps.model.LatLng getPositionGoogle(String type, String id) {
        SQLiteDatabase db = getReadableDatabase();
        com.google.android.gms.maps.model.LatLng bean = null;
        Cursor cursor;
        String loginName = STContext.getInst().getUser().getUserId();
        if (TextUtils.equals("1", type)) {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,LNG,LAT,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND DEVICE_ID = ? AND TYPE = ? "
                                    + " ORDER BY SEND_TIME DESC limit 0,1",
                            new String[]{loginName, id, type});
        } else {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,LNG,LAT,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND USER_ID = ? AND TYPE = ? "
                                    + " ORDER BY SEND_TIME DESC limit 0,1",
                            new String[]{loginName, id, type});
        }
        // Only one row can be present because of the limit, so an if is enough here. bean stays
        // null if parsing throws.
        if (cursor.moveToNext()) {
            try {
                if (TextUtils.equals("1", type)) {
                    bean = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(cursor
                            .getString(4)), Double.parseDouble(cursor
                            .getString(3)));
                } else {
                    bean = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(cursor.getString(4)),
                            Double.parseDouble(cursor.getString(3)));
                }


            } catch (NumberFormatException e) {
            }
        }
        cursor.close();
        return bean;
    }

    /**
     * 获取最后一个点
     */
    public LatLng getPosition(String type, String id) {
        // Latest point for the map SDK. Type 1 goes through the same GPS conversion as
        // getPositionList, while other types are used as stored.
        SQLiteDatabase db = getReadableDatabase();
        LatLng bean = null;
        Cursor cursor;

        String loginName = STContext.getInst().getUser().getUserId();

        if (TextUtils.equals("1", type)) {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,LNG,LAT,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND DEVICE_ID = ? AND TYPE = ? "
                                    + " ORDER BY SEND_TIME DESC limit 0,1",
                            new String[]{loginName, id, type});
        } else {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,LNG,LAT,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND USER_ID = ? AND TYPE = ? "
                                    + " ORDER BY SEND_TIME DESC limit 0,1",
                            new String[]{loginName, id, type});
        }
        // The limit 0,1 query returns at most one row, so this loop body runs once at most. null
        // is returned when nothing matches or the numbers fail to parse.
        while (cursor.moveToNext()) {
            try {
                if (TextUtils.equals("1", type)) {
                    CoordinateConverter converter = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.GPS);
                    LatLng sourceLatLng = new LatLng(Double.parseDouble(cursor
                            .getString(4)), Double.parseDouble(cursor
                            .getString(3)));
                    // sourceLatLng待转换坐标
                    converter.coord(sourceLatLng);
                    LatLng desLatLng = converter.convert();
                    bean = new LatLng(desLatLng.latitude, desLatLng.longitude);
                } else {
                    bean = new LatLng(Double.parseDouble(cursor.getString(4)),
                            Double.parseDouble(cursor.getString(3)));
                }
            } catch (NumberFormatException e) {
            }
        }
        cursor.close();
        return bean;
    }

    /**
     * 根据 DEVICE_ID 查询最新的 GPS_ID
     */
    public String getGpsId(String type, String id) {
        SQLiteDatabase db = getReadableDatabase();
        String gpsId = null;
        Cursor cursor;
        String loginName = STContext.getInst().getUser().getUserId();
        // Always matches on DEVICE_ID whatever type is passed, unlike the position readers that
        // switch to USER_ID for types other than 1. It returns the GPS_ID of the newest row, or
        // null when there is none.
        cursor = db
                .rawQuery(
                        "select GPS_ID from T_B_POSITION where LOGIN_NAME = ? AND DEVICE_ID = ? AND TYPE = ? "
                                + " ORDER BY SEND_TIME DESC limit 0,1",
                        new String[]{loginName, id, type});
        if (cursor.moveToNext()) {
            gpsId = cursor.getString(0);
        }
        cursor.close();
        return gpsId;
    }
    /**
     * 查询电池，信号强度
     */
    public PositionBean getBatteryAndSignalStrength(String type, String id) {
        SQLiteDatabase db = getReadableDatabase();

        PositionBean positionBean = new PositionBean();
        String loginName = STContext.getInst().getUser().getUserId();
        // Reads the newest position row for a device, matched on DEVICE_ID only. With no row, the
        // returned bean keeps its default battery and signalStrength values.
        Cursor cursor = db.rawQuery("select BATTERY,SIGNAL_STRENGTH from T_B_POSITION where LOGIN_NAME = ? AND DEVICE_ID = ? AND TYPE = ? "
                + " ORDER BY SEND_TIME DESC limit 0,1",
                new String[]{loginName, id, type});

        if (cursor.moveToNext()) {
            // Index 1 is SIGNAL_STRENGTH and index 0 is BATTERY, following the select order rather
            // than the order of the assignments.
            positionBean.signalStrength = cursor.getString(1);
            positionBean.battery = cursor.getString(0);
        }

        cursor.close();
        return positionBean;
    }

    /**
     * 查询声音，wifi，gps，震动
     */
    public UserDeviceBean getFourInfo(String type, String id) {
        SQLiteDatabase db = getReadableDatabase();

        UserDeviceBean userDeviceBean = new UserDeviceBean();
        String loginName = STContext.getInst().getUser().getUserId();
        // Reads the status columns from T_B_DEVICE, not from the position table, for the first
        // matching device. These columns are written by saveDevice on insert and by the type 1
        // branch of updateRegion.
        Cursor cursor = db.rawQuery("select VOLUME,WIFI_STATE,GPS_STATE,SHOCK_STATE from T_B_DEVICE where LOGIN_NAME = ? AND DEVICE_ID = ? AND TYPE = ?",
                new String[]{loginName, id, type});

        if (cursor.moveToNext()) {
            userDeviceBean.volume = cursor.getString(0);
            userDeviceBean.wifiState = cursor.getString(1);
            userDeviceBean.gpsState = cursor.getString(2);
            userDeviceBean.shockState = cursor.getString(3);
        }

        cursor.close();
        return userDeviceBean;
    }

    /**
     *获取某时间段里的点
     */
    public PositionBean getPosition(String type, String id, String begin,
                                    String time) {
        // Returns the newest point inside the inclusive window from begin to time, or null when
        // the window holds no row. Coordinates stay raw strings with no parsing or conversion. The
        // parameters bind TYPE before the id here, matching this query's own WHERE order.
        SQLiteDatabase db = getReadableDatabase();
        PositionBean bean = null;

        Cursor cursor;

        String loginName = STContext.getInst().getUser().getUserId();
        if (TextUtils.equals("1", type)) {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,LNG,LAT,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND TYPE = ? AND DEVICE_ID = ? AND SEND_TIME between ? AND ?"
                                    + " ORDER BY SEND_TIME desc", new String[]{
                                    loginName, type, id, begin, time});
        } else {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,LNG,LAT,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND TYPE = ? AND USER_ID = ? AND SEND_TIME between ? AND ?"
                                    + " ORDER BY SEND_TIME desc", new String[]{
                                    loginName, type, id, begin, time});

        }

        // Only the first row of the descending result is read, which is the latest point in the
        // window.
        if (cursor.moveToNext()) {
            bean = new PositionBean();
            bean.userId = cursor.getString(0);
            bean.deviceId = cursor.getString(1);
            bean.type = cursor.getString(2);
            bean.lng = cursor.getString(3);
            bean.lat = cursor.getString(4);
            bean.sendTime = cursor.getString(5);
        }
        cursor.close();
        return bean;
    }

    /**
     * 获取该人的最后定位点的时间
     *
     * @param type
     * @param id   deviceId or usersId
     */
    public String getPositeonLastTime(String type, String id) {
        SQLiteDatabase db = getReadableDatabase();
        // lastTime starts as the empty string, which is what callers get when no position exists
        // for this id. The whole matching set is sorted newest first, and only its first row is
        // read.
        String lastTime = "";
        Cursor cursor;
        String loginName = STContext.getInst().getUser().getUserId();
        if (TextUtils.equals("1", type)) {
            cursor = db
                    .rawQuery(
                            "select SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND TYPE = ? AND DEVICE_ID = ? ORDER BY SEND_TIME DESC",
                            new String[]{loginName, type, id});
        } else {
            cursor = db
                    .rawQuery(
                            "select SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND TYPE = ? AND USER_ID = ? ORDER BY SEND_TIME DESC",
                            new String[]{loginName, type, id});
        }

        if (cursor.moveToNext()) {
            lastTime = cursor.getString(0);
        }
        cursor.close();
        return lastTime;
    }

    /**
     * 获取电池信息
     *
     * @param type
     * @param id   deviceId or usersId
     */
    public PositionBean getBatteryLastTime(String type, String id) {
        SQLiteDatabase db = getReadableDatabase();
        // Unlike getPositeonLastTime, no data is signalled by a bean with default fields rather
        // than an empty string. battery and sendTime come from the newest matching row.
        PositionBean bean = new PositionBean();
        Cursor cursor;
        String loginName = STContext.getInst().getUser().getUserId();
        if (TextUtils.equals("1", type)) {
            cursor = db
                    .rawQuery(
                            "select BATTERY,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND TYPE = ? AND DEVICE_ID = ? ORDER BY SEND_TIME DESC",
                            new String[]{loginName, type, id});
        } else {
            cursor = db
                    .rawQuery(
                            "select BATTERY,SEND_TIME from T_B_POSITION where LOGIN_NAME = ? AND TYPE = ? AND USER_ID = ? ORDER BY SEND_TIME DESC",
                            new String[]{loginName, type, id});
        }

        if (cursor.moveToNext()) {
            bean.battery = cursor.getString(0);
            bean.sendTime = cursor.getString(1);
        }
        cursor.close();
        return bean;
    }

    /**
     * 删除定位点
     *
     * @param time 按时间删除
     */
    public void deletePosition(String time) {
        SQLiteDatabase db = getReadableDatabase();
        // Every position row with SEND_TIME textually below
        // time goes, across all logged-in accounts. time must use the same fixed-width format as
        // the stored SEND_TIME values for the cut to fall at the intended point.
        db.execSQL("delete from T_B_POSITION where SEND_TIME < ?",
                new String[]{time});
    }

    /* *************************************************************************************************************************************/

    /**
     * 保存设备
     */
    public void saveDevice(List<UserDeviceBean> list) {
        for (UserDeviceBean bean : list) {
            // The lookup key follows the type rule: deviceId for type 1, toUserId otherwise. For
            // example, a type 2 bean with toUserId u7 is looked up by USER_ID = u7, whatever its
            // deviceId.
            int count = getDeviceCount(bean.type,
                    TextUtils.equals("1", bean.type) ? bean.deviceId
                            : bean.toUserId);
            // A result of 0 means no row exists for this login, type and id, so a full row is
            // inserted, including the status and version columns.
            if (count == 0) {
                SQLiteDatabase db = getReadableDatabase();

                ContentValues values = new ContentValues();
                values.put("USER_ID",
                        bean.toUserId == null ? "" : bean.toUserId);
                values.put("DEVICE_ID",
                        bean.deviceId == null ? "" : bean.deviceId);
                values.put("USER_DEVICE_ID", bean.userDeviceId);
                values.put("TYPE", bean.type);
                values.put("REMARK", bean.remark);
                values.put("CREATE_TIME", bean.createTime);
                values.put("DEVICE_ICON", bean.deviceIcon);
                values.put("USER_NAME", bean.userName);
                values.put("IMEI", bean.imei);
                // IS_FLAG is stored as the text true or false. getDeviceCount, getDeviceList and
                // getDeviceBeans parse it back with Boolean.parseBoolean.
                values.put("IS_FLAG", "" + bean.isflag);
                values.put("USER_PHONE", bean.phone);
                values.put("VALIDITY_PERIOD", bean.validityPeriod == null ? ""
                        : bean.validityPeriod);
                values.put("LOGIN_NAME", STContext.getInst().getUser()
                        .getUserId());
                values.put("VOLUME", bean.volume);
                values.put("WIFI_STATE", bean.wifiState);
                values.put("GPS_STATE", bean.gpsState);
                values.put("SHOCK_STATE", bean.shockState);
                values.put("DEVICE_VERSION", bean.deviceVersion);

                db.insert("T_B_DEVICE", null, values);
            } else if (count == 1) {
                // For an existing row, the stored IS_FLAG overrides whatever the incoming bean
                // carried. Re-saving a device therefore keeps its flag and refreshes every other
                // field through updateRegion, and only updateRegion(Boolean, ...) changes the
                // flag.
                bean.isflag = true;
                updateRegion(bean);
            } else if (count == 2) {
                bean.isflag = false;
                updateRegion(bean);
            }

        }
        //关于设备列表,保存一次,通知刷新一次
        EventBus.getDefault().post(new DeviceListEvent());
    }

    /**
     * 设备列表
     *
     */
    public List<UserDeviceBean> getDeviceList() {
        SQLiteDatabase db = getReadableDatabase();
        List<UserDeviceBean> list = new ArrayList<UserDeviceBean>();
        String loginName = STContext.getInst().getUser().getUserId();
        // With no current user id, no query runs and an empty list is returned.
        if (!TextUtils.isEmpty(loginName)) {
            Cursor cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,REMARK,CREATE_TIME,DEVICE_ICON,USER_NAME" +
                                    ",IMEI,IS_FLAG,USER_PHONE,USER_DEVICE_ID,VALIDITY_PERIOD,VOLUME,WIFI_STATE,GPS_STATE,SHOCK_STATE,DEVICE_VERSION " +
                                    "from T_B_DEVICE where LOGIN_NAME = ?",
                            new String[]{loginName});
            UserDeviceBean bean;
            while (cursor.moveToNext()) {
                bean = new UserDeviceBean();
                bean.toUserId = cursor.getString(0);
                bean.deviceId = cursor.getString(1);
                bean.type = cursor.getString(2);
                bean.remark = cursor.getString(3);
                bean.createTime = cursor.getString(4);
                bean.deviceIcon = cursor.getString(5);
                bean.userName = cursor.getString(6);
                bean.imei = cursor.getString(7);
                // parseBoolean yields true only for the text true, in any letter case. NULL or any
                // other text becomes false.
                bean.isflag = Boolean.parseBoolean(cursor.getString(8));
                bean.phone = cursor.getString(9);
                bean.userDeviceId = cursor.getString(10);
                bean.validityPeriod = cursor.getString(11);
                bean.volume = cursor.getString(12);
                bean.wifiState = cursor.getString(13);
                bean.gpsState = cursor.getString(14);
                bean.shockState = cursor.getString(15);

                list.add(bean);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取设备
     *
     */
    public UserDeviceBean getDeviceBeans(String type, String id) {
        SQLiteDatabase db = getReadableDatabase();
        // Returns this bean even when no row matches, so callers receive an object with default
        // fields and never null.
        UserDeviceBean bean = new UserDeviceBean();
        Cursor cursor;
        if (TextUtils.equals("1", type)) {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,REMARK,CREATE_TIME,DEVICE_ICON" +
                                    ",USER_NAME,IMEI,IS_FLAG,USER_PHONE,USER_DEVICE_ID,VALIDITY_PERIOD,DEVICE_VERSION " +
                                    "from T_B_DEVICE where TYPE = ? and DEVICE_ID = ?"
                                    + "and LOGIN_NAME = ?", new String[]{type,
                                    id, STContext.getInst().getUser().getUserId()});
        } else {
            cursor = db
                    .rawQuery(
                            "select USER_ID,DEVICE_ID,TYPE,REMARK,CREATE_TIME,DEVICE_ICON" +
                                    ",USER_NAME,IMEI,IS_FLAG,USER_PHONE,USER_DEVICE_ID,VALIDITY_PERIOD,DEVICE_VERSION " +
                                    "from T_B_DEVICE where TYPE = ? and USER_ID = ? "
                                    + "and LOGIN_NAME = ?", new String[]{type,
                                    id, STContext.getInst().getUser().getUserId()});
        }
        if (cursor.moveToNext()) {
            bean.toUserId = cursor.getString(0);
            bean.deviceId = cursor.getString(1);
            bean.type = cursor.getString(2);
            bean.remark = cursor.getString(3);
            bean.createTime = cursor.getString(4);
            bean.deviceIcon = cursor.getString(5);
            bean.userName = cursor.getString(6);
            bean.imei = cursor.getString(7);
            bean.isflag = Boolean.parseBoolean(cursor.getString(8));
            bean.phone = cursor.getString(9);
            bean.userDeviceId = cursor.getString(10);
            bean.validityPeriod = cursor.getString(11);
            bean.deviceVersion = cursor.getString(12);
        }
        cursor.close();
        return bean;
    }

    /**
     * 判断设备是否存在
     *
     * @return 0:不存在, 1:存在且IS_FLAG为true, 2:存在且IS_FLAG为false
     */
    public int getDeviceCount(String type, String id) {
        SQLiteDatabase db = getReadableDatabase();
        String loginName = STContext.getInst().getUser().getUserId();
        Cursor cursor;
        // bool starts as true and is replaced by the parsed IS_FLAG only when the cursor has a
        // row.
        Boolean bool = true;
        int count = 0;
        if (TextUtils.equals("1", type)) {
            cursor = db
                    .rawQuery(
                            "select count(1),IS_FLAG from T_B_DEVICE where LOGIN_NAME = ? and TYPE = ? and DEVICE_ID = ?",
                            new String[]{loginName, type, id});
        } else {
            cursor = db
                    .rawQuery(
                            "select count(1),IS_FLAG from T_B_DEVICE where LOGIN_NAME = ? AND TYPE = ? AND USER_ID = ?",
                            new String[]{loginName, type, id});
        }
        // The aggregate returns exactly one row. When rows match, IS_FLAG comes from one of them.
        // When none match it is NULL, but the count check below makes that irrelevant.
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
            bool = Boolean.parseBoolean(cursor.getString(1));
        }
        // Example: one row with IS_FLAG true gives count 1 and bool true, so 1 is returned. The
        // same row holding false gives 2, and no row gives 0. A count above 1 still maps to 1 or
        // 2, so callers cannot tell duplicates from a single row.
        return count == 0 ? 0 : bool ? 1 : 2;
    }

    /**
     * 更新设备的某一字段
     */
    public void updateDevice(String key, String keyTwo, String value, String id, String type) {
        SQLiteDatabase db = getWritableDatabase();
        // key and keyTwo are concatenated as column names, while value, id, the login and type are
        // bound. For example, updateDevice("REMARK", "DEVICE_ID", "x", "123", "1") sets REMARK to
        // x on type 1 rows whose DEVICE_ID is 123 under the current login.
        db.execSQL("update T_B_DEVICE set " + key + "=? where "+ keyTwo +"=? and LOGIN_NAME=? and TYPE=?",
                new String[]{value, id, STContext.getInst().getUser().getUserId(), type});
    }

    /**
     * 更新设备信息
     */
    public void updateRegion(UserDeviceBean msg) {
        SQLiteDatabase db = getWritableDatabase();
        // The type 1 branch also rewrites VOLUME, WIFI_STATE, GPS_STATE, SHOCK_STATE and
        // DEVICE_VERSION, which the other branch leaves untouched. Bind values must stay in
        // placeholder order: seventeen set values, then LOGIN_NAME, DEVICE_ID and TYPE, twenty in
        // all.
        if (TextUtils.equals("1", msg.type)) {
            db.execSQL(
                    "update T_B_DEVICE set USER_ID=?,DEVICE_ID=?,TYPE=?,VOLUME=?,WIFI_STATE=?,GPS_STATE=?,SHOCK_STATE=?,DEVICE_VERSION=?," +
                            "REMARK=?,CREATE_TIME=?,DEVICE_ICON=?,USER_NAME=?,IMEI=?,IS_FLAG=?,USER_PHONE=?,USER_DEVICE_ID=?,VALIDITY_PERIOD=?"
                            + "where LOGIN_NAME=? and DEVICE_ID = ? and TYPE = ?",
                    new String[]{msg.toUserId, msg.deviceId, msg.type, msg.volume,
                            msg.wifiState, msg.gpsState, msg.shockState,msg.deviceVersion,msg.remark, msg.createTime,
                            msg.deviceIcon, msg.userName, msg.imei, ""
                            + msg.isflag, msg.phone,
                            msg.userDeviceId,
                            msg.validityPeriod == null ? ""
                                    : msg.validityPeriod,
                            STContext.getInst().getUser().getUserId(),
                            msg.deviceId, msg.type});
        } else {
            // Rows of other types are found by USER_ID = toUserId, which is also the first value
            // set, so the identifying value does not change. This branch binds twelve set values
            // followed by the three WHERE values.
            db.execSQL(
                    "update T_B_DEVICE set USER_ID=?,DEVICE_ID=?,TYPE=?," +
                            "REMARK=?,CREATE_TIME=?,DEVICE_ICON=?,USER_NAME=?,IMEI=?,IS_FLAG=?,USER_PHONE=?,USER_DEVICE_ID=?,VALIDITY_PERIOD=?"
                            + "where LOGIN_NAME=? and USER_ID = ? and TYPE = ?",
                    new String[]{msg.toUserId, msg.deviceId, msg.type,
                            msg.remark, msg.createTime,
                            msg.deviceIcon, msg.userName, msg.imei, ""
                            + msg.isflag, msg.phone,
                            msg.userDeviceId,
                            msg.validityPeriod == null ? ""
                                    : msg.validityPeriod,
                            STContext.getInst().getUser().getUserId(),
                            msg.toUserId, msg.type});
        }

    }

    /**
     * 更新设备的IS_FLAG
     */
    public void updateRegion(Boolean bool, String type, String id) {
        // bool + "" stores the text true or false. A null Boolean becomes the text null, which
        // getDeviceCount and the list readers later parse as false.
        SQLiteDatabase db = getWritableDatabase();
        if (TextUtils.equals("1", type)) {
            db.execSQL(
                    "update T_B_DEVICE set IS_FLAG=?"
                            + "where LOGIN_NAME=? and DEVICE_ID = ? and TYPE = ?",
                    new String[]{bool + "",
                            STContext.getInst().getUser().getUserId(), id,
                            type});
        } else {
            db.execSQL(
                    "update T_B_DEVICE set IS_FLAG=?"
                            + "where LOGIN_NAME=? and USER_ID = ? and TYPE = ?",
                    new String[]{bool + "",
                            STContext.getInst().getUser().getUserId(), id,
                            type});
        }

    }

    /**
     * 删除设备
     *
     */
    public void deleteDevice( String type,String id) {
        // Takes type before id. Type 1 deletes by DEVICE_ID and any other type deletes by USER_ID,
        // always within the current login.
        SQLiteDatabase db = getWritableDatabase();
        if (TextUtils.equals("1", type)) {
            db.execSQL("delete from T_B_DEVICE where LOGIN_NAME=? and DEVICE_ID = ? and TYPE =?",
                    new String[]{STContext.getInst().getUser().getUserId(), id, type});
        }else{
            db.execSQL("delete from T_B_DEVICE where LOGIN_NAME=? and USER_ID = ? and TYPE =?",
                    new String[]{STContext.getInst().getUser().getUserId(), id, type});
        }

    }

    /**
     * 解除亲友授权
     *
     * @param userPhone
     */
    public void deleteDeviceUser(String userPhone) {
        SQLiteDatabase db = getWritableDatabase();

        // Removes every device row under this login that has this phone, whatever its type. It
        // then posts a DeviceListEvent, followed by a DeleteDeviceEvent carrying the phone.
        db.execSQL("delete from T_B_DEVICE where LOGIN_NAME=? and USER_PHONE=?", new String[]{STContext.getInst().getUser().getUserId(), userPhone});

        //关于设备列表，解除亲友授权的时候通知刷新
        EventBus.getDefault().post(new DeviceListEvent());
        EventBus.getDefault().post(new DeleteDeviceEvent(userPhone));
    }

    /* *************************************************************************************************************************************/

    /**
     * 保存留言
     */
    public void saveMessage(VoiceBean bean) {
        SQLiteDatabase db = getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("ICON", bean.icon);
        values.put("VOICE_CONTENT", bean.voiceContent);
        values.put("TIME", bean.time);
        values.put("TYPE", bean.type);
        values.put("FROM_TO_TYPE", bean.fromToType);
        values.put("TO_USER_ID", bean.toUserId);
        // Every saved message starts as the text false. setChatRecordIsRead later switches it to
        // true.
        values.put("IS_READ", "false");
        values.put("VOICE_ID", bean.voiceId);
        values.put("LOGIN_NAME", STContext.getInst().getUser().getUserId());

        db.insert("T_B_MESSAGE", null, values);
    }

    /**
     * 获取留言
     */
    public List<VoiceBean> getMessageList(String userId) {
        SQLiteDatabase db = getReadableDatabase();
        List<VoiceBean> list = new ArrayList<>();
        String loginName = STContext.getInst().getUser().getUserId();
        // Returns all messages exchanged with userId under the current login, in whatever order
        // SQLite returns them, because no ORDER BY is given.
        Cursor cursor = db
                .rawQuery(
                        "select ICON,VOICE_CONTENT,TIME,TYPE,FROM_TO_TYPE,TO_USER_ID,IS_READ,VOICE_ID from T_B_MESSAGE where LOGIN_NAME = ? and TO_USER_ID = ?",
                        new String[]{loginName, userId});
        VoiceBean bean;
        while (cursor.moveToNext()) {
            bean = new VoiceBean();
            bean.icon = cursor.getString(0);
            bean.voiceContent = cursor.getString(1);
            bean.time = cursor.getString(2);
            bean.type = cursor.getString(3);
            bean.fromToType = cursor.getString(4);
            bean.toUserId = cursor.getString(5);
            bean.voiceId = cursor.getString(7);
            // Only the exact text false maps to unread. true, NULL or any other value counts as
            // read.
            if (TextUtils.equals(cursor.getString(6), "false")) {
                bean.isRead = false;
            } else {
                bean.isRead = true;
            }

            list.add(bean);
        }
        cursor.close();
        return list;
    }

    public void setChatRecordIsRead(String userId, String voiceUrl) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on the partner id and voice content only, with no LOGIN_NAME condition. Every
        // row with that pair is marked read, whichever account stored it.
        db.execSQL("update T_B_MESSAGE set IS_READ='true' WHERE TO_USER_ID=? AND VOICE_CONTENT=?",
                new String[]{userId, voiceUrl});
    }

    /**
     * 删除全部留言
     */
    public void deleteMessage() {
        SQLiteDatabase db = getReadableDatabase();
        // Clears every voice message for every account.
        db.execSQL("delete from T_B_MESSAGE", new String[]{});
    }

    /**
     * 删除消息Box
     */
    public void deleteMessageBox() {
        SQLiteDatabase db = getReadableDatabase();
        // Resets all unread counters for every account.
        db.execSQL("delete from T_B_MESSAGE_BOX", new String[]{});
    }

    /**
     * 保存消息box
     */
    public void saveMessageBox(String id, int count) {
        // Always inserts a new row. Keeping one row per TYPE_ID relies on checking
        // getMessageBoxCount(id) first and calling updateMessageBox when that count is not 0. The
        // TEXT column stores the int as text, so 3 becomes '3', and getInt converts it back.
        SQLiteDatabase db = getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("TYPE_ID", id);
        values.put("COUNT", count);
        values.put("LOGIN_NAME", STContext.getInst().getUser().getUserId());

        db.insert("T_B_MESSAGE_BOX", null, values);
    }

    /**
     * 获取消息box
     */
    public int getMessageBox(String id) {
        // Returns 0 when this type has no row for the current login. If duplicates exist, it
        // returns the COUNT of the first row.
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery(
                "select COUNT from T_B_MESSAGE_BOX where LOGIN_NAME = ? AND TYPE_ID = ?",
                new String[]{STContext.getInst().getUser().getUserId(), id});
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 获取消息box数量，区分保存过或者未保存过
     */
    public int getMessageBoxCount(String id) {
        // Counts rows rather than reading COUNT: 0 means this type has never been saved for the
        // current login.
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        Cursor cursor = db
                .rawQuery(
                        "select count(1) from T_B_MESSAGE_BOX where LOGIN_NAME = ? AND TYPE_ID = ?",
                        new String[]{STContext.getInst().getUser().getUserId(),
                                id});
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 更新消息box
     */
    public void updateMessageBox(String id, int count) {
        SQLiteDatabase db = getWritableDatabase();
        // count + "" binds the number as text, matching how saveMessageBox stores it in the TEXT
        // column.
        db.execSQL("update T_B_MESSAGE_BOX set COUNT=?"
                        + "where LOGIN_NAME=? and TYPE_ID = ?",
                new String[]{count + "",
                        STContext.getInst().getUser().getUserId(), id});
    }

    /**
     * 获取消息box数量
     */
    public int getMessageBoxCount() {
        // Total across all types for the current login. For example, rows holding 2 and 3 give 5,
        // and no rows give 0.
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        Cursor cursor = db
                .rawQuery(
                        "select COUNT from T_B_MESSAGE_BOX where LOGIN_NAME = ?",
                        new String[]{STContext.getInst().getUser().getUserId()});
        while (cursor.moveToNext()) {
            count += cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 保存对象开关信息
     */
    public void saveMessageMain(String type, String id) {
        // Inserts without a duplicate check. Calling it twice for the same id leaves two switch
        // rows.
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put("TYPE", type);
        values.put("MESSAGE_ID", id);
        values.put("LOGIN_NAME", STContext.getInst().getUser().getUserId());

        db.insert("T_B_MESSAGE_MAIN", null, values);
    }

    /**
     * 删除对象开关信息
     */
    public void deleteMessageMain(String id) {
        SQLiteDatabase db = getReadableDatabase();
        // Matches on MESSAGE_ID alone, not TYPE or LOGIN_NAME. A friend-request switch and a
        // missing-person switch that point at the same number, such as 4, are both removed.
        db.execSQL("delete from T_B_MESSAGE_MAIN where MESSAGE_ID = ? ", new String[]{id});
    }

    /**
     * 获取消息开关信息
     */
    public List<MessageMainBean> getMessageMain() {
        SQLiteDatabase db = getReadableDatabase();
        List<MessageMainBean> list = new ArrayList<MessageMainBean>();
        // Each bean pairs the MESSAGE_ID with its TYPE flag. Callers use the TYPE to tell whether
        // the id refers to T_B_MESSAGE_USER or T_B_MESSAGE_EMERGENCY.
        Cursor cursor = db.rawQuery(
                "select MESSAGE_ID,TYPE from T_B_MESSAGE_MAIN where LOGIN_NAME = ?",
                new String[]{STContext.getInst().getUser().getUserId()});
        while (cursor.moveToNext()) {
            MessageMainBean bean = new MessageMainBean();
            bean.messageId = cursor.getString(0);
            bean.type = cursor.getString(1);
            list.add(bean);
        }
        return list;

    }

    /**
     * 删除好友请求消息
     */
    public void deleteMessageUser(String id) {
        SQLiteDatabase db = getReadableDatabase();
        // Removes only the request row. Its switch row in T_B_MESSAGE_MAIN stays until
        // deleteMessageMain or deleteMessageMainAboutUser deletes it.
        db.execSQL("delete from T_B_MESSAGE_USER where ID = ?", new String[]{id});

    }

    /**
     * 删除寻人消息
     */
    public void deleteMessageEmergency(String id) {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("delete from T_B_MESSAGE_EMERGENCY where ID = ?", new String[]{id});
    }

    /**
     * 根据user_id 删除main中的开关消息
     *
     * @param user_id
     */
    public void deleteMessageMainAboutUser(String user_id) {
        SQLiteDatabase db = getReadableDatabase();
        // The WHERE condition on main.LOGIN_NAME discards unmatched left-join rows, so only
        // requests from user_id that have a switch row under the current login are returned.
        Cursor cursor = db.rawQuery("select " +
                "user.ID,main.LOGIN_NAME,user.USER_ID " +
                "from T_B_MESSAGE_USER " +
                "as user left join T_B_MESSAGE_MAIN as main on user.ID = main.MESSAGE_ID where user.USER_ID = ? and main.LOGIN_NAME = ?", new String[]{user_id, STContext.getInst().getUser().getUserId()});
        // Only the first matching request is handled: its ID selects the switch rows to delete.
        // Further requests from the same user keep their switch rows.
        if (cursor.moveToNext()) {
            String message_id = cursor.getString(0);
            db.execSQL("delete from T_B_MESSAGE_MAIN where MESSAGE_ID = ?", new String[]{message_id});

        }

    }

    /**
     * 保存好友请求信息
     */
    public void saveMessageUser(MessageUserBean bean) {
        SQLiteDatabase db = getReadableDatabase();

        ContentValues values = new ContentValues();

        values.put("TYPE", bean.type);
        values.put("USER_ID", bean.userId);
        values.put("USER_NAME", bean.userName);
        values.put("USER_PHONE", bean.userPhone);
        values.put("USER_ICON", bean.userIcon);
        values.put("CONTENT", bean.content);
        values.put("STATE", bean.state);
        values.put("TIME", bean.time);

        // Insert before reading max(ID) below: AUTOINCREMENT gives the new row an ID above every
        // earlier one, so the max is this row's ID.
        db.insert("T_B_MESSAGE_USER", null, values);

        // The new ID becomes the switch row's MESSAGE_ID under the ADD_USER flag. For example, if
        // the highest earlier ID was 7, the new row gets 8 and the switch stores "8".
        saveMessageMain(MessageSystemFlag.ADD_USER.getFlag(), "" + getMessageUserMax());
    }

    /**
     * 获取user_message最大的id
     */
    public int getMessageUserMax() {
        SQLiteDatabase db = getReadableDatabase();
        int max = 0;
        Cursor cursor = db.rawQuery(
                "select max(ID) from T_B_MESSAGE_USER",
                new String[]{});
        if (cursor.moveToNext()) {
            // max(ID) over an empty table is NULL, which getInt reads as 0.
            max = cursor.getInt(0);
        }
        return max;
    }


    /**
     * 获取某用户的好友请求消息的ID
     *
     * @param userId
     */
    public int getMessageUserId(String userId) {
        // Returns the ID of the first request from userId that has a switch row under the current
        // login, or 0 when there is none.
        SQLiteDatabase db = getReadableDatabase();
        int id = 0;
        Cursor cursor = db.rawQuery(
                "select user.ID,main.LOGIN_NAME,user.USER_ID " +
                        "from T_B_MESSAGE_USER as user left join T_B_MESSAGE_MAIN as main " +
                        "on user.ID = main.MESSAGE_ID " +
                        "where user.USER_ID = ? and main.LOGIN_NAME = ?",
                new String[]{userId, STContext.getInst().getUser().getUserId()});
        if (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        return id;
    }

    /**
     * 获取系统消息
     */
    public List<MessageUserBean> getMessageSystemList() {
        SQLiteDatabase db = getReadableDatabase();
        List<MessageUserBean> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(
                "select user.ID,user.TYPE,user.USER_ID,user.USER_NAME,user.USER_PHONE,user.USER_ICON,user.CONTENT,user.STATE,user.TIME " +
                        "from T_B_MESSAGE_USER as user join T_B_MESSAGE_MAIN as main on user.ID = main.MESSAGE_ID " +
                        "where main.TYPE = ? and main.LOGIN_NAME = ?",
                new String[]{MessageSystemFlag.ADD_USER.getFlag(), STContext.getInst().getUser().getUserId()});
        while (cursor.moveToNext()) {
            MessageUserBean bean = new MessageUserBean();
            // bean.id is the row's AUTOINCREMENT ID, the same value saveMessageUser stored as
            // MESSAGE_ID in T_B_MESSAGE_MAIN.
            bean.id = cursor.getInt(0);
            bean.type = cursor.getString(1);
            bean.userId = cursor.getString(2);
            bean.userName = cursor.getString(3);
            bean.userPhone = cursor.getString(4);
            bean.userIcon = cursor.getString(5);
            bean.content = cursor.getString(6);
            bean.state = cursor.getString(7);
            bean.time = cursor.getString(8);
            list.add(bean);
        }

        return list;
    }

    /**
     * 获取好友请求消息
     */
    public MessageUserBean getMessageUser(String id) {
        // Looks the request up by row ID only. When the id matches no row, a bean with default
        // fields is returned, never null.
        SQLiteDatabase db = getReadableDatabase();
        MessageUserBean bean = new MessageUserBean();
        Cursor cursor = db.rawQuery(
                "select ID,TYPE,USER_ID,USER_NAME,USER_PHONE,USER_ICON,CONTENT,STATE,TIME from T_B_MESSAGE_USER where ID = ?",
                new String[]{id});

        if (cursor.moveToNext()) {
            bean.id = cursor.getInt(0);
            bean.type = cursor.getString(1);
            bean.userId = cursor.getString(2);
            bean.userName = cursor.getString(3);
            bean.userPhone = cursor.getString(4);
            bean.userIcon = cursor.getString(5);
            bean.content = cursor.getString(6);
            bean.state = cursor.getString(7);
            bean.time = cursor.getString(8);
        }
        return bean;
    }

    /**
     * 保存寻人信息
     */
    public void savePersonMessage(PersonMessageBean bean) {
        // Inserts the notice with no duplicate check, even for a repeated MISSING_ID, and then
        // registers a switch row for it.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("MISSING_ID", bean.missingId);
        values.put("MISSING_NAME", bean.missingName);
        values.put("MISSING_BIRTH", bean.missingBirth);
        values.put("MISSING_DATE", bean.missingDate);
        values.put("MISSING_PLACE", bean.missingPlace);
        values.put("PERSON_FEATURE", bean.personFeature);
        values.put("PERSON_ICON", bean.personIcon);
        values.put("MISSING_SEX", bean.missingSex);

        db.insert("T_B_MESSAGE_EMERGENCY", null, values);
        // Like saveMessageUser: the insert runs first, so max(ID) from getPersonMessageMax is the
        // new row's ID, stored under the EMERGENCY flag.
        saveMessageMain(MessageSystemFlag.EMERGENCY.getFlag(), "" + getPersonMessageMax());
    }

    /**
     * 获取最大的id
     */
    public int getPersonMessageMax() {
        SQLiteDatabase db = getReadableDatabase();
        int max = 0;
        Cursor cursor = db.rawQuery(
                "select max(ID) from T_B_MESSAGE_EMERGENCY",
                new String[]{});
        if (cursor.moveToNext()) {
            // An empty table makes max(ID) NULL, which getInt reads as 0.
            max = cursor.getInt(0);
        }
        return max;
    }

    /**
     * 获取寻人消息
     */
    public PersonMessageBean getPersonMessage(String id) {
        // Returns a bean with default fields when no row has this ID. The index order follows the
        // select list, with MISSING_SEX last at 8.
        SQLiteDatabase db = getReadableDatabase();
        PersonMessageBean bean = new PersonMessageBean();
        Cursor cursor = db.rawQuery(
                "select ID,MISSING_ID,MISSING_NAME,MISSING_BIRTH,MISSING_DATE,MISSING_PLACE,PERSON_FEATURE,PERSON_ICON,MISSING_SEX "
                        + "from T_B_MESSAGE_EMERGENCY where ID = ?",
                new String[]{id});

        if (cursor.moveToNext()) {
            bean.id = cursor.getInt(0);
            bean.missingId = cursor.getString(1);
            bean.missingName = cursor.getString(2);
            bean.missingBirth = cursor.getString(3);
            bean.missingDate = cursor.getString(4);
            bean.missingPlace = cursor.getString(5);
            bean.personFeature = cursor.getString(6);
            bean.personIcon = cursor.getString(7);
            bean.missingSex = cursor.getString(8);
        }
        return bean;
    }

    /**
     * 更新好友请求状态
     */
    public void updateMessageUserState(int id, String state) {
        SQLiteDatabase db = getWritableDatabase();
        // The int id is bound as text. The INTEGER affinity of ID makes a value such as '5' match
        // row 5.
        db.execSQL("update T_B_MESSAGE_USER set STATE=? where ID=?", new String[]{state, "" + id});
    }
}
