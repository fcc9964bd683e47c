/*
 * Binds shop maps (name, phone, address, distance and an image URL) into list rows and lets the
 * user phone a shop after a confirmation dialog. getView builds a row for a position, starts
 * loading its image in the background and wires the phone view to showDialog. On confirmation,
 * showDialog starts a call intent for that number. Rows may also be taken from the public
 * position-keyed map instead of being rebuilt.
 */
package com.android.hsyApp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.util.picCache.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopListAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> data;
	private Context context;
	/**
	 * This cache of rows by position is only read here, so its entries come from whoever holds the
	 * adapter.
	 */
	public Map<Integer, View> map = new HashMap<Integer, View>();

	public ShopListAdapter(Context context) {
		super();
		this.context = context;

	}

	public ShopListAdapter(Context context, List<HashMap<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		HashMap<String, Object> obj = data.get(position);
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// A new row is built only while the cache has fewer entries than data and lacks this
			// position. Otherwise the cached row is used. For example, with 5 data entries and 5
			// cached rows, every call takes the cached branch.
			if (map.size() < data.size()) {
				if (!map.containsKey(position)) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.shop_list, null);
					final View goShopPhone = convertView
							.findViewById(R.id.shop_go_phone);
					ImageView shopImg = (ImageView) convertView
							.findViewById(R.id.shop_img);
					TextView shopName = (TextView) convertView
							.findViewById(R.id.shop_name);
					TextView shopTel = (TextView) convertView
							.findViewById(R.id.shop_tel);
					TextView shopAddress = (TextView) convertView
							.findViewById(R.id.shop_address);
					TextView shopLength = (TextView) convertView
							.findViewById(R.id.shop_length);

					shopName.setText(data.get(position).get("shopName")
							.toString());
					shopTel.setText(data.get(position).get("shopTel")
							.toString());
					shopAddress.setText(data.get(position).get("shopAddress")
							.toString());
					shopLength.setText(data.get(position).get("shopLength")
							.toString());

					// 异步加载图片
					ImageLoader imageLoader = new ImageLoader(context);
					// Each row gets its own loader, which is given the "shopImg" URL and the
					// target ImageView.
					imageLoader.DisplayImage(data.get(position).get("shopImg")
							.toString(), shopImg);

					// The handler captures the position, so it reads the number from data when
					// tapped, not when bound.
					goShopPhone.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showDialog(data.get(position).get("shopTel")
									.toString());
						}

					});
				} else {
					// The position is already cached, so that row is reused as is and nothing is
					// rebound.
					convertView = map.get(position);
				}

			} else {
				convertView = map.get(position);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Builds the confirmation dialog around phoneNo. Only the positive button places a call, and
	 * the neutral button just cancels.
	 */
	private void showDialog(final String phoneNo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您确定要拨打电话" + phoneNo + "吗");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// ACTION_CALL dials straight away without the dialer screen, which
						// requires the app to hold the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + phoneNo));
						context.startActivity(intent);
					}
				});
		builder.setNeutralButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}

}
