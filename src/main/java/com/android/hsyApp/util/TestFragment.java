/*
 * A Fragment whose view is an empty FrameLayout built from the inflater's context; container and
 * saved state are ignored.
 */
package com.android.hsyApp.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 优惠券页面容器中的占位Fragment（不显示内容）.
 */
public class TestFragment extends Fragment {

	/**
	 * The framework re-creates fragments through a public no-argument constructor.
	 */
	public TestFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

}
