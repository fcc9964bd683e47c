/*
 * Draws a round selector made of a ring cut into four quarters around a filled center disk, and
 * turns taps into page navigation. A touch listener stores the touch point, and the click listener
 * then classifies that point with checkDir. checkDir starts the activity listed in clsArray for
 * that region and returns the region. The region is stored in dir and the view is invalidated, so
 * onDraw paints a blue arc over the tapped quarter and then resets dir, leaving a brief flash. All
 * geometry comes from the measured width in onMeasure, and getContext must supply the context and
 * targets before any tap.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分为四个扇区和中心圆的切换控件，点击不同区域跳转不同页面
 *
 */
public class CircleView extends View {
    /**
     * Written by the touch listener on every touch event and read by the click listener, so they
     * hold the last reported point, the one where the finger lifted.
     */
    public float place_x, place_y;//判断点击方向的坐标

    private int circleWidth = 0;//圆环外圈宽度
    private int circleColor = 0xFFFFFFFF;//圆环颜色
    private int innerCircleColor = 0xFFFFFFFF;//圆心颜色
    private int backgroundColor = Color.parseColor("#f3f0e9");//圆的背景颜色
    private Paint paint = new Paint();
    public Context context;
    /**
     * center, innerRadius and innerCircleRadius are recomputed from the width in onMeasure. The
     * ring is a stroke of width circleWidth centered on innerRadius, so with width 400 it covers
     * radii 80 to 190 and leaves a gap around the inner disk.
     */
    int center = 0;
    int innerRadius = 0;
    private float innerCircleRadius = 0;
    /**
     * Set by a click to the tapped region and read by onDraw; after a quarter is highlighted,
     * reset() sets it to CENTER, which draws no arc.
     */
    public Dir dir = Dir.UNDEFINE;
    /**
     * Indexed by region: 0 center, 1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left, so it
     * needs at least five entries; a null entry skips navigation for that region.
     */
    public Class<?>[] clsArray;
    public String flag;//跳转时作为updateFlag传递

    public enum Dir {
        //左上大圆圈为FIRST
        //右上大圆圈为SECOND
        //右下大圆圈为THIRD
        //左下大圆圈为FOURTH
        //中间小圆圈为CENTER
        FIRST, FOURTH, THIRD,SECOND, CENTER, UNDEFINE
    }

    public CircleView(Context context) {
        super(context);
    }

    /**
     * 通过获取传递过来的Context和点击跳转界面参数来进行操作
     * @param _context 获取界面内容
     * @param _clsArray 点击不同位置，对应进入的页面
     * @param flag 跳转时传递的updateFlag，可为null
     */
    public void getContext(Context _context, Class<?>[] _clsArray, String flag) {
        this.context = _context;
        this.clsArray = _clsArray;
        this.flag = flag;
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width feeds the geometry below, so the drawing is sized as if the view were
        // square.
        int measureHeight = measureHeight(heightMeasureSpec);
        int measureWidth = measureWidth(widthMeasureSpec);

        setMeasuredDimension(measureWidth, measureHeight);

        // For example, width 400 gives center 200, circleWidth 110, innerRadius 135 and
        // innerCircleRadius 66.
        center = measureWidth / 2;//圆心的XY坐标值，是直径的一半
        circleWidth = (int) (center * 0.55);
        innerRadius = center - circleWidth / 2 - 10;//半径是直径的一半，然后-圆环的长度（即内圆半径的长度）
        innerCircleRadius = center /3;
        // The listeners are attached again on each measure pass, which replaces the same
        // instances; setOnClickListener also makes the view clickable.
        setOnTouchListener(onTouchListener);//监听点击事件
        setOnClickListener(onClickListener);//监听点击事件


    }

