/*
 * Shows a QR code full screen: it reads the stored customer id and sets a bitmap built from a
 * fixed text by PublicClass.CreateQRCode as the image view's background.
 */
package com.android.hsyApp.myIndex.info;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.android.google.zxing.WriterException;
import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;

/**
 * 
 * 
 * 功能描述：我的二维码
 *
 */
public class MyQRCodeActivity extends Activity {

	private String custId;
	private ImageView qrCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_qrcode);
		
		custId = getSharedPreferences("hsy_parm", MODE_PRIVATE).getString("custId", "");
		
		qrCode = (ImageView) findViewById(R.id.qr_code);
		
		try {
			
			// If encoding throws WriterException, the exception is only logged and the image view
			// gets no background.
			qrCode.setBackgroundDrawable(new BitmapDrawable(null, PublicClass.CreateQRCode("敬请期待")));
			
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	
	
}
