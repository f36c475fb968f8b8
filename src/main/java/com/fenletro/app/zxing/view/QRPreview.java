/*
 * Draws the QR-scan overlay on top of the camera preview: a dimmed mask around the frame rectangle
 * from the CameraManager singleton, green corner brackets, a moving scan line, a hint above and
 * one below the frame, and result points fed in through addPoint. onDraw calls the drawing steps
 * in a fixed order that share one Paint, so each step starts from the color and alpha the previous
 * one left. Points collect in a set between frames, and drawPoints swaps that set out each frame
 * to show the points large, then small and faded. Every onDraw that finds a frame schedules
 * another redraw after 10 ms, which drives the animation.
 */
package com.fenletro.app.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.peltevo.dc.R;
import com.google.zxing.ResultPoint;
import com.fenletro.app.zxing.camera.CameraManager;

import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 */
public final class QRPreview extends View {

	/**
	 * Milliseconds between animation frames, passed to postInvalidateDelayed. With a 5 px step,
	 * the scan line moves at most about 500 px per second.
	 */
	private static final long DELAY_MS = 10L;
	// 蒙版颜色
	private int maskColor;

	/**
	 * Text color of the top hint.
	 */
	private int frameColor;

	private int pointColor;
	// 画笔
	private Paint paint;
	// 上提示文字
	private String topText;
	// 下提示文字
	private String bottomText;
	// 滚动
	private int scanLineY;
	// 底部位置
	private int frameBottom;
	// 拐角的长度
	private int cornerLength;
	// 常量,依次为:结果点透明度,顶部文字大小,底部文字大小,文字偏移,拐角线宽,扫描线高度,扫描线边距,扫描步长
	private static final int  POINT_ALPHA = 255, TOP_TEXT_SIZE = 18, BOTTOM_TEXT_SIZE = 12, TEXT_OFFSET = 20  , CORNER_WIDTH = 10,
											LINE_HEIGHT = 6,LINE_MARGIN = 5,SCAN_STEP=5;
	// 屏幕分辨率密度
	private float density;
	// 屏幕宽度
	private int screenWidth;
	//控制顶部文字显示
	private boolean showTopText = true ;
	// 预览结果点的集合
	private HashSet<ResultPoint> resultPoints, fadingPoints;
	// 标识
	private boolean initialized;

	/**
	 * Density and display width are read once here. cornerLength is 20 dp truncated to int, for
	 * example 52 px at density 2.625.
	 */
	public QRPreview(Context context, AttributeSet set) {
		super(context, set);
		// 获取屏幕分辨率密度和宽度
		density = context.getResources().getDisplayMetrics().density;
		// The display width, not the view width, is later halved to center both hints.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// 拐角的长度(20乘以密度)
		cornerLength = (int) (20 * density);
		// 顶部提示的文字
		topText = context.getString(R.string.scan_qr_top);
		// 底部提示的文字
		bottomText = context.getString(R.string.scan_qr_bottom);
		// 画笔
		paint = new Paint();
		// 资源
		Resources resources = getResources();
		// 读取蒙版的颜色
		maskColor = resources.getColor(R.color.viewfinder_mask);
		// 扫描框的颜色(蓝色)
		frameColor = resources.getColor(R.color.blue);
		// 扫描的结果点的颜色
		pointColor = resources.getColor(R.color.possible_result_points);

		// Points from addPoint collect here until the next onDraw; fadingPoints starts null.
		resultPoints = new HashSet<ResultPoint>(5);
	}

	/**
	 * 刷新动画
	 */
	public final void refresh() {
		// Triggers a full redraw. If onDraw had stopped early for lack of a camera manager or
		// frame, this also restarts the delayed-redraw loop.
		invalidate();
	}

