package com.android.hsyApp.util.riotLock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.hsyApp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格: 3x3排列9个点, 上面叠一层Drawl负责触摸和连线.
 * 点的编号从1到9(从左到右、从上到下), 手势结果是依次经过的点编号组成的字符串.
 */
public class ContentView extends ViewGroup {

	private static final int COLUMNS = 3;

	private final List<ImageView> nodes = new ArrayList<ImageView>();
	private final Drawl drawl;

	/**
	 * @param passWord 要验证的手势密码(设置手势时为空)
	 * @param callBack 结果回调
	 */
	public ContentView(Context context, String passWord, Drawl.GestureCallBack callBack) {
		super(context);
		for (int i = 0; i < COLUMNS * COLUMNS; i++) {
			ImageView node = new ImageView(context);
			node.setImageResource(R.drawable.gesture_node_normal);
			node.setScaleType(ImageView.ScaleType.FIT_CENTER);
			nodes.add(node);
			addView(node);
		}
		drawl = new Drawl(context, this, passWord, callBack);
	}

	/**
	 * 把九宫格和连线层一起放进父布局
	 */
	public void setParentView(ViewGroup parent) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parent.addView(this, lp);
		parent.addView(drawl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 9个点 */
	List<ImageView> getNodes() {
		return nodes;
	}

	/** 点亮或熄灭一个点(下标0..8) */
	void setNodeHighlighted(int index, boolean highlighted) {
		nodes.get(index).setImageResource(highlighted ? R.drawable.gesture_node_highlighted
				: R.drawable.gesture_node_normal);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			w = getResources().getDisplayMetrics().widthPixels;
		}
		// 正方形, 不超过可用高度
		int side = w;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && h > 0) {
			side = Math.min(w, h);
		}
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? h : side;
		int cell = side / COLUMNS;
		int nodeSize = cell * 3 / 5;
		int spec = MeasureSpec.makeMeasureSpec(nodeSize, MeasureSpec.EXACTLY);
		for (ImageView node : nodes) {
			node.measure(spec, spec);
		}
		setMeasuredDimension(w, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int side = Math.min(w, h);
		int cell = side / COLUMNS;
		// 九宫格在本控件中水平居中、垂直居中
		int left0 = (w - cell * COLUMNS) / 2;
		int top0 = (h - cell * COLUMNS) / 2;
		for (int i = 0; i < nodes.size(); i++) {
			View node = nodes.get(i);
			int row = i / COLUMNS;
			int col = i % COLUMNS;
			int cx = left0 + col * cell + cell / 2;
			int cy = top0 + row * cell + cell / 2;
			int size = node.getMeasuredWidth();
			node.layout(cx - size / 2, cy - size / 2, cx - size / 2 + size, cy - size / 2 + size);
		}
	}
}
