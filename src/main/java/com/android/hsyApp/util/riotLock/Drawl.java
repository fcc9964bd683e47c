package com.android.hsyApp.util.riotLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的连线层: 跟踪手指, 经过的点依次点亮并连线.
 * 抬起手指时把结果交给backRes; 设定了密码时再比较, 调用checkedSuccess或checkedFail.
 */
public class Drawl extends View {

	/**
	 * 手势结果回调
	 */
	public interface GestureCallBack {
		/** 与设定的密码一致 */
		void checkedSuccess();

		/** 与设定的密码不一致 */
		void checkedFail();

		/** 本次绘制的结果(依次经过的点编号, 如"1235") */
		void backRes(String result);
	}

	/** 错误时连线保留的时间(毫秒) */
	private static final int ERROR_SHOW_TIME = 600;
	private static final int LINE_COLOR = 0xFF2676E6;
	private static final int ERROR_COLOR = 0xFFE60000;

	private final ContentView contentView;
	private final String passWord;
	private final GestureCallBack callBack;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 已经过的点(下标0..8) */
	private final List<Integer> selected = new ArrayList<Integer>();
	private float fingerX, fingerY;
	private boolean tracking = false;
	private boolean error = false;

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			reset();
		}
	};

	public Drawl(Context context, ContentView contentView, String passWord, GestureCallBack callBack) {
		super(context);
		this.contentView = contentView;
		this.passWord = passWord == null ? "" : passWord;
		this.callBack = callBack;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				removeCallbacks(clearRunnable);
				reset();
				tracking = true;
				fingerX = x;
				fingerY = y;
				hitNode(x, y);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (tracking) {
					fingerX = x;
					fingerY = y;
					hitNode(x, y);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (tracking) {
					tracking = false;
					hitNode(x, y);
					finishGesture();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				reset();
				return true;
		}
		return super.onTouchEvent(event);
	}

	/** 手指抬起: 回调结果并比较密码 */
	private void finishGesture() {
		if (selected.isEmpty()) {
			reset();
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int index : selected) {
			sb.append(index + 1);
		}
		String result = sb.toString();
		// 没有设定密码时(设置手势)只交回结果, 不做比较
		boolean check = passWord.length() > 0;
		error = check && !result.equals(passWord);
		invalidate();
		if (callBack != null) {
			callBack.backRes(result);
			if (check) {
				if (error) {
					callBack.checkedFail();
				} else {
					callBack.checkedSuccess();
				}
			}
		}
		if (error) {
			// 错误的连线保留一会再清除
			postDelayed(clearRunnable, ERROR_SHOW_TIME);
		} else {
			reset();
		}
	}

	/** 清除连线和点亮的点 */
	private void reset() {
		for (int index : selected) {
			contentView.setNodeHighlighted(index, false);
		}
		selected.clear();
		error = false;
		invalidate();
	}

	/**
	 * 手指落在某个点上时选中它; 跨过中间未选的点时把中间的点一起选中
	 */
	private void hitNode(float x, float y) {
		List<ImageView> nodes = contentView.getNodes();
		for (int i = 0; i < nodes.size(); i++) {
			if (selected.contains(i)) {
				continue;
			}
			ImageView node = nodes.get(i);
			float cx = nodeCenterX(node);
			float cy = nodeCenterY(node);
			float r = node.getWidth() / 2f;
			if (r > 0 && (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
				if (!selected.isEmpty()) {
					int last = selected.get(selected.size() - 1);
					int lr = last / 3, lc = last % 3, nr = i / 3, nc = i % 3;
					// 同一行、列或对角线上隔一个点
					if ((lr + nr) % 2 == 0 && (lc + nc) % 2 == 0) {
						int mid = (lr + nr) / 2 * 3 + (lc + nc) / 2;
						if (!selected.contains(mid)) {
							select(mid);
						}
					}
				}
				select(i);
				return;
			}
		}
	}

	private void select(int index) {
		selected.add(index);
		contentView.setNodeHighlighted(index, true);
	}

	/** 点的中心在本控件中的横坐标 */
	private float nodeCenterX(View node) {
		return contentView.getLeft() - getLeft() + node.getLeft() + node.getWidth() / 2f;
	}

	private float nodeCenterY(View node) {
		return contentView.getTop() - getTop() + node.getTop() + node.getHeight() / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selected.isEmpty()) {
			return;
		}
		linePaint.setColor(error ? ERROR_COLOR : LINE_COLOR);
		List<ImageView> nodes = contentView.getNodes();
		float px = 0, py = 0;
		for (int i = 0; i < selected.size(); i++) {
			View node = nodes.get(selected.get(i));
			float cx = nodeCenterX(node);
			float cy = nodeCenterY(node);
			if (i > 0) {
				canvas.drawLine(px, py, cx, cy, linePaint);
			}
			px = cx;
			py = cy;
		}
		// 最后一个点到手指
		if (tracking) {
			canvas.drawLine(px, py, fingerX, fingerY, linePaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(clearRunnable);
		super.onDetachedFromWindow();
	}
}