	/**
	 * 添加扫描点到集合
	 */
	public final void addPoint(ResultPoint point) {

		// Added points are drawn on the next frame as offsets from the frame's top-left corner,
		// first at radius 6 and then faded at radius 3.
		if (resultPoints != null)
			resultPoints.add(point);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// When the singleton or its framing rectangle is null, nothing is drawn and no further
		// redraw is scheduled, so the animation pauses until the view is invalidated again.
		CameraManager manager = CameraManager.Companion.get();

		if (manager != null) {

			Rect rect = manager.getFramingRect();
			// 空判断一次
			if (rect != null) {

				// The first valid frame places the scan line at the frame's top; afterwards the
				// running position is kept and wraps back to the top once it reaches the bottom.
				if (!initialized) {
					initialized = true;
					scanLineY = rect.top;
					frameBottom = rect.bottom;
				}

				// 画mask
				drawMask(canvas, rect);
				// 画四个角
				drawCorners(canvas, rect);
				// 画滚动线
				drawScanLine(canvas, rect);
				// 画上提示文字
				drawTopText(canvas, rect);
				// 画下提示文字
				drawBottomText(canvas, rect);
				// 画出结果集合
				drawPoints(canvas, rect);
				// 延迟刷新界面
				this.postInvalidateDelayed(CONSTANTS.delayOf(CONSTANTS), rect.left, rect.top,
						rect.right, rect.bottom);

			}

		}

	}

	// 画mask
	private final void drawMask(Canvas canvas, Rect rect) {
		// 获取画布的宽度和高度
		int w = canvas.getWidth();
		// Inside the frame nothing is covered. The side pieces reach rect.bottom + 1 and the right
		// piece starts at rect.right + 1, so the column at rect.right and the row at rect.bottom
		// stay unmasked too.
		int h = canvas.getHeight();
		// 给画笔设置颜色
		paint.setColor(maskColor);
		// 矩形上方
		canvas.drawRect(0, 0, w, rect.top, paint);
		// 矩形左侧
		canvas.drawRect(0, rect.top, rect.left,
				rect.bottom + 1, paint);
		// 矩形右侧
		canvas.drawRect(rect.right + 1, rect.top, w,
				rect.bottom + 1, paint);
		// 矩形下方
		canvas.drawRect(0, rect.bottom + 1, w, h, paint);
	}

	// 画mask的四个角
	private void drawCorners(Canvas canvas, Rect rect) {
		// The scan line is drawn in this green as well, since drawScanLine sets no color and runs
		// next.
		paint.setColor(Color.GREEN);
		// Each corner is two overlapping bars. Each is cornerLength long (20 × density, 40 px at
		// density 2) and 10 px thick (CORNER_WIDTH).
		canvas.drawRect(rect.left, rect.top, rect.left
				+ cornerLength, rect.top + CONSTANTS.cornerWidthOf(CONSTANTS), paint);
		canvas.drawRect(rect.left, rect.top, rect.left
				+ CONSTANTS.cornerWidthOf(CONSTANTS), rect.top + cornerLength, paint);
		canvas.drawRect(rect.right - cornerLength, rect.top,
				rect.right, rect.top + CONSTANTS.cornerWidthOf(CONSTANTS), paint);
		canvas.drawRect(rect.right - CONSTANTS.cornerWidthOf(CONSTANTS), rect.top, rect.right,
				rect.top + cornerLength, paint);
		canvas.drawRect(rect.left, rect.bottom - CONSTANTS.cornerWidthOf(CONSTANTS),
				rect.left + cornerLength, rect.bottom, paint);
		canvas.drawRect(rect.left, rect.bottom - cornerLength,
				rect.left + CONSTANTS.cornerWidthOf(CONSTANTS), rect.bottom, paint);
		canvas.drawRect(rect.right - cornerLength, rect.bottom
				- CONSTANTS.cornerWidthOf(CONSTANTS), rect.right, rect.bottom, paint);
		// With a 5 px step, a frame spanning rows 100 to 400 takes 60 frames for the line to go
		// from top to bottom before it resets to 100.
		canvas.drawRect(rect.right - CONSTANTS.cornerWidthOf(CONSTANTS), rect.bottom
				- cornerLength, rect.right, rect.bottom, paint);
	}

