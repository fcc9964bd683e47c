/*
 * Builds a home screen with two swipeable pages, a grid of ordinary projects and one featured
 * project with a circular progress counter, under an advert pager that scrolls by itself. onCreate
 * wires the views, builds advert images from a JSON "imgUrl" extra or the bundled drawables,
 * starts the advert timer and fetches share content on a worker thread. Each onResume rereads
 * login values from the "hsy_parm" preferences and fetches project data on another thread. Worker
 * results reach the main thread through handler, which hands them to HsyIndexNewTool and then runs
 * progressRunnable, which counts num down while handler draws numAll - num.
 */
package com.android.hsyApp.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.hsyApp.R;
import com.android.hsyApp.myIndex.SysMsgActivity;
import com.android.hsyApp.util.CustomViewPager;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.RoundProgressBarIndex;
import com.android.hsyApp.util.SysApplication;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class HsyIndexNewActivity extends Activity {
    /**
     * Static reference to the latest instance, set in onCreate and not cleared anywhere in this
     * class.
     */
    public static HsyIndexNewActivity indexOnly = null;
    /**
     * Parent cast to IndexActivity in onCreate; shareOnclick calls makeBg on it, so this screen
     * must be hosted inside an IndexActivity.
     */
    public IndexActivity activity;
    public ViewPager adViewPager;
    public RoundProgressBarIndex circle;
    public Animation text;
    public TextView amountView, rateView, limitView, minAmount, proDayView,
            proPerView, proPerViewText, progressText, progressFlag, timeText;
    public Button goBtn;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public SharedPreferences sharedPreferencesF;
    public String openId, unionId, psw, userName, gsetuerFlag, sybType, custId,
            status, ifTip, wxFlag;
    public View roundAllView, prjTx, showMsg, showShare;
    public ImageView timeImg;
    public CustomViewPager viewPager;
    public OnekeyShare oks, oksWait;
    /**
     * numAll is the target figure and num the steps still to count; with numAll 80 and num 50 the
     * display climbs from 30 to 80 as num falls to 0.
     */
    public int numAll = 0, num = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast.
     */
    long lastClick;
    private GridView gridView;
    private boolean isRunning = false;
    private ArrayList<ImageView> imageList;
    /**
     * Fallback advert drawables; entry i is also the placeholder for the i-th downloaded image,
     * and any lookup failure is swallowed by the catch around loadPic.
     */
    private final int[] imageIds = new int[]{
            R.drawable.ad_five,
            R.drawable.ad_first,
            R.drawable.ad_second,
            R.drawable.ad_third,
            R.drawable.ad_four,
            R.drawable.ad_five
    };
    /**
     * Each message moves the advert pager one page forward and posts the next in 4000 ms while
     * isRunning holds; onCreate posts the first after 3000 ms.
     */
    private Handler adHandler = new Handler() {
        public void handleMessage(Message msg) {
            // No wrap-around is done here; onCreate starts the pager at a very large index, so
            // stepping forward does not reach an end in practice.
            adViewPager.setCurrentItem(adViewPager.getCurrentItem() + 1);
            if (isRunning) {
                adHandler.sendEmptyMessageDelayed(0, 4000);
            }
        }
    };
    private ArrayList<View> pageview;
    HsyIndexNewTool hi;
    /**
     * Runs on the main thread. Code 0 is a progress tick, 2 carries project data and 3 carries
     * share data or, with no object, the signal from progressRunnable. Code 1, sent on failures,
     * has no case and is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int trueNum = numAll - num;
                    circle.setProgress(trueNum, "");
                    progressText.setText(trueNum + "");
                    break;

                case 2:
                    // The project data goes to hi before the counting thread starts, so
                    // progressRunnable reads num only after setData has returned.
                    hi.setData(msg.obj.toString());
                    new progressRunnable().start();
                    break;

                case 3:
                    try {
                        if (custId == null || custId.equals("") || msg.obj == null) { // progressRunnable also sends 3 (SYB card: nothing to count)
                        } else {
                            // Indices used from the share array: 1 title, 2 image, 3 link, 5 text.
                            // The link gets custId plus 108518, so custId "42" appends
                            // "&c.custId=108560".
                            JSONArray jsonArray = new JSONArray(msg.obj.toString());
                            oks.disableSSOWhenAuthorize();
                            oks.setTitle(jsonArray.getString(1).toString());
                            oks.setTitleUrl(jsonArray.getString(3).toString() + "&c.custId=" + (Integer.parseInt(custId) + 108518));
                            oks.setText(jsonArray.getString(5).toString());
                            oks.setImageUrl(jsonArray.getString(2).toString());
                            oks.setUrl(jsonArray.getString(3).toString() + "&c.custId=" + (Integer.parseInt(custId) + 108518));
                            oks.setSite(getString(R.string.app_name));
                            oks.setSiteUrl(jsonArray.getString(3).toString() + "&c.custId=" + (Integer.parseInt(custId) + 108518));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with SysApplication so that exit() on a second back press can close this
        // screen too.
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_hsy_index_new);
        indexOnly = this;
        activity = (IndexActivity) getParent();
        hi = new HsyIndexNewTool();
        String imgUrl = getIntent().getStringExtra("imgUrl");

        viewPager = (CustomViewPager) findViewById(R.id.indexViewPager);
        LayoutInflater mLi = getLayoutInflater();
        View view1 = mLi.inflate(R.layout.hsy_index_usual, null);
        View view2 = mLi.inflate(R.layout.hsy_index_round, null);
        pageview = new ArrayList<View>();
        pageview.add(view1);
        pageview.add(view2);

        // 获取页面适配器
        PagerAdapter mPagerAdapter;
        // Page 0 is the project grid and page 1 the featured project; the views below are looked
        // up in the matching inflated page.
        mPagerAdapter = PublicClass.getAdapter(pageview);
        viewPager.setAdapter(mPagerAdapter);

        // 顶部广播、分享
        showMsg = findViewById(R.id.show_msg);
        showShare = findViewById(R.id.show_share);

        // 普通项目列表
        gridView = (GridView) view1.findViewById(R.id.gridView);

        hi.setAdapter(gridView);

        // 获得轮播项目控件
        roundAllView = view2.findViewById(R.id.round_all_view);
        progressText = (TextView) view2.findViewById(R.id.progress_text);
        proDayView = (TextView) view2.findViewById(R.id.profit_day);
        proPerView = (TextView) view2.findViewById(R.id.profit_person);
        proPerViewText = (TextView) view2.findViewById(R.id.profit_person_text);
        rateView = (TextView) view2.findViewById(R.id.year_rate);
        amountView = (TextView) view2.findViewById(R.id.can_amount);
        limitView = (TextView) view2.findViewById(R.id.time_limit);
        minAmount = (TextView) view2.findViewById(R.id.min_amount);
        progressFlag = (TextView) view2.findViewById(R.id.progress_flag);
        prjTx = view2.findViewById(R.id.prj_tx);

        timeImg = (ImageView) view2.findViewById(R.id.prj_time_img);
        timeText = (TextView) view2.findViewById(R.id.prj_time);

        goBtn = (Button) view2.findViewById(R.id.inv_go);

        // 进度条
        circle = (RoundProgressBarIndex) view2
                .findViewById(R.id.syb_progress);

        // 首选项
        sharedPreferences = getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);
        sharedPreferencesF = getSharedPreferences("hsy_ifFirst", Context.MODE_PRIVATE);
        ifTip = sharedPreferencesF.getString("indexTip", "");
        editor = sharedPreferences.edit();
        gsetuerFlag = sharedPreferences.getString("gsetuerFlag", "");
        sybType = sharedPreferences.getString("sybType", "0");

        text = AnimationUtils.loadAnimation(this, R.anim.animation_index_ad);

        // 设置项目滚动
        adViewPager = (ViewPager) findViewById(R.id.hsyIndexViewPager);
        imageList = new ArrayList<ImageView>();
        // imgUrl is read as an array of pairs, image address first and link second. The tag
        // becomes the link plus "?cust.id=" and the stored custId, or "0" when none is stored, so
        // link L becomes L?cust.id=0.
        if (imgUrl != null && !imgUrl.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(imgUrl);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ImageView image = new ImageView(this);
                    image.setScaleType(ScaleType.FIT_XY);
                    String custIdRes = sharedPreferences.getString("custId", "");
                    if (custIdRes == null || custIdRes.equals("")) {
                        custIdRes = "0";
                    }
                    image.setTag(jsonArray.getJSONArray(i).get(1).toString() + "?cust.id=" + custIdRes);
                    try {
                        PublicClass.loadPic(HsyIndexNewActivity.this, jsonArray.getJSONArray(i).get(0).toString(), image, imageIds[i]);
                    } catch (Exception e) {
                    }
                    imageList.add(image);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // The drawables are used when the extra is missing, empty or yields no images. Images
        // added before a parse error are kept and skip this fallback.
        if (imageList.isEmpty()) {
            for (int i = 0; i < imageIds.length; i++) {
                ImageView image = new ImageView(this);
                image.setBackgroundResource(imageIds[i]);
                imageList.add(image);
            }
        }


        adViewPager
                .setAdapter(new AdPagerAdapter(imageList, this));
        // Subtracting the remainder gives the largest multiple of the image count not above
        // 1073741823. With six images the remainder is 3 and the pager starts at 1073741820, far
        // from both ends. The list is never empty here, so the modulo is never by zero.
        adViewPager.setCurrentItem(1073741823 - 1073741823
                % imageList.size());
        // Set before the first post so adHandler keeps re-posting; onDestroy clears it.
        isRunning = true;
        adHandler.sendEmptyMessageDelayed(0, 3000);

        showMsg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(HsyIndexNewActivity.this, SysMsgActivity.class);
                startActivity(it);
            }
        });

        showShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareOnclick();
            }
        });

        // 初始化分享插件
        ShareSDK.initSDK(this);
        oks = new OnekeyShare();
        oksWait = new OnekeyShare();
        // custId is not read until onResume, so this first result usually leaves oks unfilled.
        // onResume repeats the fetch whenever a custId is stored.
        new HsyIndexNewActivity.shareRunnable().start();
    }

    /**
     * Without a stored custId, asks the parent to call makeBg and opens LoginNewActivity with
     * loginFlag 2. With status "1" it opens the share sheet that case 3 filled; any other status
     * goes to hi.showDialog.
     */
    public void shareOnclick() {
        if (custId == null || custId.equals("")) {
            activity.makeBg();
            Intent it = new Intent();
            it.putExtra("loginFlag", 2);
            it.setClass(HsyIndexNewActivity.this, LoginNewActivity.class);
            startActivity(it);
        } else {
            if (status != null
                    && status.equals("1")) {
                oks.show(HsyIndexNewActivity.this);
            } else {
                hi.showDialog(this);
            }
        }
    }

    /**
     * If num is already 0 it sends a single message: 3 when numAll is over 100, which handler's
     * null check treats as nothing to do, otherwise 0 to draw numAll at once. Otherwise it lowers
     * num every 15 ms and posts a tick each time, so 50 steps take about 750 ms.
     */
    private class progressRunnable extends Thread {
        public void run() {
            if (num == 0) {
                if (numAll > 100) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
            while (num > 0) {
                try {
                    num--;
                    Thread.sleep(15);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rereads custId and status on the worker thread, adds "?c.custId=" to the request when logged
     * in, and posts the response body as code 2.
     */
    private class dataRunnable extends Thread {
        public void run() {
            custId = sharedPreferences.getString("custId", "");
            status = sharedPreferences.getString("status", "");
            String url = "http://www.lender.example/project_mobileIndex.action";

            if (custId != null && !custId.equals("")) {
                url += "?c.custId=" + custId;
            }
            HttpGet request = new HttpGet(url);
            try {
                HttpClient client = new DefaultHttpClient();
                // This parameter limits only connection setup; reading the response has no limit
                // set here.
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                HttpResponse response = client.execute(request);
                String ress = EntityUtils.toString(response.getEntity());

                Message msg = new Message();
                msg.what = 2;
                msg.obj = ress;
                handler.sendMessage(msg);
            } catch (Exception e) {
                handler.sendEmptyMessage(1);
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches share content without a customer id; handler case 3 appends the offset custId to the
     * link before filling oks.
     */
    public class shareRunnable extends Thread {
        public void run() {
            HttpGet request = new HttpGet(
                    "http://www.lender.example/register_mobileShare.action");
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                HttpResponse response = client.execute(request);
                String moreData = EntityUtils.toString(response.getEntity());

                Message msg = new Message();
                msg.what = 3;
                msg.obj = moreData;
                handler.sendMessage(msg);
            } catch (Exception e) {
                handler.sendEmptyMessage(1);
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the stored login values on every return to this screen and starts a new project
     * fetch each time; share content is fetched again only when a custId is stored.
     */
    protected void onResume() {
        custId = sharedPreferences.getString("custId", "");
        userName = sharedPreferences.getString("userName", "");
        psw = sharedPreferences.getString("psw", "");

        status = sharedPreferences.getString("status", "");
        ifTip = sharedPreferencesF.getString("indexTip", "");
        sybType = sharedPreferences.getString("sybType", "0");
        unionId = sharedPreferences.getString("unionId", "");
        // Both unionId and openId are read from the "unionId" key.
        openId = sharedPreferences.getString("unionId", "");
        wxFlag = sharedPreferences.getString("wxflag", "");
        new dataRunnable().start();
        if (custId != null && !custId.equals("")) {
            new HsyIndexNewActivity.shareRunnable().start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops adHandler from posting again once it handles its next pending message.
        isRunning = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * 监听返回键
         */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press, or one more than 2000 ms after the last toast, shows the toast and
            // records the time. A second press within 2000 ms closes every registered activity
            // through SysApplication.
            if (System.currentTimeMillis() - lastClick > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastClick = System.currentTimeMillis();
            } else {
                SysApplication.getInstance().exit();
            }
            // Consuming the back key keeps the default finish from running, so only the
            // double-press path can exit.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
