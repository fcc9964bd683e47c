/*
 * Holds one captured photo together with its latitude, longitude, shooting time, address remark
 * and 1-based position. PublicClass.buildPhotoStr reads each getter to build one JSON entry per
 * photo for upload. It writes empty strings for null text fields and skips entries whose bitmap is
 * null or recycled.
 */
package com.android.hsyApp.uploadPic;

import android.graphics.Bitmap;

/**
 * 拍摄的一张照片及其拍摄信息（位置、时间、地址、第几张）.
 */
public class PicInfo {
	// 照片
	private Bitmap picBitmap;
	// 纬度
	private String latitude;
	// 经度
	private String lontitude;
	// 拍摄时间
	private String time;
	// 拍摄地址
	private String remark;
	// 第几张照片（从1开始）
	private int place;

	public Bitmap getPicBitmap() {
		return picBitmap;
	}

	public void setPicBitmap(Bitmap picBitmap) {
		this.picBitmap = picBitmap;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLontitude() {
		return lontitude;
	}

	public void setLontitude(String lontitude) {
		this.lontitude = lontitude;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

}