	// 画扫描线
	private void drawScanLine(Canvas canvas, Rect rect) {
		// 扫描线的Y坐标每次刷新递增
		scanLineY = scanLineY + CONSTANTS.scanStepOf(CONSTANTS);
		// 如果扫描线的Y坐标>=矩形的底边
		if (scanLineY >= rect.bottom) {
			// 就让Y坐标为矩形的顶部
			scanLineY = rect.top;
		}
		// 画线
		canvas.drawRect(rect.left + CONSTANTS.lineMarginOf(CONSTANTS),
				scanLineY - CONSTANTS.lineHeightOf(CONSTANTS)/ 2,
				rect.right - CONSTANTS.lineMarginOf(CONSTANTS),
				scanLineY + CONSTANTS.lineHeightOf(CONSTANTS)/ 2, paint);

	}

	// 画头部文字
	private void drawTopText(Canvas canvas, Rect rect) {
		
		// At density 2 the top hint is 36 px bold and centered, with its baseline 40 px above
		// rect.top. setColor comes before setAlpha, so the alpha of 90 sticks. drawBottomText
		// mirrors this below the frame at 12 dp in white.
		if (showTopText) {
			
			// 设置笔颜色为蓝色
			paint.setColor(frameColor);
			// 根据分辨率大小设置尺寸(放大18倍)
			paint.setTextSize(CONSTANTS.topTextSizeOf(CONSTANTS) * density);
			// 设置透明度(等于90)
			paint.setAlpha(90);
			// 设置类型
			paint.setTypeface(Typeface.create("System", Typeface.BOLD));
			// 设置对齐方式
			paint.setTextAlign(Paint.Align.CENTER);
			// 画在中间
			canvas.drawText(topText, screenWidth / 2, rect.top
					- CONSTANTS.textOffsetOf(CONSTANTS) * density, paint);
		}
	}

	// 画下部文字
	private void drawBottomText(Canvas canvas, Rect rect) {
		// 设置笔颜色为白色
		paint.setColor(Color.WHITE);
		// 根据分辨率大小设置尺寸(放大12倍)
		paint.setTextSize(CONSTANTS.bottomTextSizeOf(CONSTANTS) * density);
		// 设置透明度(等于90)
		paint.setAlpha(90);
		// 设置类型
		paint.setTypeface(Typeface.create("System", Typeface.BOLD));
		// 设置对齐方式
		paint.setTextAlign(Paint.Align.CENTER);
		// 画在中间
		canvas.drawText(bottomText, screenWidth / 2, rect.bottom
				+ CONSTANTS.textOffsetOf(CONSTANTS) * density, paint);
	}

	// 画结果集合
	private final void drawPoints(Canvas canvas, Rect rect) {
		// 取出当前的结果点集合
		HashSet<ResultPoint> resultPoints = this.resultPoints;
		// The previous frame's batch is read before the field changes below, so it can still be
		// drawn this frame.
		HashSet<ResultPoint> fadingPoints = this.fadingPoints;

		// A non-empty set is handed over: a fresh set takes its place for new addPoint calls, and
		// the old one becomes the fading set. A batch added before frame N is drawn at radius 6 in
		// frame N, at radius 3 with half alpha in frame N+1, and is then dropped.
		if ((resultPoints != null) && (!resultPoints.isEmpty())) {
			// 重新初始化一个结果集
			this.resultPoints = new HashSet<ResultPoint>(5);
			this.fadingPoints = resultPoints;
			// 设置透明度(255)
			paint.setAlpha(CONSTANTS.pointAlphaOf(CONSTANTS));
			// 设置结果点的颜色
			paint.setColor(pointColor);
			for (ResultPoint point : resultPoints)
				canvas.drawCircle(rect.left + point.getX(),
						rect.top + point.getY(), 6.0F, paint);
		} else {
			// With nothing new, the fading set is cleared for the next frame, but the local copy
			// is still drawn once below.
			this.fadingPoints = null;
		}
		// Color is set before alpha here because setColor also replaces alpha; the result is 255 /
		// 2 = 127.
		if (fadingPoints != null) {
			// 设置结果点的颜色
			paint.setColor(pointColor);
			// 设置透明度(一半)
			paint.setAlpha(CONSTANTS.pointAlphaOf(CONSTANTS) / 2);
			for (ResultPoint point : fadingPoints)
				canvas.drawCircle(rect.left + point.getX(),
						rect.top + point.getY(), 3.0F, paint);
		}
	}

