/*
 * Holds one relative's account figures, avatar address, sex and id, all as strings with no checks
 * or conversions. PluginScrollView formats the amounts through PublicClass.changeNum before
 * showing them, and uses sex "2" to choose the female default avatar.
 */
package com.android.hsyApp.util.superViewPager;

/**
 * 亲友的账户信息.
 */
public class QyInfo {
	// 名称
	private String name;
	// 余额
	private String yue;
	// 总资产
	private String zongzc;
	// 余额收益
	private String yvesy;
	// 待收本金
	private String daibj;
	// 待收收益
	private String daisy;
	// 累计收益
	private String leisy;
	// 冻结金额
	private String dongje;
	// 头像地址
	private String img;
	// 性别
	private String sex;
	// 亲友ID
	private String id;
	// 生利宝金额
	private String slbAmount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getYue() {
		return yue;
	}

	public void setYue(String yue) {
		this.yue = yue;
	}

	public String getZongzc() {
		return zongzc;
	}

	public void setZongzc(String zongzc) {
		this.zongzc = zongzc;
	}

	public String getYvesy() {
		return yvesy;
	}

	public void setYvesy(String yvesy) {
		this.yvesy = yvesy;
	}

	public String getDaibj() {
		return daibj;
	}

	public void setDaibj(String daibj) {
		this.daibj = daibj;
	}

	public String getDaisy() {
		return daisy;
	}

	public void setDaisy(String daisy) {
		this.daisy = daisy;
	}

	public String getLeisy() {
		return leisy;
	}

	public void setLeisy(String leisy) {
		this.leisy = leisy;
	}

	public String getDongje() {
		return dongje;
	}

	public void setDongje(String dongje) {
		this.dongje = dongje;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * bindInfo does not show the id; it binds only the name, the amounts, the image and the sex.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSlbAmount() {
		return slbAmount;
	}

	public void setSlbAmount(String slbAmount) {
		this.slbAmount = slbAmount;
	}

}
