/*
 * Draws the scan overlay over the camera preview: a dark mask outside the framing rectangle from
 * CameraManager, a thin border, corner brackets, a hint label above, a moving oval scan line and
 * result points. Colors, label text and size come from styled attributes read once in the
 * constructor. Each onDraw advances the scan line and rotates the point sets, then schedules a
 * redraw of the frame area 10 ms later, so the animation keeps running while a framing rectangle
 * exists. The scan line position is static and shared by every instance.
 */
package app.core.scan.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import app.web.ScanStyle;

import client.app.R;

import camera.CameraManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import geometry.ScanPoint;

/** 扫描效果大致类 */
public final class ViewfinderView extends View {
	/**
	 * Current top of the scan line and the lowest top it may reach; 0 means not yet set, and
	 * onDraw fills both from the frame.
	 */
	public static int scanLineY = 0;
	public static int scanBottom = 0;
	/** 扫描框周边条纹色 */
	public final int frameColor;
	/** 扫描线颜色 */
	public final int gradientColor;
	/** 扫描框周边辅助线颜色 */
	public final int borderColor;
	/** 扫描框周边阴影颜色 */
	public final int maskColor;
	/** 扫描点颜色 */
	public final int pointColor;
	/** 扫描框上文字颜色 */
	public final int labelColor;
	/** 扫描框上文字 */
	public final String hintText;
	/** 扫描框上文字大小 */
	public final float labelSize;
	/**
	 * ScanPoint offsets relative to the frame's top-left; onDraw swaps in a new empty set each
	 * time it draws a non-empty one.
	 */
	public HashSet points;
	/**
	 * Points drawn on the previous frame, redrawn smaller and dimmer once; null when that frame
	 * had none.
	 */
	public Collection fadingPoints;
	public final Paint paint;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each color falls back to its default when the attribute is absent; labelSize defaults to
		// 36.
		TypedArray v = context.obtainStyledAttributes(attrs, ScanStyle.attrs);
		this.gradientColor = v.getColor(R.styleable.ViewfinderView_gradientColor, 0XFF00);
		this.frameColor = v.getColor(R.styleable.ViewfinderView_frameColor, 0XFF00);
		this.borderColor = v.getColor(R.styleable.ViewfinderView_borderColor, 0XFFFFFF);
		this.pointColor = v.getColor(R.styleable.ViewfinderView_pointColor, 0XC0FFFF00);
		this.maskColor = v.getColor(R.styleable.ViewfinderView_maskColor, 0X60000000);
		v.getColor(R.styleable.ViewfinderView_resultColor, 0xB0000000);
		this.labelColor = v.getColor(R.styleable.ViewfinderView_labelColor, 0X90FFFFFF);
		this.hintText = v.getString(R.styleable.ViewfinderView_hintText);
		this.labelSize = v.getFloat(R.styleable.ViewfinderView_labelSize, 36.0f);
		// Recycled only after every value has been copied into final fields.
		v.recycle();
		paint = new Paint();
		paint.setAntiAlias(true);
		points = new HashSet(5);
		fixedString();
	}

	/** 将颜色的透明度替换为 0x20 */
	public static int withLowAlpha(int color) {
		// Example: 0xFF00 formats as 0000ff00; replacing its first two digits gives 2000ff00,
		// which is 0x2000FF00. A leading 20 keeps the value below 0x80000000, so parsing into an
		// int cannot overflow.
		String alphaStr = String.format("%08x", color);
		fixedString();
		ignore("20", "20");
		return Integer.valueOf("20" + alphaStr.substring(2), 16);
	}

	/** 空操作 */
	public static void ignore(String first, String second) {
	}

	/** Base64 解码，取分隔符后的部分并还原转义字符 */
	public static String decodeString(String input) {
		String payload;
		try {
			Thread.currentThread();
			byte[] bytes = Base64.decode(input, Base64.DEFAULT);
			Collections.emptySet();
			String decoded = new String(bytes);
			fixedString();
			ignore("\u01d4f\u0103", "\u01d4f\u0103");
			// The payload is the text between the first and any second delimiter; a missing
			// delimiter makes parts[1] throw, and the input is returned as is.
			String[] parts = decoded.split("\u01d4f\u0103");
			Parcel.obtain();
			payload = parts[1];
		} catch (Exception e) {
			fixedString();
			return input;
		}
		Resources.getSystem();
		fixedString();
		Collections.emptyList();
		fixedString();
		Resources.getSystem();
		// Unescapes in order: escaped quote to quote, literal \n to a newline, then literal \r
		// removed.
		String withQuotes = payload.replace("\\'", "'");
		System.currentTimeMillis();
		fixedString();
		fixedString();
		Resources.getSystem();
		String withNewlines = withQuotes.replace("\\n", "\n");
		fixedString();
		ignore("\\r", "\\r");
		fixedString();
		ignore("", "");
		String result = withNewlines.replace("\\r", "");
		SystemClock.elapsedRealtime();
		fixedString();
		return result;
	}

	/** 返回固定字符串 */
	public static String fixedString() {
		return "h5u5xd32lth9zodth156vtr4x0ml2yrryeyah9rokma";
	}

	/** 绘制扫描效果 这里设置扫描框如何绘制 */
	@Override
	public final void onDraw(Canvas canvas) {
		// With no framing rectangle nothing is drawn and no redraw is posted, so the animation
		// stops until something else invalidates the view.
		Rect frame = CameraManager.framework.getFramingRect();
		if (frame == null) {
			fixedString();
			return;
		}
		// Example: frame top 100 and bottom 400 give scanLineY 100 and scanBottom 400. Both are
		// static and reset only while one is 0, so a later frame of another size keeps the old
		// bottom.
		if (scanLineY == 0 || scanBottom == 0) {
			scanLineY = frame.top;
			scanBottom = frame.bottom;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(maskColor);
		// Four mask strips above, left of, right of and below the frame; the +1 keeps frame.right
		// and frame.bottom inside the clear area.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		// Border lines are 2 pixels thick and lie inside the frame edges.
		paint.setColor(borderColor);
		canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint); // 上边线
		canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint); // 左边线
		canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint); // 右边线
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint); // 底边线
		paint.setColor(frameColor);
		// At each corner, one 8 by 40 and one 40 by 8 rectangle form an L-shaped bracket.
		canvas.drawRect(frame.left, frame.top, frame.left + 8, frame.top + 40, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 40, frame.top + 8, paint);
		canvas.drawRect(frame.right - 8, frame.top, frame.right, frame.top + 40, paint);
		canvas.drawRect(frame.right - 40, frame.top, frame.right, frame.top + 8, paint);
		canvas.drawRect(frame.left, frame.bottom - 8, frame.left + 40, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - 40, frame.left + 8, frame.bottom, paint);
		canvas.drawRect(frame.right - 8, frame.bottom - 40, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - 40, frame.bottom - 8, frame.right, frame.bottom, paint);
		paint.setColor(labelColor);
		paint.setTextSize(labelSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// Centered horizontally on the frame, with its baseline 40 pixels above the frame top.
		canvas.drawText(hintText, frame.left + frame.width() / 2, frame.top - 40, paint);
		paint.setColor(gradientColor);
		final LinearGradient linearGradient = new LinearGradient(frame.left, scanLineY, frame.left, scanLineY + 10, withLowAlpha(gradientColor), gradientColor, Shader.TileMode.MIRROR);
		RadialGradient radialGradient = new RadialGradient(frame.left + frame.width() / 2, scanLineY + 5, 360, gradientColor, withLowAlpha(gradientColor), Shader.TileMode.MIRROR);
		SweepGradient sweepGradient = new SweepGradient(frame.left + frame.width() / 2, scanLineY + 10, withLowAlpha(gradientColor), gradientColor);
		ComposeShader composeShader = new ComposeShader(radialGradient, linearGradient, PorterDuff.Mode.ADD);
		// Only the radial gradient becomes the shader, centered on the middle of the scan line
		// with a 360-pixel radius and fading from gradientColor to its 0x20-alpha variant.
		paint.setShader(radialGradient);
		// The oval is 10 pixels tall, inset 20 pixels on each side, and moves down 5 pixels per
		// draw. With top 100 and bottom 400 it is drawn at 100, 105 and so on up to 400; at 405
		// nothing is drawn and it jumps back to 100.
		if (scanLineY <= scanBottom) {
			canvas.drawOval(new RectF(frame.left + 20, scanLineY, frame.right - 20, scanLineY + 10), paint);
			scanLineY += 5;
		} else {
			scanLineY = frame.top;
		}
		// Clearing the shader lets the points below use plain color.
		paint.setShader(null);
		HashSet currentPossible = points;
		Collection currentLast = fadingPoints;
		// New points are drawn at radius 6 and kept as fadingPoints; with none, fadingPoints
		// becomes null, but the set already held in currentLast is still drawn this time.
		if (currentPossible.isEmpty()) {
			fadingPoints = null;
		} else {
			points = new HashSet(5);
			fadingPoints = currentPossible;
			paint.setAlpha(0xFF);
			paint.setColor(pointColor);
			for (ScanPoint point : (HashSet<ScanPoint>) currentPossible) {
				canvas.drawCircle(frame.left + point.x, frame.top + point.y, 6.0f, paint);
			}
		}
		if (currentLast != null) {
			paint.setColor(pointColor);
			// setAlpha after setColor overrides pointColor's alpha, so faded points are drawn at
			// radius 3 with alpha 0x7F.
			paint.setAlpha(0x7F);
			for (ScanPoint point : (Collection<ScanPoint>) currentLast) {
				canvas.drawCircle(frame.left + point.x, frame.top + point.y, 3.0f, paint);
			}
		}
		// Only request a redraw for the frame, within which we're also showing
		// frame points.
		postInvalidateDelayed(10L, frame.left, frame.top, frame.right, frame.bottom);
		fixedString();
	}
}
