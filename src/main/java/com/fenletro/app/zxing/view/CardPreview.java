/*
 * Draws the card-scan overlay on top of the camera preview: a dimmed mask around a frame rectangle
 * taken from the CameraManager singleton, green corner brackets, a line that moves down the frame,
 * a hint below the frame and any queued result points. onDraw runs these steps in a fixed order on
 * one shared Paint, so each step starts from the color the previous one left. It ends by
 * scheduling the next redraw 10 ms later, which keeps the animation going. The nested constants
 * holder and the static getters only supply fixed pixel and timing values to the drawing steps.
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
public final class CardPreview extends View {

	// 轮询时间(毫秒)
	private static final long DELAY_MS = 10L;
	// 蒙版颜色
	private int maskColor;

	private int frameColor;

	private int pointColor;
	// 画笔
	private Paint paint;
	// 提示文字
	private String hintText;
	// 滚动
	private int scanLineY;
	// 扫描框底部位置
	private int frameBottom;

	// 拐角的长度
	private int cornerLength;
	// 常量,依次为:结果点透明度,文字大小,文字偏移,拐角线宽,扫描线高度,扫描线边距,扫描步长
	private static final int POINT_ALPHA = 255, TEXT_SIZE = 12, TEXT_OFFSET = 20, CORNER_WIDTH = 10, LINE_HEIGHT = 6, LINE_MARGIN = 5, SCAN_STEP = 5;
	// 屏幕分辨率密度
	private float density;
	// 屏幕宽度
	private int screenWidth;

	// 预览结果点的集合
	private HashSet<ResultPoint> resultPoints, fadingPoints;
	// 标识
	private boolean initialized, active = true;

	/**
	 * Reads the display density and pixel width once. cornerLength is 20 dp cast to int, so at
	 * density 2.625 it is 52 px (52.5 truncated).
	 */
	public CardPreview(Context context, AttributeSet set) {
		super(context, set);
		// 获取屏幕分辨率密度和宽度
		density = context.getResources().getDisplayMetrics().density;
		// This is the display width rather than the view width, and it is only read here; drawText
		// halves it to center the hint.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// 拐角的长度(20乘以密度)
		cornerLength = (int) (20 * density);
		// 提示的文字
		hintText = context.getString(R.string.scan_card);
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

		// The current point set starts empty with capacity 5, and fadingPoints stays null until
		// drawPoints first swaps a non-empty set into it.
		resultPoints = new HashSet<ResultPoint>(5);
	}

	/**
	 * 刷新动画
	 */
	public final void refresh() {
		// Forces a full redraw. It also restarts the delayed-redraw loop if onDraw had returned
		// early because no camera manager or frame was available.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// If the singleton or its rectangle is null, the method returns before scheduling the next
		// delayed redraw, so the animation stops until something invalidates the view again.
		CameraManager manager = CameraManager.Companion.get();
		// 如果没有单例对象,就返回
		if (manager == null)
			return;
		Rect rect = manager.getWideFramingRect();
		if (rect == null) {
			return;
		}
		// On the first frame with a valid rectangle, the scan line starts at its top edge; later
		// frames keep the running position.
		if (!initialized) {
			initialized = true;
			scanLineY = rect.top;
			frameBottom = rect.bottom;
		}
		// 画蒙版
		drawMask(canvas, rect);
		// 画四个角
		drawCorners(canvas, rect);
		// 画滚动线
		drawScanLine(canvas, rect);
		// 画提示文字
		drawText(canvas, rect);
		// 画出结果集合
		drawPoints(canvas, rect);
		// 延迟刷新界面
		this.postInvalidateDelayed(CONSTANTS.delayOf(CONSTANTS), rect.left, rect.top, rect.right,
				rect.bottom);
	}

	// 画mask的四个角
	private void drawCorners(Canvas canvas, Rect rect) {
		// This green also colors the scan line, because drawScanLine sets no color of its own and
		// runs right after this method.
		paint.setColor(Color.GREEN);

		// Each corner is one horizontal and one vertical bar, cornerLength by CORNER_WIDTH. The
		// length scales with density but the 10 px width does not, so at density 3 each bar is 60
		// by 10 px.
		canvas.drawRect(rect.left, rect.top, rect.left + cornerLength, rect.top + CONSTANTS.cornerWidthOf(CONSTANTS), paint);
		canvas.drawRect(rect.left, rect.top, rect.left	+ CONSTANTS.cornerWidthOf(CONSTANTS), rect.top + cornerLength, paint);
		canvas.drawRect(rect.right - cornerLength, rect.top, rect.right, rect.top + CONSTANTS.cornerWidthOf(CONSTANTS), paint);
		canvas.drawRect(rect.right - CONSTANTS.cornerWidthOf(CONSTANTS), rect.top, rect.right, rect.top + cornerLength, paint);
		canvas.drawRect(rect.left, rect.bottom - CONSTANTS.cornerWidthOf(CONSTANTS), rect.left + cornerLength, rect.bottom, paint);
		canvas.drawRect(rect.left, rect.bottom - cornerLength, rect.left + CONSTANTS.cornerWidthOf(CONSTANTS), rect.bottom, paint);
		canvas.drawRect(rect.right - cornerLength, rect.bottom - CONSTANTS.cornerWidthOf(CONSTANTS), rect.right, rect.bottom, paint);
		canvas.drawRect(rect.right - CONSTANTS.cornerWidthOf(CONSTANTS), rect.bottom - cornerLength, rect.right, rect.bottom, paint);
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
				scanLineY - CONSTANTS.lineHeightOf(CONSTANTS) / 2, rect.right - CONSTANTS.lineMarginOf(CONSTANTS),
				scanLineY + CONSTANTS.lineHeightOf(CONSTANTS) / 2, paint);

	}

	// 画文字
	private void drawText(Canvas canvas, Rect rect) {
		// 设置笔颜色
		paint.setColor(Color.WHITE);
		// 根据分辨率大小设置尺寸(放大12倍)
		paint.setTextSize(CONSTANTS.textSizeOf(CONSTANTS) * density);
		// 设置透明度(等于90)
		paint.setAlpha(90);
		// 设置类型
		paint.setTypeface(Typeface.create("System", Typeface.BOLD));
		// 设置对齐方式
		paint.setTextAlign(Paint.Align.CENTER);
		// 画在中间
		canvas.drawText(hintText, screenWidth / 2, rect.bottom
				+ CONSTANTS.textOffsetOf(CONSTANTS) * density, paint);
	}

	// 画mask
	private final void drawMask(Canvas canvas, Rect rect) {
		// 获取画布的宽度和高度
		int w = canvas.getWidth();
		// The mask leaves the frame uncovered. The side pieces reach rect.bottom + 1 and the right
		// piece starts at rect.right + 1, so the column at rect.right and the row at rect.bottom
		// also stay unmasked.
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

	/**
	 * Shows each batch of points for two frames. The frame that finds the current set non-empty
	 * swaps in a fresh set, keeps the old one as fadingPoints and draws it at radius 6; the next
	 * frame draws it again at radius 3 with half alpha. Points are offset by rect.left and
	 * rect.top, so they are drawn relative to the frame's top-left corner.
	 */
	private final void drawPoints(Canvas canvas, Rect rect) {
		// 取出当前的结果点集合
		HashSet<ResultPoint> resultPoints = this.resultPoints;
		// 取出上一次的结果点集合
		HashSet<ResultPoint> fadingPoints = this.fadingPoints;
		// 判断结果集合不为空
		if ((resultPoints != null) && (!resultPoints.isEmpty())) {
			// 重新初始化一个结果集
			this.resultPoints = new HashSet<ResultPoint>(5);
			// 将消失的的结果进入
			this.fadingPoints = resultPoints;
			// 设置透明度(255)
			paint.setAlpha(CONSTANTS.pointAlphaOf(CONSTANTS));
			// 设置结果点的颜色
			paint.setColor(pointColor);
			// 遍历结果集合
			for (ResultPoint point : resultPoints)
				// 画扫描结果的圆(左边+X,顶部+Y,半径为6)
				canvas.drawCircle(rect.left + point.getX(),
						rect.top + point.getY(), 6.0F, paint);
		} else {
			// Clearing the field only affects the next frame; the local copy taken above is still
			// drawn once below.
			this.fadingPoints = null;
		}
		// setColor also replaces alpha, so the half alpha is set after it; 255 / 2 gives 127.
		if (fadingPoints != null) {
			// 设置结果点的颜色
			paint.setColor(pointColor);
			// 设置透明度(一半)
			paint.setAlpha(CONSTANTS.pointAlphaOf(CONSTANTS) / 2);
			//遍历消失的点的集合
			for (ResultPoint point : fadingPoints)
				canvas.drawCircle(rect.left + point.getX(),
						rect.top + point.getY(), 3.0F, paint);
		}
	}

	/**
	 * Each static xxxOf calls the private reader on the given instance, and that reader returns
	 * the outer static getter, so cornerWidthOf(CONSTANTS) yields CORNER_WIDTH, 10. The instance
	 * carries no state.
	 */
	public static final class CardPreviewConstants {
		private final long readDelay() {
			return getDelay();
		}

		private final int readCornerWidth() {
			return getCornerWidth();
		}

		private final int readScanStep() {
			return getScanStep();
		}

		private final int readLineMargin() {
			return getLineMargin();
		}

		private final int readLineHeight() {
			return getLineHeight();
		}

		private final int readTextSize() {
			return getTextSize();
		}

		private final int readTextOffset() {
			return getTextOffset();
		}

		private final int readPointAlpha() {
			return getPointAlpha();
		}

		public static final long delayOf(CardPreviewConstants constants) {
			return constants.readDelay();
		}

		public static final int lineHeightOf(CardPreviewConstants constants) {
			return constants.readLineHeight();
		}

		public static final int pointAlphaOf(CardPreviewConstants constants) {
			return constants.readPointAlpha();
		}

		public static final int textOffsetOf(CardPreviewConstants constants) {
			return constants.readTextOffset();
		}

		public static final int textSizeOf(CardPreviewConstants constants) {
			return constants.readTextSize();
		}

		public static final int scanStepOf(CardPreviewConstants constants) {
			return constants.readScanStep();
		}

		public static final int lineMarginOf(CardPreviewConstants constants) {
			return constants.readLineMargin();
		}

		public static final int cornerWidthOf(CardPreviewConstants constants) {
			return constants.readCornerWidth();
		}

		private CardPreviewConstants() {
		}

		/**
		 * The marker argument is ignored; this constructor only reaches the private no-argument
		 * one, and CONSTANTS below passes null.
		 */
		public CardPreviewConstants(DefaultConstructorMarker $constructor_marker) {
			this();
		}
	}

	/**
	 * The single instance handed to every xxxOf call in the drawing code.
	 */
	public static final CardPreviewConstants CONSTANTS = new CardPreviewConstants(null);

	/**
	 * The delay is in milliseconds and alpha is on the 0 to 255 scale. The other values are
	 * pixels: text size and offset are multiplied by density in drawText, while the corner, line
	 * and step values are used raw.
	 */
	public static final long getDelay() {
		return DELAY_MS;
	}

	public static final int getCornerWidth() {
		return CORNER_WIDTH;
	}

	public static final int getScanStep() {
		return SCAN_STEP;
	}

	public static final int getLineMargin() {
		return LINE_MARGIN;
	}

	public static final int getLineHeight() {
		return LINE_HEIGHT;
	}

	public static final int getTextSize() {
		return TEXT_SIZE;
	}

	public static final int getTextOffset() {
		return TEXT_OFFSET;
	}

	public static final int getPointAlpha() {
		return POINT_ALPHA;
	}
}