	/**
	 * Static accessors. Each xxxOf(CONSTANTS) returns the outer constant behind the matching
	 * getter; for example, cornerWidthOf returns CORNER_WIDTH, which is 10.
	 */
	public static final class QRPreviewConstants {
		private final long readDelay() {
			return getDelay();
		}

		private final int readPointAlpha() {
			return getPointAlpha();
		}

		private final int readTopTextSize() {
			return getTopTextSize();
		}

		private final int readBottomTextSize() {
			return getBottomTextSize();
		}

		private final int readTextOffset() {
			return getTextOffset();
		}

		private final int readCornerWidth() {
			return getCornerWidth();
		}

		private final int readLineHeight() {
			return getLineHeight();
		}

		private final int readLineMargin() {
			return getLineMargin();
		}

		private final int readScanStep() {
			return getScanStep();
		}

		public static final long delayOf(QRPreviewConstants constants) {
			return constants.readDelay();
		}

		public static final int cornerWidthOf(QRPreviewConstants constants) {
			return constants.readCornerWidth();
		}

		public static final int scanStepOf(QRPreviewConstants constants) {
			return constants.readScanStep();
		}

		public static final int lineMarginOf(QRPreviewConstants constants) {
			return constants.readLineMargin();
		}

		public static final int lineHeightOf(QRPreviewConstants constants) {
			return constants.readLineHeight();
		}

		public static final int topTextSizeOf(QRPreviewConstants constants) {
			return constants.readTopTextSize();
		}

		public static final int textOffsetOf(QRPreviewConstants constants) {
			return constants.readTextOffset();
		}

		public static final int bottomTextSizeOf(QRPreviewConstants constants) {
			return constants.readBottomTextSize();
		}

		public static final int pointAlphaOf(QRPreviewConstants constants) {
			return constants.readPointAlpha();
		}

		private QRPreviewConstants() {
		}

		/**
		 * The marker argument is ignored; this only reaches the private constructor, and CONSTANTS
		 * below passes null.
		 */
		public QRPreviewConstants(DefaultConstructorMarker $constructor_marker) {
			this();
		}
	}

	/**
	 * The shared instance passed to every xxxOf call; it holds no fields.
	 */
	public static final QRPreviewConstants CONSTANTS = new QRPreviewConstants(
			null);

	/**
	 * The delay is in milliseconds and alpha is on the 0 to 255 scale. The rest are pixels: text
	 * sizes and the text offset are multiplied by density when drawn, while corner width, line
	 * height, margin and step are used raw.
	 */
	public static final long getDelay() {
		return DELAY_MS;
	}

	public static final int getPointAlpha() {
		return POINT_ALPHA;
	}

	public static final int getTopTextSize() {
		return TOP_TEXT_SIZE;
	}

	public static final int getBottomTextSize() {
		return BOTTOM_TEXT_SIZE;
	}

	public static final int getTextOffset() {
		return TEXT_OFFSET;
	}

	public static final int getCornerWidth() {
		return CORNER_WIDTH;
	}

	public static final int getLineHeight() {
		return LINE_HEIGHT;
	}

	public static final int getLineMargin() {
		return LINE_MARGIN;
	}

	public static final int getScanStep() {
		return SCAN_STEP;
	}
}
