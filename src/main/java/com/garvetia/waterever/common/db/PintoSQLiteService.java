/*
 * Keeps the app's local data in one SQLite database and serves it through the GarveTiaDBService
 * methods: users, devices, single drink records, daily drink totals, drink goal history, feedback,
 * friends and messages. Callers get the one shared helper from getInstance. Most methods open a
 * connection, run one query or write, map cursor columns by position onto an entity, and close the
 * connection again. The save methods insert a row under a new 32-character id when the entity has
 * no id, and update by id otherwise. A STATUS column tracks upload state: '0' rows are listed for
 * upload and later set to '1', and device rows set to '4' are hidden from the device list methods.
 * integrateAnonymousData moves data saved under an anonymous user row onto a real user.
 */
package com.garvetia.waterever.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.DrinkDayCount;
import com.garvetia.waterever.Entity.DrinkObject;
import com.garvetia.waterever.Entity.DrinkTrail;
import com.garvetia.waterever.Entity.FeedBack;
import com.garvetia.waterever.Entity.Friend;
import com.garvetia.waterever.Entity.GarveTiaMessage;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.User;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class PintoSQLiteService extends SQLiteOpenHelper implements GarveTiaDBService {

    /**
     * The single shared helper. getInstance creates it on first use, so every caller works through
     * one SQLiteOpenHelper and one database file.
     */
    private static PintoSQLiteService instance = null;

    /**
     * Synchronized on the class so two threads calling at the same time cannot build two helpers.
     * Only the Context given on the first call is passed to the constructor; the Context of any
     * later call is ignored.
     */
    public synchronized static PintoSQLiteService getInstance(Context ctx) {
        if (instance == null){
        	instance = new PintoSQLiteService(ctx);
        }
        return instance;
    }
    
	/**
	 * Private, so the only way to get an instance is getInstance. When an existing database file
	 * has a lower version than the one passed to super, SQLiteOpenHelper calls onUpgrade the next
	 * time a connection is opened; when the file does not exist, it calls onCreate.
	 */
	private PintoSQLiteService(Context context) { 
		super(context, "pontointellip", null, 5);//第3个参数允许是null，null，代表表示使用的使默认的游标
	}
	/**
	 * Called once, when the database file is first created. Every table uses a TEXT ID primary
	 * key, which the save methods fill with a generated hex id. Many numeric-looking columns are
	 * declared TEXT, so the read methods parse them back or rely on SQLite's conversion in getInt,
	 * getDouble and getLong.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/**
         * 创建用户表
         * 电话，密码，QQ，微信，微博，姓名，昵称，单位，职位，性别，身高，体重，年龄，生日，国家，省市，
         * 地址，心情描述，头像，vip级别，注册时间，最后一次更新时间，运动频率，饮水称号，饮水称号描述，体重所属饮水量描述，电子邮箱，注册类别 和最后同步状态
         */
		db.execSQL("CREATE TABLE t_user(ID TEXT PRIMARY KEY,LOGIN_NAME TEXT,PHONE TEXT,PASSWORD TEXT,QQ TEXT,"
				+ "WEIXIN TEXT,WEIBO TEXT,EMAIL TEXT,NAME TEXT,NICK_NAME TEXT,COMPANY TEXT,POSITION TEXT,SEX TEXT,"
				+ "HEIGHT TEXT,WEIGHT TEXT,AGE TEXT,EXERCISE_FREQ TEXT,BIRTHDAY TEXT,COUNTRY TEXT,PROVINCE TEXT,CITY TEXT,"
				+ "PROFILE TEXT,AVATAR TEXT,LEVEL TEXT,CREATE_TIME TEXT,MODIFY_TIME TEXT,TITLE TEXT,TITLE_DESC TEXT,"
				+ "DRINK_OBJECT TEXT,REGISTER_TYPE TEXT,STATUS TEXT,TOKEN TEXT)");
		
		/**
		 * 创建产品表
		 * 用户id，产品类型，型号，设备sn，蓝牙mac地址，蓝牙名称，产品名称，软件版本号，使用环境，
		 * 基本信息，绑定状态，蓝牙设备类型，添加时间，数据同步状态和电量
		 */
		db.execSQL("CREATE TABLE t_my_pinto_device(ID TEXT PRIMARY KEY,USER_ID TEXT,PRODUCT_TYPE TEXT,"
				+ "MODEL TEXT,SID TEXT,BLE_MAC TEXT,BLE_NAME TEXT,NAME TEXT,ROM_VERSION TEXT,SCENE TEXT,INFO TEXT,"
				+ "BLE_BOND_STATE TEXT,BLE_DEVICE_TYPE TEXT,CREATE_TIME TEXT,STATUS TEXT,STATE_OF_CHARGE INTEGER)");
		
		/**
		 * 饮水目标数量记录表
		 * 用户id，当前体重，自定义目标，psdp目标，创建时间和数据同步状态
		 */
		db.execSQL("CREATE TABLE t_drink_object_his(ID TEXT PRIMARY KEY,USER_ID TEXT,CREATE_TIME TEXT,"
				+ "PSDP_OBJECT TEXT,CUSTOM_OBJECT TEXT,SEX TEXT,HEIGHT TEXT,WEIGHT TEXT,AGE TEXT,EXERCISE_FREQ TEXT,STATUS TEXT)");
		
		/**
		 * 饮水流水表
		 * 用户id，饮水时间，杯子id，饮水量，饮水温度，ph值，热量值，饮水质量和是否同步
		 */
		db.execSQL("CREATE TABLE t_drink_times_trail(ID TEXT PRIMARY KEY,USER_ID TEXT,DRINK_TIME TEXT,CUP_ID TEXT,"
				+ "VOLUME TEXT,TEMPERATURE TEXT,PH_VALUE TEXT,HEAT TEXT,QUALITY TEXT,CREATE_TIME TEXT,STATUS TEXT)");
		
		/**
		 * 天饮水量记录表
		 * 用户id，日期，目标量，psdp目标量，饮水量，饮水次数和是否同步，可用
		 */
		db.execSQL("CREATE TABLE t_drink_day_trail(ID TEXT PRIMARY KEY,USER_ID TEXT,DRINK_DATE NUMERIC,"
				+ "CUSTOM_OBJECTIVE INTEGER,PSDP_OBJECTIVE INTEGER,TOTAL_VOLUME INTEGER,DRINK_TIMES INTEGER,PSDP_ACCESS INTEGER,"
				+ "CREATE_TIME TEXT,MODIFY_TIME TEXT,STATUS TEXT)");
		
		/**
		 * 用户反馈表
		 * 反馈id，类型，回复反馈ID，用户id，用户名，注册类型，最后登录时间，客户端类型，
         * 操作系统，软件版本，内容，产品类别，产品型号，产品sn，时间，状态（0未同步，1已同步）
		 */
		db.execSQL("CREATE TABLE t_user_feedback(ID TEXT PRIMARY KEY,TYPE TEXT,REPLY_TO_ID TEXT,USER_ID TEXT,"
				+ "USER_NAME TEXT,REGISTER_TYPE TEXT,LOGIN_TIME TEXT,"
				+ "CLIENT_TYPE TEXT,OS_TYPE TEXT,APP_VERSION TEXT,"
				+ "CONTENT TEXT,PRODUCT_TYPE TEXT,PRODUCT_MODEL TEXT,"
				+ "PRODUCT_SID TEXT,CREATE_TIME NUMERIC,STATUS TEXT)");
		
		/**
		 * 好友表
		 * id，用户id，用户好友id，所属分组，显示标签，创建时间，状态,登录名,用户姓名,用户昵称,用户头像,用户性别,用户饮水目标,用户今日饮水量,提醒喝水时间
		 */
		db.execSQL("CREATE TABLE t_friends(ID TEXT PRIMARY KEY,USER_ID TEXT,FRIEND_ID TEXT,"
				+ "FRIEND_GROUP TEXT,LABEL TEXT,CREATE_TIME TEXT,STATUS TEXT,LOGIN_NAME TEXT,"
				+ "NAME TEXT,NICK_NAME TEXT,AVATAR TEXT,SEX TEXT,DRINK_OBJECT INTEGER,DRINK_TOTAL INTEGER,LAST_REMIND_TIME NUMERIC)");
		
		/**
		 * 我的消息表
		 * id,用户id，发送者id，发送者名字，发送者头像，消息类型，消息内容，发送时间，接收时间，状态 
		 */
		db.execSQL("CREATE TABLE t_my_message(ID TEXT PRIMARY KEY,"
				+ "USER_ID TEXT,SENDER_ID TEXT,SENDER_NAME TEXT,SENDER_AVATAR TEXT,TYPE TEXT,CONTENT TEXT,SEND_TIME NUMERIC,RECEIVE_TIME NUMERIC,"
				+ "STATUS TEXT)");
		
		/**
		 * 翼秤记录数据表
		 * 用户id，创建时间,产品id，体重，体重与上次相比，BMI，体内脂肪率，脂肪率与上次相比，体内水分率，水分率与上次相比，
		 * 内脏脂肪，内脏脂肪与上次相比，骨盐量，骨盐与上次相比，肌肉率，肌肉率与上次相比，基础代谢，代谢相比，状态
		 */
		db.execSQL("CREATE TABLE t_wing_records(ID TEXT PRIMARY KEY,USER_ID TEXT,"
				+"CREATE_TIME NUMERIC,PRODUCT_ID TEXT,WEIGHT TEXT,WEIGHT_CHG TEXT,BMI TEXT,"
				+"FAT_RATIO TEXT,FAT_RATIO_CHG TEXT,WATER_RATIO TEXT,WATER_RATIO_CHG TEXT,"
				+"VISCERA_FAT_RATIO TEXT,VISCERA_FAT_RATIO_CHG TEXT,BONE_MASS_INDEX TEXT,"
				+"BONE_MASS_INDEX_CHG TEXT,MUSCLE_RATIO TEXT,MUSCLE_RATIO_CHG TEXT,"
				+"BASAL_METABOLISM TEXT,BASAL_METABOLIC_RATIO TEXT,STATUS TEXT)");
		
		/**
		 * 翼秤统计数据表
		 * 用户id,统计类型,统计时间,体重,BMI,体内脂肪率,体内水分率,
		 * 内脏脂肪,骨量,肌肉率,基础代谢,代谢率,状态
		 */
		db.execSQL("CREATE TABLE t_wing_stat(ID TEXT PRIMARY KEY,USER_ID TEXT,"
				+ "STAT_TYPE TEXT,STAT_TIME NUMERIC,WEIGHT TEXT,BMI TEXT,FAT_RATIO REXT,WATER_RATIO TEXT,"
				+ "VISCERA_FAT_RATIO TEXT,BONE_MASS_INDEX TEXT,MUSCLE_RATIO TEXT,BASAL_METABOLISM TEXT,"
				+ "BASAL_METABOLIC_RATIO TEXT,STATUS TEXT)");
		
		/**
		 * 初始化反映一条数据
		 */
		Calendar cal = Calendar.getInstance();
		// Calendar.set with year, month and day leaves the hour, minute, second and millisecond
		// fields at the current time of day, so the stored millis of the seed row depend on when
		// the database is created. The value is written to the numeric CREATE_TIME column, which
		// listMyFeedback sorts on.
		cal.set(2015, Calendar.JANUARY, 1);
		// Seeds a single feedback row of TYPE 'R' with empty user fields and STATUS '0', so the
		// feedback list is not empty on a fresh install. CONTENT holds a key string stored exactly
		// as written. The id is built the same way as in the save methods: a random UUID with its
		// four dashes removed, giving 32 hex characters. Every value is either a constant or
		// generated here, and they are concatenated straight into the statement.
		String fbSql = "insert into t_user_feedback(ID,TYPE,REPLY_TO_ID,USER_ID,USER_NAME,REGISTER_TYPE,"
				+ "LOGIN_TIME,CLIENT_TYPE,OS_TYPE,APP_VERSION,CONTENT,PRODUCT_TYPE,PRODUCT_MODEL,PRODUCT_SID,CREATE_TIME,STATUS) "
				+ "values('"+UUID.randomUUID().toString().replace("-", "")+"','R','','','','','','','','','msg_feedback_description','','','',"
				+cal.getTimeInMillis()+",'0')";
		db.execSQL(fbSql);
		
	}

	/**
	 * Any change of version deletes all local data: each table is dropped and then rebuilt by
	 * onCreate. A plain DROP TABLE without IF EXISTS throws when the table is missing. Every table
	 * named here must therefore exist in the database being upgraded, and this list has to be kept
	 * in step with the tables created in onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table t_user");
		db.execSQL("drop table t_my_pinto_device");
		db.execSQL("drop table t_drink_object_his");
		db.execSQL("drop table t_drink_times_trail");
		db.execSQL("drop table t_drink_day_trail");
		db.execSQL("drop table t_user_feedback");
		db.execSQL("drop table t_friends");
		db.execSQL("drop table t_my_message");
		db.execSQL("drop table t_wing_records");
		db.execSQL("drop table t_wing_stat");
		// Rebuilds the schema and adds the seed feedback row again. Rows that existed before the
		// upgrade are not carried over.
		onCreate(db);
	}

	/**
	 * Maps every User field onto a column, writes the row, and closes the connection in finally.
	 * Any exception is caught and only logged, so a failed save returns normally and the caller is
	 * not told. Null text fields are stored as "", and dates are stored as text formatted with
	 * AppContext.DATE_FORMAT.
	 */
	@Override
	public synchronized void saveOrUpdateUser(User user){
		SQLiteDatabase db = this.getWritableDatabase();//开启数据库
		try {
			ContentValues values = new ContentValues();
			// Storing "" instead of null matters for getAnonymous. It matches rows whose
			// LOGIN_NAME and PASSWORD are both '', and a SQL NULL would not equal ''.
			values.put("PHONE", (user.getPhone()==null?"":user.getPhone()));
			values.put("PASSWORD", (user.getPassword()==null?"":user.getPassword()));
			values.put("QQ", (user.getQq()==null?"":user.getQq()));
			values.put("WEIXIN", (user.getWeixin()==null?"":user.getWeixin()));
			values.put("WEIBO", (user.getWeibo()==null?"":user.getWeibo()));
			values.put("EMAIL", (user.getEmail()==null?"":user.getEmail()));
			values.put("NAME", (user.getName()==null?"":user.getName()));
			values.put("NICK_NAME", (user.getNickName()==null?"":user.getNickName()));
			values.put("COMPANY", (user.getCompany()==null?"":user.getCompany()));
			values.put("POSITION", (user.getPosition()==null?"":user.getPosition()));
			values.put("SEX", (user.getSex()==null?"":user.getSex()));
			values.put("HEIGHT", (user.getHeight()==null?"":user.getHeight()));
			values.put("WEIGHT", (user.getWeight()==null?"":user.getWeight()));
			values.put("AGE", (user.getAge()==null?"":user.getAge()));
			values.put("EXERCISE_FREQ", (user.getExerciseFrequency()==null?"":user.getExerciseFrequency()));
			// A null birthday is stored as "". getUser treats that the same as an unparsable date
			// and returns null for it.
			if(user.getBirthday()!=null)
				values.put("BIRTHDAY", AppContext.DATE_FORMAT.format(user.getBirthday()));
			else
				values.put("BIRTHDAY", "");
			values.put("COUNTRY", (user.getCountry()==null?"":user.getCountry()));
			values.put("PROVINCE", (user.getProvince()==null?"":user.getProvince()));
			values.put("CITY", (user.getCity()==null?"":user.getCity()));
			values.put("PROFILE", (user.getProfile()==null?"":user.getProfile()));
			values.put("AVATAR", (user.getAvatar()==null?"":user.getAvatar()));
			values.put("LEVEL", (user.getLevel()==null?"":user.getLevel()));
			if(user.getCreateTime()!=null)
				values.put("CREATE_TIME", AppContext.DATE_FORMAT.format(user.getCreateTime()));
			else
				values.put("CREATE_TIME", "");
			if(user.getModifyTime()!=null)
				values.put("MODIFY_TIME", AppContext.DATE_FORMAT.format(user.getModifyTime()));
			else
				values.put("MODIFY_TIME", "");
			values.put("TITLE", (user.getTitle()==null?"":user.getTitle()));
			values.put("TITLE_DESC", (user.getTitleDesc()==null?"":user.getTitleDesc()));
			values.put("DRINK_OBJECT", (user.getDrinkObject()==null?"":user.getDrinkObject()));
			values.put("REGISTER_TYPE", (user.getRegisterType()==null?"":user.getRegisterType()));
			values.put("STATUS", (user.getStatus()==null?"":user.getStatus()));//0代表本地数据需要更新到服务器
			values.put("TOKEN", (user.getToken()==null?"":user.getToken()));
			values.put("LOGIN_NAME", (user.getLoginName()==null?"":user.getLoginName()));
			
			// With no id, the user gets a new 32-character id and a row is inserted. The id is
			// written back into the object so that a second save of the same object updates this
			// row and does not insert a duplicate.
			if (user.getId()==null||"".equals(user.getId())){
				String newId = UUID.randomUUID().toString().replace("-", "");
				values.put("ID", newId);
				db.insert("t_user", null, values);
				user.setId(newId);
			}else{
				// With an id, the method first checks whether the row exists, passing the open
				// connection so getUser does not close it mid-save. An existing row is updated. A
				// missing one is inserted under the caller's own id, so a user whose id was set
				// elsewhere still gets stored.
				User u = getUser(user.getId(),db);
				if (u!=null){
					db.update("t_user", values, "ID = ?", new String[]{user.getId()});
				}else{
					values.put("ID", user.getId());
					db.insert("t_user", null, values);
				}
			}
		} catch (Exception e) {
			AppContext.logDebug("保存用户出错", e);
		}finally{
			db.close();//关闭数据库
		}
	}
	
	/**
	 * Reads one user by ID and returns null when no row matches. Each getString index is the
	 * position of the column in the projection array, so adding or moving a column means updating
	 * the array and every index after it. When passdb is given, that connection is used and left
	 * open for the caller; otherwise the method opens its own connection and closes it.
	 */
	@Override
	public synchronized User getUser(String id,SQLiteDatabase passdb){
		SQLiteDatabase db = passdb!=null?passdb:this.getReadableDatabase();
		User u = null;
		Cursor cursor = db.query("t_user", new String[]{"ID","PHONE","PASSWORD","QQ",
				"WEIXIN","WEIBO","NAME","NICK_NAME","COMPANY","POSITION","SEX","HEIGHT","WEIGHT","AGE","BIRTHDAY",
				"COUNTRY","PROVINCE","CITY","PROFILE","AVATAR","LEVEL","CREATE_TIME","MODIFY_TIME","EXERCISE_FREQ",
				"TITLE","TITLE_DESC","DRINK_OBJECT","REGISTER_TYPE","EMAIL","STATUS","TOKEN","LOGIN_NAME"}, 
			"ID=?", new String[]{id}, null, null, null,null);
		if (cursor != null && cursor.moveToFirst()){
			u = new User();
			u.setId(cursor.getString(0));
			u.setPhone(cursor.getString(1));
			u.setPassword(cursor.getString(2));
			u.setQq(cursor.getString(3));
			u.setWeixin(cursor.getString(4));
			u.setWeibo(cursor.getString(5));
			u.setName(cursor.getString(6));
			u.setNickName(cursor.getString(7));
			u.setCompany(cursor.getString(8));
			u.setPosition(cursor.getString(9));
			u.setSex(cursor.getString(10));
			u.setHeight(cursor.getString(11));
			u.setWeight(cursor.getString(12));
			u.setAge(cursor.getString(13));
			// Birthday text is parsed with the same DATE_FORMAT used for writing. An empty value,
			// or text in any other pattern, gives a null birthday and does not throw.
			String tmp = cursor.getString(14);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setBirthday(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setBirthday(null);
				}
			}else{
				u.setBirthday(null);
			}
			u.setCountry(cursor.getString(15));
			u.setProvince(cursor.getString(16));
			u.setCity(cursor.getString(17));
			u.setProfile(cursor.getString(18));
			u.setAvatar(cursor.getString(19));
			u.setLevel(cursor.getString(20));
			tmp = cursor.getString(21);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setCreateTime(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setCreateTime(null);
				}
			}else{
				u.setCreateTime(null);
			}
			tmp = cursor.getString(22);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setModifyTime(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setModifyTime(null);
				}
			}else{
				u.setModifyTime(null);
			}
			u.setExerciseFrequency(cursor.getString(23));
			u.setTitle(cursor.getString(24));
			u.setTitleDesc(cursor.getString(25));
			u.setDrinkObject(cursor.getString(26));
			u.setRegisterType(cursor.getString(27));
			u.setEmail(cursor.getString(28));
			u.setStatus(cursor.getString(29));
			u.setToken(cursor.getString(30));
			u.setLoginName(cursor.getString(31));
		}
		// The cursor is closed before the connection. Skipping this would leave an open cursor on
		// a closed database.
		if (cursor!=null)
			cursor.close();
		// Closes only a connection this method opened. Closing a passed-in one would break
		// saveOrUpdateUser, which keeps using it after this call.
		if (passdb==null)
			db.close();
		return u;
	}

	/**
	 * Same mapping as getUser, but the single argument is matched against either LOGIN_NAME or
	 * PHONE. It is bound twice because each ? takes its own value. When several rows match, the
	 * first row the cursor returns is used, and the query has no ORDER BY to make that choice
	 * fixed.
	 */
	@Override
	public User getUserByPhone(String phone,SQLiteDatabase passdb){
		SQLiteDatabase db = passdb!=null?passdb:this.getReadableDatabase();
		User u = null;
		Cursor cursor = db.query("t_user", new String[]{"ID","PHONE","PASSWORD","QQ",
				"WEIXIN","WEIBO","NAME","NICK_NAME","COMPANY","POSITION","SEX","HEIGHT","WEIGHT","AGE","BIRTHDAY",
				"COUNTRY","PROVINCE","CITY","PROFILE","AVATAR","LEVEL","CREATE_TIME","MODIFY_TIME","EXERCISE_FREQ",
				"TITLE","TITLE_DESC","DRINK_OBJECT","REGISTER_TYPE","EMAIL","STATUS","TOKEN","LOGIN_NAME"}, 
			"LOGIN_NAME=? or PHONE=?", new String[]{phone,phone}, null, null, null,null);
		if (cursor != null && cursor.moveToFirst()){
			u = new User();
			u.setId(cursor.getString(0));
			u.setPhone(cursor.getString(1));
			u.setPassword(cursor.getString(2));
			u.setQq(cursor.getString(3));
			u.setWeixin(cursor.getString(4));
			u.setWeibo(cursor.getString(5));
			u.setName(cursor.getString(6));
			u.setNickName(cursor.getString(7));
			u.setCompany(cursor.getString(8));
			u.setPosition(cursor.getString(9));
			u.setSex(cursor.getString(10));
			u.setHeight(cursor.getString(11));
			u.setWeight(cursor.getString(12));
			u.setAge(cursor.getString(13));
			String tmp = cursor.getString(14);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setBirthday(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setBirthday(null);
				}
			}else{
				u.setBirthday(null);
			}
			u.setCountry(cursor.getString(15));
			u.setProvince(cursor.getString(16));
			u.setCity(cursor.getString(17));
			u.setProfile(cursor.getString(18));
			u.setAvatar(cursor.getString(19));
			u.setLevel(cursor.getString(20));
			tmp = cursor.getString(21);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setCreateTime(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setCreateTime(null);
				}
			}else{
				u.setCreateTime(null);
			}
			tmp = cursor.getString(22);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setModifyTime(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setModifyTime(null);
				}
			}else{
				u.setModifyTime(null);
			}
			u.setExerciseFrequency(cursor.getString(23));
			u.setTitle(cursor.getString(24));
			u.setTitleDesc(cursor.getString(25));
			u.setDrinkObject(cursor.getString(26));
			u.setRegisterType(cursor.getString(27));
			u.setEmail(cursor.getString(28));
			u.setStatus(cursor.getString(29));
			u.setToken(cursor.getString(30));
			u.setLoginName(cursor.getString(31));
		}
		if (cursor!=null)
			cursor.close();
		if (passdb==null)
			db.close();
		return u;
	}
	
	/**
	 * Looks up a user by login name and stored password, compared as exact text, and returns null
	 * unless both match one row. It always opens and closes its own connection and has no passdb
	 * parameter, so it must not be called while a connection from this helper is held open.
	 */
	@Override
	public User getUser4Login(String loginName,String pwd){
		SQLiteDatabase db = this.getReadableDatabase();//开启数据库
		User u = null;
		Cursor cursor = db.query("t_user", new String[]{"ID","PHONE","PASSWORD","QQ",
				"WEIXIN","WEIBO","NAME","NICK_NAME","COMPANY","POSITION","SEX","HEIGHT","WEIGHT","AGE","BIRTHDAY",
				"COUNTRY","PROVINCE","CITY","PROFILE","AVATAR","LEVEL","CREATE_TIME","MODIFY_TIME","EXERCISE_FREQ",
				"TITLE","TITLE_DESC","DRINK_OBJECT","REGISTER_TYPE","EMAIL","STATUS","TOKEN","LOGIN_NAME"}, 
			"LOGIN_NAME=? and PASSWORD=?", new String[]{loginName,pwd}, null, null, null,null);
		if (cursor != null && cursor.moveToFirst()){
			u = new User();
			u.setId(cursor.getString(0));
			u.setPhone(cursor.getString(1));
			u.setPassword(cursor.getString(2));
			u.setQq(cursor.getString(3));
			u.setWeixin(cursor.getString(4));
			u.setWeibo(cursor.getString(5));
			u.setName(cursor.getString(6));
			u.setNickName(cursor.getString(7));
			u.setCompany(cursor.getString(8));
			u.setPosition(cursor.getString(9));
			u.setSex(cursor.getString(10));
			u.setHeight(cursor.getString(11));
			u.setWeight(cursor.getString(12));
			u.setAge(cursor.getString(13));
			String tmp = cursor.getString(14);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setBirthday(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setBirthday(null);
				}
			}else{
				u.setBirthday(null);
			}
			u.setCountry(cursor.getString(15));
			u.setProvince(cursor.getString(16));
			u.setCity(cursor.getString(17));
			u.setProfile(cursor.getString(18));
			u.setAvatar(cursor.getString(19));
			u.setLevel(cursor.getString(20));
			tmp = cursor.getString(21);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setCreateTime(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setCreateTime(null);
				}
			}else{
				u.setCreateTime(null);
			}
			tmp = cursor.getString(22);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setModifyTime(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setModifyTime(null);
				}
			}else{
				u.setModifyTime(null);
			}
			u.setExerciseFrequency(cursor.getString(23));
			u.setTitle(cursor.getString(24));
			u.setTitleDesc(cursor.getString(25));
			u.setDrinkObject(cursor.getString(26));
			u.setRegisterType(cursor.getString(27));
			u.setEmail(cursor.getString(28));
			u.setStatus(cursor.getString(29));
			u.setToken(cursor.getString(30));
			u.setLoginName(cursor.getString(31));
		}
		if (cursor!=null)
			cursor.close();
		db.close();
		return u;
	}
	
	/**
	 * The anonymous user is identified only by empty LOGIN_NAME and empty PASSWORD.
	 * saveOrUpdateUser writes such a row whenever both fields are null on the entity. If several
	 * rows qualify, the first one returned is used.
	 */
	@Override
	public User getAnonymous(){
		SQLiteDatabase db = this.getReadableDatabase();//开启数据库
		User u = null;
		Cursor cursor = db.query("t_user", new String[]{"ID","PHONE","PASSWORD","QQ",
				"WEIXIN","WEIBO","NAME","NICK_NAME","COMPANY","POSITION","SEX","HEIGHT","WEIGHT","AGE","BIRTHDAY",
				"COUNTRY","PROVINCE","CITY","PROFILE","AVATAR","LEVEL","CREATE_TIME","MODIFY_TIME","EXERCISE_FREQ",
				"TITLE","TITLE_DESC","DRINK_OBJECT","REGISTER_TYPE","EMAIL","STATUS","TOKEN","LOGIN_NAME"}, 
			"LOGIN_NAME='' and PASSWORD=''", null, null, null, null,null);
		if (cursor != null && cursor.moveToFirst()){
			u = new User();
			u.setId(cursor.getString(0));
			u.setPhone(cursor.getString(1));
			u.setPassword(cursor.getString(2));
			u.setQq(cursor.getString(3));
			u.setWeixin(cursor.getString(4));
			u.setWeibo(cursor.getString(5));
			u.setName(cursor.getString(6));
			u.setNickName(cursor.getString(7));
			u.setCompany(cursor.getString(8));
			u.setPosition(cursor.getString(9));
			u.setSex(cursor.getString(10));
			u.setHeight(cursor.getString(11));
			u.setWeight(cursor.getString(12));
			u.setAge(cursor.getString(13));
			String tmp = cursor.getString(14);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setBirthday(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setBirthday(null);
				}
			}else{
				u.setBirthday(null);
			}
			u.setCountry(cursor.getString(15));
			u.setProvince(cursor.getString(16));
			u.setCity(cursor.getString(17));
			u.setProfile(cursor.getString(18));
			u.setAvatar(cursor.getString(19));
			u.setLevel(cursor.getString(20));
			tmp = cursor.getString(21);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setCreateTime(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setCreateTime(null);
				}
			}else{
				u.setCreateTime(null);
			}
			tmp = cursor.getString(22);
			if (tmp!=null&&!"".equals(tmp)){
				try {
					u.setModifyTime(AppContext.DATE_FORMAT.parse(tmp));
				} catch (ParseException e) {
					u.setModifyTime(null);
				}
			}else{
				u.setModifyTime(null);
			}
			u.setExerciseFrequency(cursor.getString(23));
			u.setTitle(cursor.getString(24));
			u.setTitleDesc(cursor.getString(25));
			u.setDrinkObject(cursor.getString(26));
			u.setRegisterType(cursor.getString(27));
			u.setEmail(cursor.getString(28));
			u.setStatus(cursor.getString(29));
			u.setToken(cursor.getString(30));
			u.setLoginName(cursor.getString(31));
		}
		if (cursor!=null)
			cursor.close();
		db.close();
		return u;
	}

	/**
	 * Removes the user row for good and always returns true, whether or not a row matched.
	 * String.valueOf turns a null id into the text "null", which no generated id equals, so
	 * nothing is deleted in that case.
	 */
	@Override
	public boolean deleteUser(String id){
		String sql = "delete from t_user where ID=?";
		SQLiteDatabase db = this.getReadableDatabase();//开启数据库
		db.execSQL(sql, new Object[]{String.valueOf(id)});
		db.close();
		return true;
	}
	
	/**
	 * Same insert-or-update pattern as users, with null text stored as "" and CREATE_TIME as
	 * DATE_FORMAT text. The update branch does not check that the row exists. A device with an id
	 * that is not in the table is therefore not stored at all, because the update changes zero
	 * rows.
	 */
	@Override
	public synchronized void saveOrUpdatePintoDevice(PintoDevice device){
		SQLiteDatabase db = this.getWritableDatabase();//开启数据库
		ContentValues values = new ContentValues();
		values.put("USER_ID",device.getUserId()==null?"":device.getUserId());
		values.put("PRODUCT_TYPE", device.getProductType()==null?"":device.getProductType());
		values.put("MODEL", device.getModel()==null?"":device.getModel());
		values.put("SID", device.getSid()==null?"":device.getSid());
		values.put("BLE_MAC", device.getBleMacAddr()==null?"":device.getBleMacAddr());
		values.put("BLE_NAME", device.getBleName()==null?"":device.getBleName());
		values.put("NAME", device.getName()==null?"":device.getName());
		values.put("ROM_VERSION", device.getRomVersion()==null?"":device.getRomVersion());
		values.put("SCENE", device.getScene()==null?"":device.getScene());
		values.put("INFO", device.getInfo()==null?"":device.getInfo());
		values.put("BLE_BOND_STATE", device.getBleBondState()==null?"":device.getBleBondState());
		values.put("BLE_DEVICE_TYPE", device.getBleDeviceType()==null?"":device.getBleDeviceType());
		if(device.getCreateDate()!=null)
			values.put("CREATE_TIME", AppContext.DATE_FORMAT.format(device.getCreateDate()));
		else
			values.put("CREATE_TIME", "");
		values.put("STATUS", device.getStatus()==null?"":device.getStatus());
		// STATE_OF_CHARGE is the one INTEGER column in this table. It is passed through without a
		// null check and read back with getInt.
		values.put("STATE_OF_CHARGE", device.getStateOfCharge());
		
		// A new device gets a generated id, written back into the object, so the next save of that
		// object becomes an update.
		if (device.getId()==null||"".equals(device.getId())){
			String newId = UUID.randomUUID().toString().replace("-", "");
			values.put("ID", newId);
			db.insert("t_my_pinto_device", null, values);
			device.setId(newId);
		}else{
			db.update("t_my_pinto_device", values, "ID = ?", new String[]{device.getId()});
		}
		db.close();
	}
	
	/**
	 * Reads one device by ID, whatever its STATUS, so devices soft-deleted with '4' are still
	 * returned. It returns null when no row matches.
	 */
	@Override
	public synchronized PintoDevice getPintoDevice(String id){
		PintoDevice device = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("t_my_pinto_device", new String[]{"ID","USER_ID","PRODUCT_TYPE",
				"MODEL","SID","BLE_MAC","BLE_NAME","NAME","ROM_VERSION","SCENE","INFO",
				"BLE_BOND_STATE","BLE_DEVICE_TYPE","CREATE_TIME","STATUS","STATE_OF_CHARGE"}, 
			"ID=?", new String[]{id}, null, null, null,null);
		if (cursor != null && cursor.moveToFirst()){
			device = new PintoDevice();
			device.setId(cursor.getString(0));
			device.setUserId(cursor.getString(1));
			device.setProductType(cursor.getString(2));
			device.setModel(cursor.getString(3));
			device.setSid(cursor.getString(4));
			device.setBleMacAddr(cursor.getString(5));
			device.setBleName(cursor.getString(6));
			device.setName(cursor.getString(7));
			device.setRomVersion(cursor.getString(8));
			device.setScene(cursor.getString(9));
			device.setInfo(cursor.getString(10));
			device.setBleBondState(cursor.getString(11));
			device.setBleDeviceType(cursor.getString(12));
			// The broad catch covers both a null CREATE_TIME, where parse throws
			// NullPointerException, and "" or text in another pattern, where it throws
			// ParseException. In each case the create date becomes null.
			try{
				device.setCreateDate(AppContext.DATE_FORMAT.parse(cursor.getString(13)));
			}catch(Exception e){
				device.setCreateDate(null);
			}
			device.setStatus(cursor.getString(14));
			device.setStateOfCharge(cursor.getInt(15));
		}
		if (cursor!=null)
			cursor.close();
		db.close();
		return device;
	}
	
	/**
	 * Like the one-argument lookup, but the row must also belong to userId, so another user's
	 * device with the same ID gives null. Unlike that overload, this method is not synchronized.
	 */
	@Override
	public PintoDevice getPintoDevice(String id,String userId){
		PintoDevice device = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("t_my_pinto_device", new String[]{"ID","USER_ID","PRODUCT_TYPE",
				"MODEL","SID","BLE_MAC","BLE_NAME","NAME","ROM_VERSION","SCENE","INFO",
				"BLE_BOND_STATE","BLE_DEVICE_TYPE","CREATE_TIME","STATUS","STATE_OF_CHARGE"}, 
			"ID=? and USER_ID=?", new String[]{id,userId}, null, null, null,null);
		if (cursor != null && cursor.moveToFirst()){
			device = new PintoDevice();
			device.setId(cursor.getString(0));
			device.setUserId(cursor.getString(1));
			device.setProductType(cursor.getString(2));
			device.setModel(cursor.getString(3));
			device.setSid(cursor.getString(4));
			device.setBleMacAddr(cursor.getString(5));
			device.setBleName(cursor.getString(6));
			device.setName(cursor.getString(7));
			device.setRomVersion(cursor.getString(8));
			device.setScene(cursor.getString(9));
			device.setInfo(cursor.getString(10));
			device.setBleBondState(cursor.getString(11));
			device.setBleDeviceType(cursor.getString(12));
			try{
				device.setCreateDate(AppContext.DATE_FORMAT.parse(cursor.getString(13)));
			}catch(Exception e){
				device.setCreateDate(null);
			}
			device.setStatus(cursor.getString(14));
			device.setStateOfCharge(cursor.getInt(15));
		}
		if (cursor!=null)
			cursor.close();
		db.close();
		return device;
	}
	
	/**
	 * Finds a device by its BLE_MAC text, which must match exactly as stored, including letter
	 * case and separators. No STATUS filter is applied, and if two rows share a MAC, the first one
	 * returned is used.
	 */
	@Override
	public synchronized PintoDevice getPintoDeviceByMac(String mac){
		PintoDevice device = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("t_my_pinto_device", new String[]{"ID","USER_ID","PRODUCT_TYPE",
				"MODEL","SID","BLE_MAC","BLE_NAME","NAME","ROM_VERSION","SCENE","INFO",
				"BLE_BOND_STATE","BLE_DEVICE_TYPE","CREATE_TIME","STATUS","STATE_OF_CHARGE"}, 
			"BLE_MAC=?", new String[]{mac}, null, null, null,null);
		if (cursor != null && cursor.moveToFirst()){
			device = new PintoDevice();
			device.setId(cursor.getString(0));
			device.setUserId(cursor.getString(1));
			device.setProductType(cursor.getString(2));
			device.setModel(cursor.getString(3));
			device.setSid(cursor.getString(4));
			device.setBleMacAddr(cursor.getString(5));
			device.setBleName(cursor.getString(6));
			device.setName(cursor.getString(7));
			device.setRomVersion(cursor.getString(8));
			device.setScene(cursor.getString(9));
			device.setInfo(cursor.getString(10));
			device.setBleBondState(cursor.getString(11));
			device.setBleDeviceType(cursor.getString(12));
			try{
				device.setCreateDate(AppContext.DATE_FORMAT.parse(cursor.getString(13)));
			}catch(Exception e){
				device.setCreateDate(null);
			}
			device.setStatus(cursor.getString(14));
			device.setStateOfCharge(cursor.getInt(15));
		}
		if (cursor!=null)
			cursor.close();
		db.close();
		return device;
	}
	
	/**
	 * Finds a device by its NAME column, with the same first-match rule and no STATUS filter.
	 */
	@Override
	public PintoDevice getPintoDeviceByName(String name){
		PintoDevice device = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("t_my_pinto_device", new String[]{"ID","USER_ID","PRODUCT_TYPE",
				"MODEL","SID","BLE_MAC","BLE_NAME","NAME","ROM_VERSION","SCENE","INFO",
				"BLE_BOND_STATE","BLE_DEVICE_TYPE","CREATE_TIME","STATUS","STATE_OF_CHARGE"}, 
			"NAME=?", new String[]{name}, null, null, null,null);
		if (cursor != null && cursor.moveToFirst()){
			device = new PintoDevice();
			device.setId(cursor.getString(0));
			device.setUserId(cursor.getString(1));
			device.setProductType(cursor.getString(2));
			device.setModel(cursor.getString(3));
			device.setSid(cursor.getString(4));
			device.setBleMacAddr(cursor.getString(5));
			device.setBleName(cursor.getString(6));
			device.setName(cursor.getString(7));
			device.setRomVersion(cursor.getString(8));
			device.setScene(cursor.getString(9));
			device.setInfo(cursor.getString(10));
			device.setBleBondState(cursor.getString(11));
			device.setBleDeviceType(cursor.getString(12));
			try{
				device.setCreateDate(AppContext.DATE_FORMAT.parse(cursor.getString(13)));
			}catch(Exception e){
				device.setCreateDate(null);
			}
			device.setStatus(cursor.getString(14));
			device.setStateOfCharge(cursor.getInt(15));
		}
		if (cursor!=null)
			cursor.close();
		db.close();
		return device;
	}
	
	/**
	 * Lists devices of every user except those with STATUS '4'. It returns an empty list when none
	 * qualify and null only when rawQuery returns no cursor.
	 */
	@Override
	public List<PintoDevice> listPintoDevices(){
		List<PintoDevice> retList = new ArrayList<PintoDevice>();
		String sql = "select ID,USER_ID,PRODUCT_TYPE,MODEL,SID,BLE_MAC,BLE_NAME,NAME,ROM_VERSION,SCENE,INFO,BLE_BOND_STATE,BLE_DEVICE_TYPE,CREATE_TIME,STATUS,STATE_OF_CHARGE from t_my_pinto_device where STATUS<>'4'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor==null){
			db.close();
			retList = null;
		}else{
			// A new cursor starts before the first row, so moveToNext visits each row exactly once
			// and the loop ends after the last one.
			while(cursor.moveToNext()){
				PintoDevice device = new PintoDevice();
				device.setId(cursor.getString(0));
				device.setUserId(cursor.getString(1));
				device.setProductType(cursor.getString(2));
				device.setModel(cursor.getString(3));
				device.setSid(cursor.getString(4));
				device.setBleMacAddr(cursor.getString(5));
				device.setBleName(cursor.getString(6));
				device.setName(cursor.getString(7));
				device.setRomVersion(cursor.getString(8));
				device.setScene(cursor.getString(9));
				device.setInfo(cursor.getString(10));
				device.setBleBondState(cursor.getString(11));
				device.setBleDeviceType(cursor.getString(12));
				try{
					device.setCreateDate(AppContext.DATE_FORMAT.parse(cursor.getString(13)));
				}catch(Exception e){
					device.setCreateDate(null);
				}
				device.setStatus(cursor.getString(14));
				device.setStateOfCharge(cursor.getInt(15));
				retList.add(device);
			}
			cursor.close();
			db.close();
		}
		return retList;
	}
	
	/**
	 * Same as listPintoDevices but limited to one user. Soft-deleted devices are still excluded.
	 */
	@Override
	public synchronized List<PintoDevice> listUserPintoDevices(String userId){
		List<PintoDevice> retList = new ArrayList<PintoDevice>();
		String sql = "select ID,USER_ID,PRODUCT_TYPE,MODEL,SID,BLE_MAC,BLE_NAME,NAME,ROM_VERSION,SCENE,INFO,BLE_BOND_STATE,BLE_DEVICE_TYPE,CREATE_TIME,STATUS,STATE_OF_CHARGE from t_my_pinto_device where USER_ID=? and STATUS<>'4'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		if (cursor==null){
			db.close();
			retList = null;
		}else{
			while(cursor.moveToNext()){
				PintoDevice device = new PintoDevice();
				device.setId(cursor.getString(0));
				device.setUserId(cursor.getString(1));
				device.setProductType(cursor.getString(2));
				device.setModel(cursor.getString(3));
				device.setSid(cursor.getString(4));
				device.setBleMacAddr(cursor.getString(5));
				device.setBleName(cursor.getString(6));
				device.setName(cursor.getString(7));
				device.setRomVersion(cursor.getString(8));
				device.setScene(cursor.getString(9));
				device.setInfo(cursor.getString(10));
				device.setBleBondState(cursor.getString(11));
				device.setBleDeviceType(cursor.getString(12));
				try{
					device.setCreateDate(AppContext.DATE_FORMAT.parse(cursor.getString(13)));
				}catch(Exception e){
					device.setCreateDate(null);
				}
				device.setStatus(cursor.getString(14));
				device.setStateOfCharge(cursor.getInt(15));
				retList.add(device);
			}
			cursor.close();
			db.close();
		}
		return retList;
	}
	
	/**
	 * Lists the user's devices in STATUS '0', the rows waiting for upload. Soft-deleted rows carry
	 * '4', not '0', so they appear only in listUserDeletedPintoDevices.
	 */
	@Override
	public synchronized List<PintoDevice> listUserUnSynPintoDevices(String userId){
		List<PintoDevice> retList = new ArrayList<PintoDevice>();
		String sql = "select ID,USER_ID,PRODUCT_TYPE,MODEL,SID,BLE_MAC,BLE_NAME,NAME,ROM_VERSION,SCENE,INFO,BLE_BOND_STATE,BLE_DEVICE_TYPE,CREATE_TIME,STATUS,STATE_OF_CHARGE from t_my_pinto_device where USER_ID=? and STATUS='0'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		if (cursor==null){
			db.close();
			retList = null;
		}else{
			while(cursor.moveToNext()){
				PintoDevice device = new PintoDevice();
				device.setId(cursor.getString(0));
				device.setUserId(cursor.getString(1));
				device.setProductType(cursor.getString(2));
				device.setModel(cursor.getString(3));
				device.setSid(cursor.getString(4));
				device.setBleMacAddr(cursor.getString(5));
				device.setBleName(cursor.getString(6));
				device.setName(cursor.getString(7));
				device.setRomVersion(cursor.getString(8));
				device.setScene(cursor.getString(9));
				device.setInfo(cursor.getString(10));
				device.setBleBondState(cursor.getString(11));
				device.setBleDeviceType(cursor.getString(12));
				try{
					device.setCreateDate(AppContext.DATE_FORMAT.parse(cursor.getString(13)));
				}catch(Exception e){
					device.setCreateDate(null);
				}
				device.setStatus(cursor.getString(14));
				device.setStateOfCharge(cursor.getInt(15));
				retList.add(device);
			}
			cursor.close();
			db.close();
		}
		return retList;
	}
	
	/**
	 * Lists only the user's soft-deleted devices, those that deletePintoDevice set to STATUS '4'.
	 */
	@Override
	public List<PintoDevice> listUserDeletedPintoDevices(String userId){
		List<PintoDevice> retList = new ArrayList<PintoDevice>();
		String sql = "select ID,USER_ID,PRODUCT_TYPE,MODEL,SID,BLE_MAC,BLE_NAME,NAME,ROM_VERSION,SCENE,INFO,BLE_BOND_STATE,BLE_DEVICE_TYPE,CREATE_TIME,STATUS,STATE_OF_CHARGE from t_my_pinto_device where USER_ID=? and STATUS='4'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		if (cursor==null){
			db.close();
			retList = null;
		}else{
			while(cursor.moveToNext()){
				PintoDevice device = new PintoDevice();
				device.setId(cursor.getString(0));
				device.setUserId(cursor.getString(1));
				device.setProductType(cursor.getString(2));
				device.setModel(cursor.getString(3));
				device.setSid(cursor.getString(4));
				device.setBleMacAddr(cursor.getString(5));
				device.setBleName(cursor.getString(6));
				device.setName(cursor.getString(7));
				device.setRomVersion(cursor.getString(8));
				device.setScene(cursor.getString(9));
				device.setInfo(cursor.getString(10));
				device.setBleBondState(cursor.getString(11));
				device.setBleDeviceType(cursor.getString(12));
				try{
					device.setCreateDate(AppContext.DATE_FORMAT.parse(cursor.getString(13)));
				}catch(Exception e){
					device.setCreateDate(null);
				}
				device.setStatus(cursor.getString(14));
				device.setStateOfCharge(cursor.getInt(15));
				retList.add(device);
			}
			cursor.close();
			db.close();
		}
		return retList;
	}
	
	/**
	 * Physically removes the row, unlike deletePintoDevice, and always returns true. After this
	 * call no lookup, including the deleted list, can find the device.
	 */
	@Override
	public boolean reldeletePintoDevice(String id){
		String sql = "delete from t_my_pinto_device where ID=?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql, new Object[]{String.valueOf(id)});
		db.close();
		return true;
	}
	
	/**
	 * Soft delete: the row stays in the table with STATUS '4'. The list methods with a STATUS
	 * filter then hide it or return it as deleted, while the lookups by id, MAC and name still
	 * find it. Any earlier STATUS, including a pending '0', is overwritten. The method returns
	 * true whether or not a row matched.
	 */
	@Override
	public boolean deletePintoDevice(String id){
		String sql = "update t_my_pinto_device set STATUS='4' where ID=?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql, new Object[]{String.valueOf(id)});
		db.close();
		return true;
	}
	
	/**
	 * Insert-or-update for a user's drink goal record. USER_ID is stored as given, without the
	 * null-to-"" step used for the other text fields. The update branch does not check that the
	 * row exists.
	 */
	@Override
	public void saveOrUpdateDrinkObjectHistory(DrinkObject object){
		SQLiteDatabase db = this.getWritableDatabase();//开启数据库
		ContentValues values = new ContentValues();
		values.put("USER_ID", (object.getUserId()));
		if(object.getCreateTime()!=null)
			values.put("CREATE_TIME", AppContext.DATE_FORMAT.format(object.getCreateTime()));
		else
			values.put("CREATE_TIME", "");
		// Both goals are written as text with String.valueOf, for example 2000 becomes "2000".
		// listUserUnSynDrinkObjectHis turns the text back into an int with Integer.parseInt.
		values.put("PSDP_OBJECT", String.valueOf(object.getPsdpObject()));
		values.put("CUSTOM_OBJECT", String.valueOf(object.getCustomObject()));
		values.put("SEX", (object.getSex()==null?"":object.getSex()));
		values.put("HEIGHT", (object.getHeight()==null?"":object.getHeight()));
		values.put("WEIGHT", (object.getWeight()==null?"":object.getWeight()));
		values.put("AGE", (object.getAge()==null?"":object.getAge()));
		values.put("EXERCISE_FREQ", (object.getExerciseFrequency()==null?"":object.getExerciseFrequency()));
		values.put("STATUS", object.getStatus()==null?"":object.getStatus());//0代表本地数据需要更新到服务器
		if (object.getId()==null||"".equals(object.getId())){
			String newId = UUID.randomUUID().toString().replace("-", "");
			values.put("ID", newId);
			db.insert("t_drink_object_his", null, values);
			object.setId(newId);
		}else{
			db.update("t_drink_object_his", values, "ID = ?", new String[]{object.getId()});
		}
		db.close();//关闭数据库
	}

	/**
	 * Lists the user's goal history rows in STATUS '0', the rows waiting for upload. It returns
	 * null only when rawQuery returns no cursor.
	 */
	@Override
	public List<DrinkObject> listUserUnSynDrinkObjectHis(String userId){
		List<DrinkObject> retList = new ArrayList<DrinkObject>();
		String sql = "select ID,USER_ID,CREATE_TIME,PSDP_OBJECT,CUSTOM_OBJECT,SEX,HEIGHT,WEIGHT,AGE,EXERCISE_FREQ,STATUS from t_drink_object_his where USER_ID=? and STATUS='0'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		if (cursor==null){
			db.close();
			retList = null;
		}else{
			while(cursor.moveToNext()){
				DrinkObject obj = new DrinkObject();
				obj.setId(cursor.getString(0));
				obj.setUserId(cursor.getString(1));
				try{
					obj.setCreateTime(AppContext.DATE_FORMAT.parse(cursor.getString(2)));
				}catch(Exception e){
					obj.setCreateTime(null);
				}
				// Integer.parseInt accepts only a plain integer. Text such as "" or "2000.5"
				// throws, and the goal is then set to 0.
				try{
					obj.setPsdpObject(Integer.parseInt(cursor.getString(3)));
				}catch(Exception e){
					obj.setPsdpObject(0);
				}
				try{
					obj.setCustomObject(Integer.parseInt(cursor.getString(4)));
				}catch(Exception e){
					obj.setCustomObject(0);
				}
				obj.setSex(cursor.getString(5));
				obj.setHeight(cursor.getString(6));
				obj.setWeight(cursor.getString(7));
				obj.setAge(cursor.getString(8));
				obj.setExerciseFrequency(cursor.getString(9));
				obj.setStatus(cursor.getString(10));
				retList.add(obj);
			}
			cursor.close();
			db.close();
		}
		return retList;
	}
	
	/**
	 * Insert-or-update for a single drink record. DRINK_TIME is stored as DATE_FORMAT text. The
	 * range methods below compare that text with string bounds and pass it to SQLite's strftime,
	 * so the stored pattern decides both how ranges sort and whether the day grouping works.
	 */
	@Override
	public synchronized void saveOrUpdateDrinkTrail(DrinkTrail tail){
		SQLiteDatabase db = this.getWritableDatabase();//开启数据库
		ContentValues values = new ContentValues();
		values.put("USER_ID", (tail.getUserId()));
		if(tail.getDrinkTime()!=null)
			values.put("DRINK_TIME", AppContext.DATE_FORMAT.format(tail.getDrinkTime()));
		else
			values.put("DRINK_TIME", "");
		values.put("CUP_ID", (tail.getCupId()==null?"":tail.getCupId()));
		// Volume, temperature, pH and heat go into TEXT columns as text. The list methods read
		// them with getInt and getDouble, which convert the text; for example "250" reads as 250.
		values.put("VOLUME", String.valueOf(tail.getVolume()));
		values.put("TEMPERATURE", String.valueOf(tail.getTemperature()));
		values.put("PH_VALUE", String.valueOf(tail.getPhValue()));
		values.put("HEAT", String.valueOf(tail.getHeat()));
		values.put("QUALITY", (tail.getQuality()==null?"":tail.getQuality()));
		if(tail.getCreateTime()!=null)
			values.put("CREATE_TIME", AppContext.DATE_FORMAT.format(tail.getCreateTime()));
		else
			values.put("CREATE_TIME", "");
		values.put("STATUS", tail.getStatus()==null?"":tail.getStatus());//0代表本地数据需要更新到服务器
		// A record with no id gets a new one, written back into the object. An id that is not in
		// the table turns the save into an update of zero rows.
		if (tail.getId()==null||"".equals(tail.getId())){
			String newId = UUID.randomUUID().toString().replace("-", "");
			values.put("ID", newId);
			db.insert("t_drink_times_trail", null, values);
			tail.setId(newId);
		}else{
			db.update("t_drink_times_trail", values, "ID = ?", new String[]{tail.getId()});
		}
		db.close();//关闭数据库
	}
	
	/**
	 * Lists the user's drink records in STATUS '0' for upload. markDrinkTrailSyned later sets the
	 * user's rows to '1'.
	 */
	@Override
	public synchronized List<DrinkTrail> listUnSynDrinkTrail(String userId){
		List<DrinkTrail> retList = new ArrayList<DrinkTrail>();
		String sql = "select ID,USER_ID,DRINK_TIME,CUP_ID,VOLUME,TEMPERATURE,PH_VALUE,HEAT,QUALITY,CREATE_TIME,STATUS from t_drink_times_trail where USER_ID=? and STATUS='0'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		if (cursor==null){
			db.close();
			retList = null;
		}else{
			while(cursor.moveToNext()){
				DrinkTrail trail = new DrinkTrail();
				trail.setId(cursor.getString(0));
				trail.setUserId(cursor.getString(1));
				try{
					trail.setDrinkTime(AppContext.DATE_FORMAT.parse(cursor.getString(2)));
				}catch(Exception e){
					trail.setDrinkTime(null);
				}
				trail.setCupId(cursor.getString(3));
				// getInt and getDouble on a TEXT value convert it the way SQLite casts text to a
				// number, so text that does not start with a number reads as 0.
				trail.setVolume(cursor.getInt(4));
				trail.setTemperature(cursor.getDouble(5));
				trail.setPhValue(cursor.getDouble(6));
				trail.setHeat(cursor.getDouble(7));
				trail.setQuality(cursor.getString(8));
				try{
					trail.setCreateTime(AppContext.DATE_FORMAT.parse(cursor.getString(9)));
				}catch(Exception e){
					trail.setCreateTime(null);
				}
				trail.setStatus(cursor.getString(10));
				retList.add(trail);
			}
			cursor.close();
			db.close();
		}
		return retList;
	}
	
	/**
	 * Returns the user's drink records whose DRINK_TIME text lies between start and end, with both
	 * bounds included. The bounds are compared as text, so they must use the same DATE_FORMAT
	 * pattern as the stored times. STATUS is not filtered, and the query has no ORDER BY.
	 */
	@Override
	public synchronized List<DrinkTrail> listTodayDrinkTrail(String userId,String start,String end){
		List<DrinkTrail> retList = new ArrayList<DrinkTrail>();
		String sql = "select ID,USER_ID,DRINK_TIME,CUP_ID,VOLUME,TEMPERATURE,PH_VALUE,HEAT,QUALITY,CREATE_TIME,STATUS from t_drink_times_trail where USER_ID=? and DRINK_TIME>=? and DRINK_TIME<=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId),String.valueOf(start),String.valueOf(end)});
		if (cursor==null){
			db.close();
			retList = null;
		}else{
			while(cursor.moveToNext()){
				DrinkTrail trail = new DrinkTrail();
				trail.setId(cursor.getString(0));
				trail.setUserId(cursor.getString(1));
				try{
					trail.setDrinkTime(AppContext.DATE_FORMAT.parse(cursor.getString(2)));
				}catch(Exception e){
					trail.setDrinkTime(null);
				}
				trail.setCupId(cursor.getString(3));
				trail.setVolume(cursor.getInt(4));
				trail.setTemperature(cursor.getDouble(5));
				trail.setPhValue(cursor.getDouble(6));
				trail.setHeat(cursor.getDouble(7));
				trail.setQuality(cursor.getString(8));
				try{
					trail.setCreateTime(AppContext.DATE_FORMAT.parse(cursor.getString(9)));
				}catch(Exception e){
					trail.setCreateTime(null);
				}
				trail.setStatus(cursor.getString(10));
				retList.add(trail);
			}
			cursor.close();
			db.close();
		}
		return retList;
	}
	
	/**
	 * Sums drink volume per day over a text range of DRINK_TIME. The key is month/day and the
	 * value is the total as text. For example, 200 and 300 on the same day give one entry with
	 * value "500". The LinkedHashMap keeps the order in which the cursor returns the groups. The
	 * result is null only when there is no cursor, and otherwise may be empty.
	 */
	@Override
	public synchronized LinkedHashMap<String, String> listRangeDrinkTrail(String userId,String start,String end){
		LinkedHashMap<String,String> map = null;
		// The key has no year, so a range longer than a year merges the same month and day from
		// different years. strftime returns NULL for text SQLite does not read as a time, and all
		// such rows fall into one group with a null key.
		String sql = "select  strftime('%m/%d', DRINK_TIME) as DRINK_DATE, SUM(VOLUME) as TOTAL_DRINK from t_drink_times_trail where USER_ID=? and DRINK_TIME>=? and DRINK_TIME<=? GROUP BY DRINK_DATE";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId),String.valueOf(start),String.valueOf(end)});
		if (cursor==null){
			db.close();
		}else{
			map = new LinkedHashMap<String, String>();
			while(cursor.moveToNext()){
				// SUM over TEXT VOLUME converts each value to a number. getInt reads the total,
				// which String.valueOf turns back into text for the map.
				map.put(cursor.getString(0), String.valueOf(cursor.getInt(1)));
			}
			cursor.close();
			db.close();
		}
		return map;
	}
	
	/**
	 * Finds one drink record by exact user, volume and drink time, all compared as text. The
	 * volume argument must therefore match what String.valueOf produced when the record was saved,
	 * and drinkTime must match the stored DATE_FORMAT text exactly. It returns null when nothing
	 * matches.
	 */
	@Override
	public synchronized DrinkTrail getDrinkTrail(String userId,String volume,String drinkTime){
		DrinkTrail trail = null;
		String sql = "select ID,USER_ID,DRINK_TIME,CUP_ID,VOLUME,TEMPERATURE,PH_VALUE,HEAT,QUALITY,CREATE_TIME,STATUS from t_drink_times_trail where USER_ID=? and VOLUME=? and DRINK_TIME=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId),String.valueOf(volume),String.valueOf(drinkTime)});
		if (cursor==null){
			db.close();
		}else{
			trail = null;
			if(cursor.moveToFirst()){
				trail = new DrinkTrail();
				trail.setId(cursor.getString(0));
				trail.setUserId(cursor.getString(1));
				try{
					trail.setDrinkTime(AppContext.DATE_FORMAT.parse(cursor.getString(2)));
				}catch(Exception e){
					trail.setDrinkTime(null);
				}
				trail.setCupId(cursor.getString(3));
				trail.setVolume(cursor.getInt(4));
				trail.setTemperature(cursor.getDouble(5));
				trail.setPhValue(cursor.getDouble(6));
				trail.setHeat(cursor.getDouble(7));
				trail.setQuality(cursor.getString(8));
				try{
					trail.setCreateTime(AppContext.DATE_FORMAT.parse(cursor.getString(9)));
				}catch(Exception e){
					trail.setCreateTime(null);
				}
				trail.setStatus(cursor.getString(10));
			}
			cursor.close();
			db.close();
		}
		return trail;
	}
	
	/**
	 * Sets every drink record of the user to STATUS '1', whatever its current status. That
	 * includes records saved after listUnSynDrinkTrail was read, so the order in which these two
	 * calls run against new saves matters.
	 */
	@Override
	public synchronized void markDrinkTrailSyned(String userId){
		String sql = "update t_drink_times_trail set STATUS='1' where USER_ID=?";
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL(sql, new Object[]{String.valueOf(userId)});
		db.close();
	}
	
	/**
	 * Insert-or-update for a user's daily total. Missing create and modify times are set to the
	 * current time on the entity itself, so the caller sees the filled values. The numeric fields
	 * are written into the SQL text as literals; the text fields are bound as parameters.
	 */
	@Override
	public synchronized void saveOrUpdateDrinkDayTrail(DrinkDayCount dayTrail){
		SQLiteDatabase db = this.getWritableDatabase();
		// Both times must be non-null before the args arrays are built, because DATE_FORMAT.format
		// throws on a null Date.
		if(dayTrail.getCreateTime()==null)
			dayTrail.setCreateTime(new java.util.Date());
		if(dayTrail.getModifyTime()==null)
			dayTrail.setModifyTime(new java.util.Date());
		String sql = "";
		Object[] args;
		if (dayTrail.getId()==null||"".equals(dayTrail.getId())){
			sql = "insert into t_drink_day_trail(ID,USER_ID,DRINK_DATE,CUSTOM_OBJECTIVE,PSDP_OBJECTIVE,TOTAL_VOLUME,DRINK_TIMES,PSDP_ACCESS,CREATE_TIME,MODIFY_TIME,STATUS) values(";
			String newId = UUID.randomUUID().toString().replace("-", "");
			// The insert has two placeholders, then six numeric literals, then three placeholders.
			// The args array must hold exactly five values in that order: id, user id, create
			// time, modify time, status.
			sql += "?,?,"
			+dayTrail.getDrinkDate()+","+dayTrail.getCustomObjective()+","+dayTrail.getPsdpObjective()
			+","+dayTrail.getTotalVolume()+","+dayTrail.getDrinkTimes()+","+dayTrail.getPsdpAccess()
			+",?,?,?)";
			args = new Object[]{newId,(dayTrail.getUserId()==null?"":dayTrail.getUserId()),
					AppContext.DATE_FORMAT.format(dayTrail.getCreateTime()),AppContext.DATE_FORMAT.format(dayTrail.getModifyTime()),
					(dayTrail.getStatus()==null?"":dayTrail.getStatus())};
			dayTrail.setId(newId);
		}else{
			// The update binds, in order: USER_ID, CREATE_TIME, MODIFY_TIME, STATUS, then ID in
			// the where clause. The numeric SET values between them are literals and take no
			// argument slot.
			sql = "update t_drink_day_trail set USER_ID=?"
					+",DRINK_DATE="+dayTrail.getDrinkDate()+",CUSTOM_OBJECTIVE="+dayTrail.getCustomObjective()
					+",PSDP_OBJECTIVE="+dayTrail.getPsdpObjective()+",TOTAL_VOLUME="+dayTrail.getTotalVolume()
					+",DRINK_TIMES="+dayTrail.getDrinkTimes()+",PSDP_ACCESS="+dayTrail.getPsdpAccess()
					+",CREATE_TIME=?"
					+",MODIFY_TIME=?"
					+",STATUS=?"
					+" where ID=?";
			args = new Object[]{(dayTrail.getUserId()==null?"":dayTrail.getUserId()),
					AppContext.DATE_FORMAT.format(dayTrail.getCreateTime()),AppContext.DATE_FORMAT.format(dayTrail.getModifyTime()),
					(dayTrail.getStatus()==null?"":dayTrail.getStatus()),dayTrail.getId()};
		}
		db.execSQL(sql, args);
		db.close();
	}
	
	/**
	 * Returns null at once for a null or empty user, without opening a connection. The day is
	 * bound as text. Because DRINK_DATE has NUMERIC affinity, SQLite converts the bound text to a
	 * number before comparing, so it matches the integer written by saveOrUpdateDrinkDayTrail.
	 */
	@Override
	public synchronized DrinkDayCount getDrinkDayTrail(String userId,int day){
		if (userId==null||"".equals(userId))
			return null;
		DrinkDayCount trail = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("t_drink_day_trail", new String[]{"ID","USER_ID","DRINK_DATE",
				"CUSTOM_OBJECTIVE","PSDP_OBJECTIVE","TOTAL_VOLUME","DRINK_TIMES","PSDP_ACCESS","CREATE_TIME",
				"MODIFY_TIME","STATUS"}, 
			"USER_ID=? and DRINK_DATE=?", new String[]{userId,String.valueOf(day)}, null, null, null,null);
		if (cursor != null && cursor.moveToFirst()){
			trail = new DrinkDayCount();
			trail.setId(cursor.getString(0));
			trail.setUserId(cursor.getString(1));
			// DRINK_DATE is read as an int, the same form in which the day argument is passed.
			trail.setDrinkDate(cursor.getInt(2));
			trail.setCustomObjective(cursor.getInt(3));
			trail.setPsdpObjective(cursor.getInt(4));
			trail.setTotalVolume(cursor.getInt(5));
			trail.setDrinkTimes(cursor.getInt(6));
			trail.setPsdpAccess(cursor.getInt(7));
			try{
				trail.setCreateTime(AppContext.DATE_FORMAT.parse(cursor.getString(8)));
			}catch(Exception e){
				trail.setCreateTime(null);
			}
			try{
				trail.setModifyTime(AppContext.DATE_FORMAT.parse(cursor.getString(9)));
			}catch(Exception e){
				trail.setModifyTime(null);
			}
			trail.setStatus(cursor.getString(10));
		}
		if (cursor!=null)
			cursor.close();
		db.close();
		return trail;
	}
	
	/**
	 * Lists the user's daily totals with DRINK_DATE between beginTime and endTime, both included.
	 * The two int bounds are concatenated into the SQL as numbers, so the comparison is numeric.
	 * The query has no ORDER BY.
	 */
	@Override
	public List<DrinkDayCount> listDrinkDayCount(String userId,int beginTime,int endTime){
		List<DrinkDayCount> retList = new ArrayList<DrinkDayCount>();
		String sql = "select ID,USER_ID,DRINK_DATE,CUSTOM_OBJECTIVE,PSDP_OBJECTIVE,TOTAL_VOLUME,DRINK_TIMES,PSDP_ACCESS,CREATE_TIME,MODIFY_TIME,STATUS from t_drink_day_trail where USER_ID=? and DRINK_DATE>="+beginTime+" and DRINK_DATE<="+endTime;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		if (cursor==null){
			db.close();
			retList = null;
		}else{
			while(cursor.moveToNext()){
				DrinkDayCount trail = new DrinkDayCount();
				trail.setId(cursor.getString(0));
				trail.setUserId(cursor.getString(1));
				trail.setDrinkDate(cursor.getInt(2));
				trail.setCustomObjective(cursor.getInt(3));
				trail.setPsdpObjective(cursor.getInt(4));
				trail.setTotalVolume(cursor.getInt(5));
				trail.setDrinkTimes(cursor.getInt(6));
				trail.setPsdpAccess(cursor.getInt(7));
				try{
					trail.setCreateTime(AppContext.DATE_FORMAT.parse(cursor.getString(8)));
				}catch(Exception e){
					trail.setCreateTime(null);
				}
				try{
					trail.setModifyTime(AppContext.DATE_FORMAT.parse(cursor.getString(9)));
				}catch(Exception e){
					trail.setModifyTime(null);
				}
				trail.setStatus(cursor.getString(10));
				retList.add(trail);
			}
			cursor.close();
			db.close();
		}
		return retList;
	}
	
	/**
	 * Insert-or-update for feedback. Unlike most other tables, CREATE_TIME is stored as epoch
	 * milliseconds, which listMyFeedback sorts numerically. A missing create time is replaced by
	 * the current time in the row only; it is not written back into the entity.
	 */
	@Override
	public void saveOrUpdateFeedBack(FeedBack fb){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("TYPE", fb.getType()==null?"":fb.getType());
		values.put("REPLY_TO_ID", fb.getReplyToId()==null?"":fb.getReplyToId());
		values.put("USER_ID", fb.getUserId()==null?"":fb.getUserId());
		values.put("USER_NAME", fb.getUserName()==null?"":fb.getUserName());
		values.put("REGISTER_TYPE", fb.getRegisterType()==null?"":fb.getRegisterType());
		if(fb.getLoginTime()!=null)
			values.put("LOGIN_TIME", AppContext.DATE_FORMAT.format(fb.getLoginTime()));
		else
			values.put("LOGIN_TIME", "");
		values.put("CLIENT_TYPE", fb.getClientType()==null?"":fb.getClientType());
		values.put("OS_TYPE", fb.getOsType()==null?"":fb.getOsType());
		values.put("APP_VERSION", fb.getAppVersion()==null?"":fb.getAppVersion());
		values.put("CONTENT", fb.getContent()==null?"":fb.getContent());
		values.put("PRODUCT_TYPE", fb.getProductType()==null?"":fb.getProductType());
		values.put("PRODUCT_MODEL", fb.getProductModel()==null?"":fb.getProductModel());
		values.put("PRODUCT_SID", fb.getProductSid()==null?"":fb.getProductSid());
		if(fb.getCreateTime()!=null)
			values.put("CREATE_TIME", fb.getCreateTime().getTime());
		else
			values.put("CREATE_TIME", new Date().getTime());
		values.put("STATUS", fb.getStatus()==null?"":fb.getStatus());
		
		// New feedback gets a generated id written back into the object. Existing feedback is
		// updated by id without checking that the row exists.
		if (fb.getId()==null||"".equals(fb.getId())){
			String newId = UUID.randomUUID().toString().replace("-", "");
			values.put("ID", newId);
			db.insert("t_user_feedback", null, values);
			fb.setId(newId);
		}else{
			db.update("t_user_feedback", values, "ID = ?", new String[]{fb.getId()});
		}
		db.close();
	}
	
	/**
	 * Returns every feedback row, including the seed row from onCreate, oldest first by the
	 * numeric CREATE_TIME. It returns null only when rawQuery returns no cursor.
	 */
	@Override
	public List<FeedBack> listMyFeedback(String userId){
		String sql = "select ID,TYPE,REPLY_TO_ID,USER_ID,USER_NAME,REGISTER_TYPE,"
				+ "LOGIN_TIME,CLIENT_TYPE,OS_TYPE,APP_VERSION,CONTENT,PRODUCT_TYPE,"
				+ "PRODUCT_MODEL,PRODUCT_SID,CREATE_TIME,STATUS from "
				+ "t_user_feedback order by CREATE_TIME asc";
		List<FeedBack> retList = new ArrayList<FeedBack>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor==null){
			db.close();
			retList = null;
		}else{
			while(cursor.moveToNext()){
				FeedBack fb = new FeedBack();
				fb.setId(cursor.getString(0));
				fb.setType(cursor.getString(1));
				fb.setReplyToId(cursor.getString(2));
				fb.setUserId(cursor.getString(3));
				fb.setUserName(cursor.getString(4));
				fb.setRegisterType(cursor.getString(5));
				// LOGIN_TIME holds DATE_FORMAT text, or "" when it was not set. Any value that
				// fails to parse gives a null login time.
				try{
					fb.setLoginTime(AppContext.DATE_FORMAT.parse(cursor.getString(6)));
				}catch(Exception e){
					fb.setLoginTime(null);
				}
				fb.setClientType(cursor.getString(7));
				fb.setOsType(cursor.getString(8));
				fb.setAppVersion(cursor.getString(9));
				fb.setContent(cursor.getString(10));
				fb.setProductType(cursor.getString(11));
				fb.setProductModel(cursor.getString(12));
				fb.setProductSid(cursor.getString(13));
				try{
					// CREATE_TIME holds milliseconds, so it is read with getLong and wrapped in a
					// Date. It is not parsed as formatted text.
					fb.setCreateTime(new Date(cursor.getLong(14)));
				}catch(Exception e){
					fb.setCreateTime(null);
				}
				fb.setStatus(cursor.getString(15));
				retList.add(fb);
			}
			cursor.close();
			db.close();
		}
		return retList;
	}

	/**
	 * Finds the first feedback row with an exact TYPE and CONTENT match. The time argument plays
	 * no part in the query, and with no ORDER BY, which row comes first among duplicates is not
	 * fixed.
	 */
	@Override
	public FeedBack getFeedBack(String type,String content,long time){
		String sql = "select ID,TYPE,REPLY_TO_ID,USER_ID,USER_NAME,REGISTER_TYPE,"
				+ "LOGIN_TIME,CLIENT_TYPE,OS_TYPE,APP_VERSION,CONTENT,PRODUCT_TYPE,"
				+ "PRODUCT_MODEL,PRODUCT_SID,CREATE_TIME,STATUS from "
				+ "t_user_feedback where TYPE=? and CONTENT=?";
		FeedBack fb = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type),String.valueOf(content)});
		if (cursor==null){
			db.close();
		}else{
			if(cursor.moveToFirst()){
				fb = new FeedBack();
				fb.setId(cursor.getString(0));
				fb.setType(cursor.getString(1));
				fb.setReplyToId(cursor.getString(2));
				fb.setUserId(cursor.getString(3));
				fb.setUserName(cursor.getString(4));
				fb.setRegisterType(cursor.getString(5));
				try{
					fb.setLoginTime(AppContext.DATE_FORMAT.parse(cursor.getString(6)));
				}catch(Exception e){
					fb.setLoginTime(null);
				}
				fb.setClientType(cursor.getString(7));
				fb.setOsType(cursor.getString(8));
				fb.setAppVersion(cursor.getString(9));
				fb.setContent(cursor.getString(10));
				fb.setProductType(cursor.getString(11));
				fb.setProductModel(cursor.getString(12));
				fb.setProductSid(cursor.getString(13));
				try{
					fb.setCreateTime(new Date(cursor.getLong(14)));
				}catch(Exception e){
					fb.setCreateTime(null);
				}
				fb.setStatus(cursor.getString(15));
			}
			cursor.close();
			db.close();
		}
		return fb;
	}
	
	/**
	 * Insert-or-update for a friend row, keyed by fId, the row's own ID, which is different from
	 * FRIEND_ID. The three numeric fields are written into the SQL as literals, and all text
	 * fields are bound from the args list.
	 */
	@Override
	public void saveOrUpdateFriend(Friend friend){
		SQLiteDatabase db = this.getWritableDatabase();
		String sql;
		List<Object> args = new ArrayList<Object>();
		
		if (friend.getfId()==null||"".equals(friend.getfId())){
			sql = "insert into t_friends"
					+ "(ID,USER_ID,FRIEND_ID,FRIEND_GROUP,LABEL,"
					+ "CREATE_TIME,STATUS,LOGIN_NAME,NAME,NICK_NAME,AVATAR,SEX,"
					+ "DRINK_OBJECT,DRINK_TOTAL,LAST_REMIND_TIME) values(";
			String newId = UUID.randomUUID().toString().replace("-", "");
			// There are twelve placeholders followed by three literals, matching the fifteen
			// columns listed above. The twelve args added below must follow the same column order,
			// starting with the new id.
			sql += "?,?,?,?,?,?,?,?,?,?,?,?,"
					+ friend.getTodayDrinkObject()+","+friend.getTodayDrinkSum()
					+ ","+friend.getLastRemindTime()+")";
			args.add(newId);
			args.add(friend.getUserId()==null?"":friend.getUserId());
			args.add(friend.getFriendId()==null?"":friend.getFriendId());
			args.add(friend.getFriendGroup()==null?"":friend.getFriendGroup());
			args.add(friend.getLabel()==null?"":friend.getLabel());
			// A null create time is stored as "". listMyFriends then fails to parse it and returns
			// null for that field.
			args.add(friend.getCreateTime()==null?"":AppContext.DATE_FORMAT.format(friend.getCreateTime()));
			args.add(friend.getStatus()==null?"":friend.getStatus());
			args.add(friend.getLoginName()==null?"":friend.getLoginName());
			args.add(friend.getName()==null?"":friend.getName());
			args.add(friend.getNickName()==null?"":friend.getNickName());
			args.add(friend.getAvatar()==null?"":friend.getAvatar());
			args.add(friend.getSex()==null?"":friend.getSex());
			// The new row id is written back into fId, so a later save of the same object goes
			// down the update branch.
			friend.setfId(newId);
		}else{
			// The SET clause is built piece by piece, and each value is appended to args right
			// after its placeholder so the two stay in step. CREATE_TIME is set only when the
			// entity has one, so a null create time keeps the time already stored.
			sql = "update t_friends"
					+ " set USER_ID=?"
					+ ",FRIEND_ID=?"
					+ ",FRIEND_GROUP=?"
					+ ",LABEL=?";
			args.add(friend.getUserId()==null?"":friend.getUserId());
			args.add(friend.getFriendId()==null?"":friend.getFriendId());
			args.add(friend.getFriendGroup()==null?"":friend.getFriendGroup());
			args.add(friend.getLabel()==null?"":friend.getLabel());
			if (friend.getCreateTime()!=null){
				sql += ",CREATE_TIME=?";
				args.add(AppContext.DATE_FORMAT.format(friend.getCreateTime()));
			}
			sql += ",STATUS=?"
				+ ",LOGIN_NAME=?"
				+ ",NAME=?"
				+ ",NICK_NAME=?"
				+ ",AVATAR=?"
				+ ",SEX=?"
				+ ",DRINK_OBJECT="+friend.getTodayDrinkObject()
				+ ",DRINK_TOTAL="+friend.getTodayDrinkSum()
				+ ",LAST_REMIND_TIME="+friend.getLastRemindTime()
				+ " where ID=?";
			// On update, a status whose text is "null" in any letter case is stored as "", the
			// same as a Java null. The insert branch does not apply this step.
			args.add(friend.getStatus()==null?"":
				"null".equalsIgnoreCase(friend.getStatus())?"":friend.getStatus());
			args.add(friend.getLoginName()==null?"":friend.getLoginName());
			args.add(friend.getName()==null?"":friend.getName());
			args.add(friend.getNickName()==null?"":friend.getNickName());
			args.add(friend.getAvatar()==null?"":friend.getAvatar());
			args.add(friend.getSex()==null?"":friend.getSex());
			// The last argument fills the where ID=? placeholder, so it has to stay at the end of
			// the list.
			args.add(friend.getfId());
		}
		db.execSQL(sql, args.toArray());
		db.close();
	}

	/**
	 * Merges the anonymous user's data into u, and does nothing when there is no anonymous row.
	 * First it copies each of a fixed set of profile fields only where u's value is null or empty.
	 * For example, if u has nickname "" and the anonymous row has "A", u gets "A"; a non-empty
	 * value on u is kept. It then moves devices and drink records to u and deletes the anonymous
	 * row. Goal history, daily totals, friends and messages are not moved.
	 */
	@Override
	public void integrateAnonymousData(User u){
		User anony = getAnonymous();
		if(anony!=null){
			//先把匿名数据整合到u中
			boolean isUserUpdate = false;
			if((u.getNickName()==null||u.getNickName().length()<1)&&(anony.getNickName()!=null&&anony.getNickName().length()>0)){
				u.setNickName(anony.getNickName());
				isUserUpdate=true;
			}
			if ((u.getAvatar()==null||u.getAvatar().length()<1)&&(anony.getAvatar()!=null&&anony.getAvatar().length()>0)){
				u.setAvatar(anony.getAvatar());
				isUserUpdate=true;
			}
			if((u.getSex()==null||u.getSex().length()<1)&&(anony.getSex()!=null&&anony.getSex().length()>0)){
				u.setSex(anony.getSex());
				isUserUpdate=true;
			}
			if((u.getHeight()==null||u.getHeight().length()<1)&&(anony.getHeight()!=null&&anony.getHeight().length()>0)){
				u.setHeight(anony.getHeight());
				isUserUpdate=true;
			}
			if((u.getWeight()==null||u.getWeight().length()<1)&&(anony.getWeight()!=null&&anony.getWeight().length()>0)){
				u.setWeight(anony.getWeight());
				isUserUpdate=true;
			}
			if((u.getAge()==null||u.getAge().length()<1)&&(anony.getAge()!=null&&anony.getAge().length()>0)){
				u.setAge(anony.getAge());
				isUserUpdate=true;
			}
			if((u.getExerciseFrequency()==null||u.getExerciseFrequency().length()<1)&&(anony.getExerciseFrequency()!=null&&anony.getExerciseFrequency().length()>0)){
				u.setExerciseFrequency(anony.getExerciseFrequency());
				isUserUpdate=true;
			}
			if((u.getDrinkObject()==null||u.getDrinkObject().length()<1)&&(anony.getDrinkObject()!=null&&anony.getDrinkObject().length()>0)){
				u.setDrinkObject(anony.getDrinkObject());
				isUserUpdate=true;
			}
			// The user is saved only when at least one field was copied. Setting STATUS to '0'
			// puts the merged profile in line for upload.
			if(isUserUpdate){
				u.setStatus("0");
				saveOrUpdateUser(u);
			}
			//再把匿名创建的设备和饮水数据全部更新到u上
			SQLiteDatabase db = this.getWritableDatabase();
			// Rows count as anonymous when USER_ID is '', a single space, or the anonymous user's
			// id. These rows are moved to u and set to STATUS '0' so they are uploaded under the
			// new owner.
			String sql = "update t_my_pinto_device set USER_ID=?,STATUS='0' where USER_ID='' or USER_ID=' ' or USER_ID=?";
			db.execSQL(sql, new Object[]{String.valueOf(u.getId()),String.valueOf(anony.getId())});
			// The same reassignment applied to single drink records, with the same three ownership
			// matches.
			sql = "update t_drink_times_trail set USER_ID=?,STATUS='0' where USER_ID='' or USER_ID=' ' or USER_ID=?";
			db.execSQL(sql, new Object[]{String.valueOf(u.getId()),String.valueOf(anony.getId())});
			//删除匿名账号
			deleteUser(anony.getId());
			db.close();
		}
	}
	
	/**
	 * Insert-or-update for a message. Send and receive times are written with String.valueOf into
	 * NUMERIC columns; SQLite stores integer-looking text there as an integer, so listMyMessage
	 * can read them with getLong and sort by SEND_TIME as numbers.
	 */
	@Override
	public void saveOrUpdateMessage(GarveTiaMessage msg){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("USER_ID", msg.getUserId()==null?"":msg.getUserId());
		values.put("SENDER_ID", msg.getSenderId()==null?"":msg.getSenderId());
		values.put("SENDER_NAME", msg.getSenderName()==null?"":msg.getSenderName());
		values.put("SENDER_AVATAR", msg.getSenderAvatar()==null?"":msg.getSenderAvatar());
		values.put("TYPE", msg.getType()==null?"":msg.getType());
		values.put("CONTENT", msg.getContent()==null?"":msg.getContent());
		values.put("SEND_TIME", String.valueOf(msg.getSendTime()));
		values.put("RECEIVE_TIME", String.valueOf(msg.getReceiveTime()));
		values.put("STATUS", msg.getStatus()==null?"":msg.getStatus());
		
		// A new message gets a generated id written back into the object. Otherwise the message is
		// updated by id without checking that the row exists.
		if (msg.getId()==null||"".equals(msg.getId())){
			String newId = UUID.randomUUID().toString().replace("-", "");
			values.put("ID", newId);
			db.insert("t_my_message", null, values);
			msg.setId(newId);
		}else{
			db.update("t_my_message", values, "ID = ?", new String[]{msg.getId()});
		}
		db.close();
	}
	
	/**
	 * Returns the user's messages newest first by SEND_TIME. It returns null only when rawQuery
	 * returns no cursor. Each cursor index follows this select's column list, not the order of the
	 * columns in the table.
	 */
	@Override
	public List<GarveTiaMessage> listMyMessage(String userId){
		List<GarveTiaMessage> retList = new ArrayList<GarveTiaMessage>();
		String sql = "select ID,SENDER_ID,SENDER_NAME,SENDER_AVATAR,TYPE,CONTENT,SEND_TIME,RECEIVE_TIME,STATUS,USER_ID from t_my_message where USER_ID=? order by SEND_TIME desc";
		SQLiteDatabase db= this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		if(cursor==null){
			db.close();
			retList = null;
		}else{
			while(cursor.moveToNext()){
				GarveTiaMessage msg = new GarveTiaMessage();
				msg.setId(cursor.getString(0));
				msg.setSenderId(cursor.getString(1));
				msg.setSenderName(cursor.getString(2));
				msg.setSenderAvatar(cursor.getString(3));
				msg.setType(cursor.getString(4));
				msg.setContent(cursor.getString(5));
				msg.setSendTime(cursor.getLong(6));
				msg.setReceiveTime(cursor.getLong(7));
				msg.setStatus(cursor.getString(8));
				retList.add(msg);
			}
			cursor.close();
			db.close();
		}
		return retList;
	}
	
	/**
	 * Returns all friend rows of the user. The select lists DRINK_TOTAL, LAST_REMIND_TIME and
	 * DRINK_OBJECT in a different order from the table definition, and the indexes 12 to 14 below
	 * follow this select.
	 */
	@Override
	public List<Friend> listMyFriends(String userId){
		List<Friend> retList = new ArrayList<Friend>();
		String sql = "select ID,USER_ID,FRIEND_ID,FRIEND_GROUP,LABEL,"
					+ "CREATE_TIME,STATUS,LOGIN_NAME,NAME,NICK_NAME,"
					+ "AVATAR,SEX,DRINK_TOTAL,LAST_REMIND_TIME,DRINK_OBJECT "
					+ "from t_friends"
					+ " where USER_ID=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		if (cursor==null){
			db.close();
			retList = null;
		}else{
			while(cursor.moveToNext()){
				Friend fri = new Friend();
				fri.setfId(cursor.getString(0));
				fri.setUserId(cursor.getString(1));
				fri.setFriendId(cursor.getString(2));
				fri.setFriendGroup(cursor.getString(3));
				fri.setLabel(cursor.getString(4));
				try{
					fri.setCreateTime(AppContext.DATE_FORMAT.parse(cursor.getString(5)));
				}catch(Exception e){
					fri.setCreateTime(null);
				}
				fri.setStatus(cursor.getString(6));
				fri.setLoginName(cursor.getString(7));
				fri.setName(cursor.getString(8));
				fri.setNickName(cursor.getString(9));
				fri.setAvatar(cursor.getString(10));
				fri.setSex(cursor.getString(11));
				// Index 12 is DRINK_TOTAL, which maps to the today-sum field; DRINK_OBJECT comes
				// last at index 14.
				fri.setTodayDrinkSum(cursor.getInt(12));
				fri.setLastRemindTime(cursor.getLong(13));
				fri.setTodayDrinkObject(cursor.getInt(14));
				// fId keeps the row key that saveOrUpdateFriend uses, while id is set to the
				// friend's user id for callers that identify friends that way.
				fri.setId(fri.getFriendId());
				retList.add(fri);
			}
			cursor.close();
			db.close();
		}
		
		return retList;
	}

	/**
	 * Returns the first friend row for the given user and friend id pair, or null when there is
	 * none, using the same column order and mapping as listMyFriends.
	 */
	@Override
	public Friend getFriend(String userId,String friendId){
		Friend fri = null;
		String sql = "select ID,USER_ID,FRIEND_ID,FRIEND_GROUP,LABEL,"
						+ "CREATE_TIME,STATUS,LOGIN_NAME,NAME,NICK_NAME,"
						+ "AVATAR,SEX,DRINK_TOTAL,LAST_REMIND_TIME,DRINK_OBJECT"
						+ " from t_friends"
						+ " where USER_ID=? and FRIEND_ID=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId),String.valueOf(friendId)});
		if (cursor==null){
			db.close();
		}else{
			if(cursor.moveToFirst()){
				fri = new Friend();
				fri.setfId(cursor.getString(0));
				fri.setUserId(cursor.getString(1));
				fri.setFriendId(cursor.getString(2));
				fri.setFriendGroup(cursor.getString(3));
				fri.setLabel(cursor.getString(4));
				try{
					fri.setCreateTime(AppContext.DATE_FORMAT.parse(cursor.getString(5)));
				}catch(Exception e){
					fri.setCreateTime(null);
				}
				fri.setStatus(cursor.getString(6));
				fri.setLoginName(cursor.getString(7));
				fri.setName(cursor.getString(8));
				fri.setNickName(cursor.getString(9));
				fri.setAvatar(cursor.getString(10));
				fri.setSex(cursor.getString(11));
				fri.setTodayDrinkSum(cursor.getInt(12));
				fri.setLastRemindTime(cursor.getLong(13));
				fri.setTodayDrinkObject(cursor.getInt(14));
				fri.setId(fri.getFriendId());
			}
			cursor.close();
			db.close();
		}
		return fri;
	}
	
	/**
	 * Sets every device row of the user to STATUS '1', whatever its current status. That includes
	 * rows set to '4' by deletePintoDevice, which afterwards no longer carry '4'.
	 */
	@Override
	public void markDevicesSyned(String userId){
		String sql = "update t_my_pinto_device set STATUS='1' where USER_ID=?";
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL(sql, new Object[]{String.valueOf(userId)});
		db.close();
	}
	
	/**
	 * Counts the user's messages still in STATUS '0', of any type. It returns 0 when there is no
	 * cursor or no row.
	 */
	@Override
	public int countMyNewMessage(String userId){
		String sql = "select count(*) as total from t_my_message"
				+ " where USER_ID=? and STATUS='0'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		int count = 0;
		if (cursor!=null){
			if (cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		db.close();
		return count;
	}
	
	/**
	 * Same count as countMyNewMessage, but only for TYPE '1'.
	 */
	@Override
	public int countMyFriendRemindMessage(String userId){
		String sql = "select count(*) as total from t_my_message"
				+ " where USER_ID=? and STATUS='0' and TYPE='1'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		int count = 0;
		if (cursor!=null){
			if (cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		db.close();
		return count;
	}
	
	/**
	 * Same count as countMyNewMessage, but only for TYPE '2'.
	 */
	@Override
	public int countPSDPRemindMessage(String userId){
		String sql = "select count(*) as total from t_my_message"
				+ " where USER_ID=? and STATUS='0' and TYPE='2'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		int count = 0;
		if (cursor!=null){
			if (cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		db.close();
		return count;
	}

	/**
	 * Sets only the user's '0' messages to '1'. Messages that already have any other status are
	 * left as they are, so the per-type counts above drop to 0 for this user.
	 */
	@Override
	public void markMyMessageRead(String userId){
		String sql = "update t_my_message"
				+ " set STATUS='1' where USER_ID=? and STATUS='0'";
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL(sql, new Object[]{String.valueOf(userId)});
		db.close();
	}
	
	/**
	 * Deletes every message of the user, whether read or not.
	 */
	@Override
	public void clearMyMessage(String userId){
		String sql = "delete from t_my_message"
					+ " where USER_ID=?";
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL(sql, new Object[]{String.valueOf(userId)});
		db.close();
	}
	
	/**
	 * Deletes a single message by its row id. A null id becomes the text "null" and matches
	 * nothing.
	 */
	@Override
	public void deleteMyMessage(String id){
		String sql = "delete from t_my_message"
				+ " where ID=?";
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL(sql, new Object[]{String.valueOf(id)});
		db.close();
	}
}
