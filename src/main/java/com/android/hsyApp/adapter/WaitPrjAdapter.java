/*
 * Shows upcoming projects as rows with a title, text, a relative time and a background-loaded
 * picture. Each row has two tap targets. The wait_go view opens PrjInfoMainActivity for the
 * project. A tap elsewhere on the row fills the shared OnekeyShare with that project's title,
 * links and image, then shows the share screen. The share path uses the oks and custId passed to
 * the second constructor.
 */
package com.android.hsyApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OneKeyShareCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.hsyApp.R;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.picCache.AsyncImageLoader;
import com.android.hsyApp.util.picCache.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WaitPrjAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> data;
	private Context context;
	private int winWidth;
	/**
	 * This share object is passed in and reconfigured on every share tap, so it holds the settings
	 * of the last row tapped.
	 */
	public OnekeyShare oks;
	private ImageLoader imageLoader;
	private String custId;

	public WaitPrjAdapter(Context context, List<HashMap<String, Object>> data,
			int winWidth) {
		super();
		this.context = context;
		this.data = data;
		this.winWidth = winWidth;
		imageLoader = new ImageLoader(context);
	}
	
	public WaitPrjAdapter(Context context, List<HashMap<String, Object>> data,OnekeyShare oks,String custId) {
		super();
		this.context = context;
		this.data = data;
		this.oks=oks;
		this.custId=custId;
		imageLoader = new ImageLoader(context);
	}

	public WaitPrjAdapter(Context context) {
		super();
		this.context = context;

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

			convertView = LayoutInflater.from(context).inflate(
					R.layout.wait_prj_list, null);
			TextView info = (TextView) convertView.findViewById(R.id.wait_info);
			TextView title = (TextView) convertView
					.findViewById(R.id.wait_title);
			View waitGo = convertView.findViewById(R.id.wait_go);

			final ImageView img = (ImageView) convertView.findViewById(R.id.wait_img);
			TextView date = (TextView) convertView.findViewById(R.id.wait_date);
			info.setText(data.get(position).get("content").toString());
			title.setText(data.get(position).get("title").toString());

			// 日期判断
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Calendar ca = Calendar.getInstance();

			// The date is parsed in the default time zone. An unparsable value throws, which skips
			// the rest of the binding.
			Date trueDate = df.parse(data.get(position).get("date").toString());
			// This is the age in whole seconds between now and that date.
			long diff = (ca.getTimeInMillis() - trueDate.getTime()) / 1000;

			// Under 60 s shows 刚刚, and under an hour shows whole minutes (125 s shows "2分钟前").
			// Under 86400 s shows 今天, counted in seconds rather than by calendar day. Anything
			// older shows the raw date. A future date gives a negative diff and also shows 刚刚.
			if (diff < 60) {
				date.setText("刚刚");
			} else if (diff < 3600) {
				date.setText(diff / 60 + "分钟前");
			} else if (diff < 86400) {
				date.setText("今天");
			} else {
				date.setText(data.get(position).get("date").toString());
			}

			// Each row gets a new loader with file caching on. The placeholder is set before
			// downloading starts, and a null bitmap in the callback leaves the placeholder in
			// place.
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context);
			asyncImageLoader.setCache2File(true);
			// 异步下载、读取图片并设置回调函数
			img.setImageBitmap(PublicClass.createBitmap(context,
					R.drawable.loading_width));
			asyncImageLoader.downloadImage(data.get(position).get("url")
					.toString(), true, new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						img.setImageBitmap(bitmap);
					}
				}

			});

			// 到达标详情页
			waitGo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The project id is read at tap time through the captured position.
					Intent intent = new Intent();
					intent.putExtra("prjId", data.get(position).get("prjId")
							.toString());
					intent.setClass(context, PrjInfoMainActivity.class);
					context.startActivity(intent);
				}
			});
			
			//分享
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The same project URL, built from prjId with mobileType android, is used for
					// the title link, the share link and the site link.
					oks.disableSSOWhenAuthorize();
					// title标题
					oks.setTitle(data.get(position).get("title").toString());
					// titleUrl是标题的网络链接
					oks.setTitleUrl("http://www.app.example/project_waitForShare.action?c.prjId="+data.get(position).get("prjId").toString()+"&c.mobileType=android");
					// text是分享文本
					oks.setText(data.get(position).get("title").toString());
					// imageUrl是分享图片的网络地址
					oks.setImageUrl(data.get(position).get("url").toString());
					// url是分享链接
					oks.setUrl("http://www.app.example/project_waitForShare.action?c.prjId="+data.get(position).get("prjId").toString()+"&c.mobileType=android");
					// site是分享此内容的网站名称
					oks.setSite("示例理财");
					// siteUrl是分享此内容的网站地址
					oks.setSiteUrl("http://www.app.example/project_waitForShare.action?c.prjId="+data.get(position).get("prjId").toString()+"&c.mobileType=android");
					// 启动分享GUI
					oks.setCallback(new OneKeyShareCallback(custId,data.get(position).get("prjId").toString(),context));
					// The callback is set before show, so it carries this row's customer id and
					// project id.
					oks.show(context);		
					
				}
			});

		} catch (Exception e) {
			// Exceptions raised while binding are only logged here; those thrown later inside the
			// click handlers are not caught by this block.
			e.printStackTrace();
		}
		return convertView;
	}

}