    private int measureWidth(int pWidth) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidth);
        int widthSize = MeasureSpec.getSize(pWidth);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:

                result = widthSize;

                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST reuses the width from the last layout, which is 0 before the first
                // layout; UNSPECIFIED leaves result at 0.
                result = getWidth();

                break;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {

            result = specSize;

        } else if (specMode == MeasureSpec.EXACTLY) {
            // The parent has determined an exact size for the child.
            result = specSize;

        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is painted first and the highlight arc over it, so a highlighted quarter
        // covers the white ring segment beneath.
        initBackGround(canvas);//初始化控件背景

        drawDirTriangle(canvas, dir);

    }

    private void drawDirTriangle(Canvas canvas, Dir dir) {
        paint.setColor(innerCircleColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);

        // 绘制移动到的方向
        switch (dir) {
            case FIRST:
                drawOnclikColor(canvas, Dir.FIRST);
                break;
            case FOURTH:
                drawOnclikColor(canvas, Dir.FOURTH);
                break;
            case THIRD:
                drawOnclikColor(canvas, Dir.THIRD);
                break;
            case SECOND:
                drawOnclikColor(canvas, Dir.SECOND);
                break;

        }

    }

    /**
     * 绘制点击后，不同方向饼状图
     */
    private void drawOnclikColor(Canvas canvas, Dir dirs) {
        paint.setColor(Color.parseColor("#2676e6"));
        paint.setStyle(Paint.Style.STROKE);// 画圆框的方式
        paint.setStrokeWidth(circleWidth);
        // Angles run clockwise from the positive x axis with y pointing down: 180 to 270 is
        // top-left (FIRST), 270 to 360 top-right (SECOND), 0 to 90 bottom-right (THIRD), 90 to 180
        // bottom-left (FOURTH). Radius and stroke match the ring, so each arc covers one quarter
        // exactly.
        switch (dirs) {
            case FIRST:
                canvas.drawArc(
                        new RectF(center - innerRadius, center - innerRadius, center + innerRadius, center + innerRadius),
                        180, 90, false, paint);
                reset();
                break;
            case FOURTH:
                canvas.drawArc(
                        new RectF(center - innerRadius, center - innerRadius, center + innerRadius, center + innerRadius),
                        90, 90, false, paint);
                reset();
                break;
            case THIRD:
                canvas.drawArc(
                        new RectF(center - innerRadius, center - innerRadius, center + innerRadius, center + innerRadius),
                        0, 90, false, paint);
                reset();
                break;
            case SECOND:
                canvas.drawArc(
                        new RectF(center - innerRadius, center - innerRadius, center + innerRadius, center + innerRadius),
                        270, 90, false, paint);
                reset();
                break;
        }
    }

    /**
     * Called right after a highlight is drawn; setting CENTER and invalidating makes the next
     * onDraw skip the arc, so the highlight shows for one frame.
     */
    private void reset() {
        dir = Dir.CENTER;
        invalidate();
    }

    private void initBackGround(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        drawBackCircle(canvas);// 画外层圆
        drawInnerCircle(canvas);// 画内层圆

    }

    private void drawInnerCircle(Canvas canvas) {

        paint.setColor(innerCircleColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        canvas.drawCircle(center, center, innerCircleRadius, paint);
    }

    /**
     * 画中间大圆
     *
     */
    private void drawBackCircle(Canvas canvas) {
        paint.setColor(circleColor);
        paint.setStrokeWidth(circleWidth);
        paint.setAntiAlias(true);// 抗锯齿

        paint.setStyle(Paint.Style.STROKE);// 画圆框的方式
        canvas.drawCircle(center, center, innerRadius, paint);
        /**
         * 画分割大圆的线
         */
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
        // Each line runs from an edge midpoint to the center in the background color, cutting the
        // ring into quarters with 3-pixel gaps.
        canvas.drawLine(center, 0, center, center, paint);
        canvas.drawLine(0, center, center, center, paint);
        canvas.drawLine(center * 2, center, center, center, paint);
        canvas.drawLine(center, center * 2, center, center, paint);
    }

    /**
     * 点击触摸事件
     */
    View.OnTouchListener onTouchListener = new OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            place_x = event.getX();
            place_y = event.getY();
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs and performs the click.
            return false;
        }


    };
    /**
     * 点击事件
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Dir dir = Dir.UNDEFINE;
            // checkDir both classifies the point and starts navigation for the matched region.
            dir = checkDir(place_x, place_y);
            // A tap outside every region leaves dir and the display unchanged; CENTER is stored
            // but draws no highlight.
            if (dir != Dir.UNDEFINE) {
                CircleView.this.dir = dir;
                invalidate();
            }
        }
    };

    /**
     * 检测点击方向
     *
     * @param x x坐标
     * @param y y坐标
     */
    private Dir checkDir(float x, float y) {
        Dir dir = Dir.UNDEFINE;
        // Tests run in order, inner disk first, then quarters limited to a distance below center.
        // With center 200, a tap at (210, 205) is about 11 away and picks CENTER, (150, 150) is
        // about 71 away and picks FIRST, and (10, 10) is about 269 away and stays UNDEFINE.
        if (Math.sqrt(Math.pow((y - center), 2) + Math.pow((x - center), 2)) < innerCircleRadius) {
            dir = Dir.CENTER;
            if(clsArray[0] != null) {
                goPage(clsArray[0]);
            }
        }
        // 左上
        else if (x < center && y < center && Math.sqrt(Math.pow((y - center), 2) + Math.pow((x - center), 2)) < (center)) {
            dir = Dir.FIRST;
            if(clsArray[1] != null) {
                goPage(clsArray[1]);
            }
        }
        // 右上
        else if (x > center && y < center && Math.sqrt(Math.pow((y - center), 2) + Math.pow((x - center), 2)) < (center)) {
           dir = Dir.SECOND;
            if(clsArray[2] != null) {
                goPage(clsArray[2]);
            }
        }
        // 右下
        else if (x > center && center * 2 > y && y > center
                && Math.sqrt(Math.pow((y - center), 2) + Math.pow((x - center), 2)) < (center)) {
            dir = Dir.THIRD;
            if(clsArray[3] != null) {
                goPage(clsArray[3]);
            }
        }
        // 左下
        else if (x < center && center * 2 > y && y > center
                && Math.sqrt(Math.pow((y - center), 2) + Math.pow((x - center), 2)) < (center)) {
            dir = Dir.FOURTH;
            if(clsArray[4] != null) {
                goPage(clsArray[4]);
            }
        }
        return dir;
    }
    /**
     * 跳转不同的界面
     * @param updateIntent 需要跳转的界面
     */
    private void goPage(Class<?> updateIntent) {
        // Builds an explicit intent for the given class; the updateFlag extra is added only when
        // flag is non-null.
        Intent intent = new Intent();
        intent.setClass(context, updateIntent);
        if(this.flag != null){
            intent.putExtra("updateFlag",this.flag);
        }
        context.startActivity(intent);
    }

}
