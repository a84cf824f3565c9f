/*
 * Stores each stroke as a list of points in view coordinates, which onTouchEvent appends to. All
 * drawing goes through drawStrokes, which takes a scale and an offset. onDraw passes scale 1 and
 * no offset, while getSignatureImage computes a fit into the requested bitmap. The points are kept
 * unscaled, so the same strokes can be rendered at any output size; only clear removes them.
 */
package com.selbetia.pos.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Signature pad: records the strokes drawn on it with a finger or stylus and renders them, scaled,
 * into a bitmap or a Base64 PNG for the receipt and the gateway.
 */
public class SignatureView extends View
{
	private static final float STROKE_WIDTH = 5f;

	/**
	 * Each inner list starts with its ACTION_DOWN point, so it is never empty. drawStrokes relies
	 * on that.
	 */
	private final List<List<PointF>> strokes = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SignatureView(Context context)
	{
		super(context);
		init();
	}

	public SignatureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(STROKE_WIDTH);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false lets touches pass through without being recorded.
		if (!isEnabled())
			return false;
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// getX and getY read the first pointer, so only one finger's path is recorded.
				List<PointF> stroke = new ArrayList<>();
				stroke.add(new PointF(event.getX(), event.getY()));
				strokes.add(stroke);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// A move or up that arrives before any down has no stroke to extend and is
				// ignored.
				if (strokes.isEmpty())
					return false;
				List<PointF> current = strokes.get(strokes.size() - 1);
				// Samples batched into this event are added first, in order, so fast strokes keep
				// their detail.
				for (int i = 0; i < event.getHistorySize(); i++)
					current.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
				current.add(new PointF(event.getX(), event.getY()));
				break;
			default:
				// Other actions, such as cancel or extra pointers going down, leave the strokes
				// unchanged.
				return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawStrokes(canvas, paint, 1f, 0f, 0f);
	}

	/**
	 * Removes every stroke.
	 */
	public void clear()
	{
		strokes.clear();
		invalidate();
	}

	/**
	 * True while nothing has been drawn.
	 */
	public boolean isEmpty()
	{
		return strokes.isEmpty();
	}

	public boolean isBlank()
	{
		return isEmpty();
	}

	/**
	 * Renders the signature in black on white into a width x height bitmap. With cropToSignature
	 * the strokes' own bounds fill the image; otherwise the whole pad does. The drawing keeps its
	 * aspect ratio and is centred; its lines are strokeWidth pixels wide.
	 */
	public Bitmap getSignatureImage(int width, int height, boolean cropToSignature, int strokeWidth)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		// Without cropping, the source is the view's current size, which is 0 x 0 before layout.
		RectF source = cropToSignature ? getSignatureBounds() : new RectF(0, 0, getWidth(), getHeight());
		// The margin keeps the line's half-width inside the image.
		float margin = strokeWidth / 2f;
		// Clamped to 1 to avoid dividing by zero; a single tap, for example, gives bounds of zero
		// size.
		float sourceWidth = Math.max(source.width(), 1f);
		float sourceHeight = Math.max(source.height(), 1f);
		// The smaller ratio keeps the aspect ratio. For width 300, height 100, strokeWidth 4 and a
		// 600 x 100 source: margin is 2, and scale = min(296/600, 96/100) ≈ 0.493, so the drawing
		// is about 296 x 49.
		float scale = Math.min((width - 2 * margin) / sourceWidth, (height - 2 * margin) / sourceHeight);
		// Centres the scaled source and moves its left or top edge to the origin. In the example
		// above, dy = (100 − 49.3)/2 ≈ 25.3, minus source.top × scale.
		float dx = (width - sourceWidth * scale) / 2f - source.left * scale;
		float dy = (height - sourceHeight * scale) / 2f - source.top * scale;

		// A copy, so the paint used on screen keeps its stroke width.
		Paint imagePaint = new Paint(paint);
		imagePaint.setStrokeWidth(strokeWidth);
		drawStrokes(canvas, imagePaint, scale, dx, dy);
		return bitmap;
	}

	/**
	 * The image of getSignatureImage as a lossless PNG in Base64 with no line breaks.
	 */
	public String getEncodedSignature(int width, int height, boolean cropToSignature, int strokeWidth)
	{
		Bitmap image = getSignatureImage(width, height, cropToSignature, strokeWidth);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		image.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
	}

	private RectF getSignatureBounds()
	{
		RectF bounds = null;
		for (List<PointF> stroke : strokes)
		{
			for (PointF point : stroke)
			{
				// The first point sets up the rectangle and union grows it. The bounds cover
				// points only, not line width; the margin in getSignatureImage makes up for that.
				if (bounds == null)
					bounds = new RectF(point.x, point.y, point.x, point.y);
				else
					bounds.union(point.x, point.y);
			}
		}
		// With no strokes, the whole view is used, so the image is plain white.
		return (bounds == null) ? new RectF(0, 0, getWidth(), getHeight()) : bounds;
	}

	private void drawStrokes(Canvas canvas, Paint strokePaint, float scale, float dx, float dy)
	{
		for (List<PointF> stroke : strokes)
		{
			// Always present, because every stroke begins with its down point.
			PointF first = stroke.get(0);
			if (stroke.size() == 1)
			{
				// A tap leaves a dot.
				canvas.drawPoint(first.x * scale + dx, first.y * scale + dy, strokePaint);
				continue;
			}
			Path path = new Path();
			path.moveTo(first.x * scale + dx, first.y * scale + dy);
			for (int i = 1; i < stroke.size(); i++)
				path.lineTo(stroke.get(i).x * scale + dx, stroke.get(i).y * scale + dy);
			canvas.drawPath(path, strokePaint);
		}
	}
}
