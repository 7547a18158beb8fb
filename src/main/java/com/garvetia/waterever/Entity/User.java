/*
 * Holds one user's account, contact and profile data in a serializable bean, with three small
 * pieces of logic: an anonymous check, a display-name choice and a field-by-field copy.
 * PintoApplication keeps the current User and stores its id as the login key that
 * AppContext.isLogin tests.
 */
package com.garvetia.waterever.Entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A user account and profile (table t_user). Dates are kept as Date; numbers such as height,
 * weight, age and the daily goal (drinkObject, in ml) are kept as text. accessToken and openId come
 * from a third-party login and are not stored.
 */
public class User implements Serializable {

	/**
	 * Fixed at 1, so serialized data stays readable after compatible field changes; a field added
	 * later reads as null from older data.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String loginName;
	private String phone;
	/**
	 * Held as given. isAnonymous counts an empty password together with an empty loginName as no
	 * account.
	 */
	private String password;
	private String qq;
	private String weixin;
	private String weibo;
	private String email;
	private String name;
	private String nickName;
	private String company;
	private String position;
	private String sex;
	private String height;
	private String weight;
	private String age;
	private Date birthday;
	private String country;
	private String province;
	private String city;
	private String profile;
	private String avatar;
	private String level;
	private Date createTime;
	private Date modifyTime;
	private String exerciseFrequency;
	private String title;
	private String titleDesc;
	/**
	 * A goal in ml held as text, so arithmetic needs a parse, while DrinkObject and DrinkDayCount
	 * hold their goals as ints.
	 */
	private String drinkObject;
	private String registerType;
	private String status;
	private String token;
	/**
	 * accessToken and openId are not transient, so they travel through Java serialization and
	 * clone like every other field.
	 */
	private String accessToken;
	private String openId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getExerciseFrequency() {
		return exerciseFrequency;
	}

	public void setExerciseFrequency(String exerciseFrequency) {
		this.exerciseFrequency = exerciseFrequency;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleDesc() {
		return titleDesc;
	}

	public void setTitleDesc(String titleDesc) {
		this.titleDesc = titleDesc;
	}

	public String getDrinkObject() {
		return drinkObject;
	}

	public void setDrinkObject(String drinkObject) {
		this.drinkObject = drinkObject;
	}

	public String getRegisterType() {
		return registerType;
	}

	public void setRegisterType(String registerType) {
		this.registerType = registerType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * True only when both loginName and password are null or empty. For example, loginName null
	 * with password "" gives true, but a password with no loginName gives false.
	 */
	public boolean isAnonymous() {
		return isEmpty(loginName) && isEmpty(password);
	}

	/**
	 * Unlike Friend.getShowName, it never falls back to name. With nickName empty it returns
	 * loginName, which is null for an anonymous user.
	 */
	public String getShowName() {
		return !isEmpty(nickName) ? nickName : loginName;
	}

	/**
	 * Copies every field by hand into a new User without calling super.clone, so the copy is
	 * shallow. Strings cannot change, but the three Date fields point at the same Date objects, so
	 * setTime on the copy's birthday also changes the original's. Any field added to the class
	 * must also be added here, or the copy leaves it null.
	 */
	@Override
	public User clone() {
		User u = new User();
		u.id = id;
		u.loginName = loginName;
		u.phone = phone;
		u.password = password;
		u.qq = qq;
		u.weixin = weixin;
		u.weibo = weibo;
		u.email = email;
		u.name = name;
		u.nickName = nickName;
		u.company = company;
		u.position = position;
		u.sex = sex;
		u.height = height;
		u.weight = weight;
		u.age = age;
		u.birthday = birthday;
		u.country = country;
		u.province = province;
		u.city = city;
		u.profile = profile;
		u.avatar = avatar;
		u.level = level;
		u.createTime = createTime;
		u.modifyTime = modifyTime;
		u.exerciseFrequency = exerciseFrequency;
		u.title = title;
		u.titleDesc = titleDesc;
		u.drinkObject = drinkObject;
		u.registerType = registerType;
		u.status = status;
		u.token = token;
		u.accessToken = accessToken;
		u.openId = openId;
		// The copy is a separate object, so setters on it leave the original's fields as they
		// were, apart from changes made inside the shared Date objects.
		return u;
	}

	/**
	 * Same rule as in Friend: null and zero-length text count as empty, whitespace does not.
	 */
	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
