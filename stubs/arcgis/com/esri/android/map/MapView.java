/*
 * Stand-in for the ArcGIS Runtime for Android (a map renderer that no registry here serves):
 * a plain view in Web Mercator metres that draws its graphics as points and lines, with the
 * members this app calls.
 */
package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout
{
	private final Callout callout = new Callout(this);
	private final List<GraphicsLayer> layers = new ArrayList<GraphicsLayer>();
	private OnSingleTapListener tapListener;
	/** Map units (metres) per screen pixel, and the map point at the view's centre. */
	private double resolution = 20;
	private double centerX = 11196000;
	private double centerY = 1547000;
	/** The last touch position of a drag, and whether the touch has moved. */
	private float lastX, lastY;
	private boolean dragged;

	public MapView(Context context)
	{
		super(context);
		setWillNotDraw(false);
	}

	public Callout getCallout()
	{
		return callout;
	}

	public Point toScreenPoint(Point map)
	{
		return new Point(getWidth() / 2.0 + (map.getX() - centerX) / resolution, getHeight() / 2.0 - (map.getY() - centerY) / resolution);
	}

	public Point toMapPoint(float x, float y)
	{
		return new Point(centerX + (x - getWidth() / 2.0) * resolution, centerY - (y - getHeight() / 2.0) * resolution);
	}

	public void centerAt(Point point, boolean animated)
	{
		centerX = point.getX();
		centerY = point.getY();
		invalidate();
	}

	public Point getCenter()
	{
		return new Point(centerX, centerY);
	}

	/** Returns that part of the view as a bitmap. */
	public Bitmap getDrawingMapCache(float x, float y, int width, int height)
	{
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.translate(-x, -y);
		draw(canvas);
		return bmp;
	}

	public void addLayer(GraphicsLayer layer)
	{
		layer.map = this;
		layers.add(layer);
		invalidate();
	}

	public void setOnSingleTapListener(OnSingleTapListener listener)
	{
		tapListener = listener;
	}

	/** A drag pans the map and its callout; a touch that ends without moving is a single tap. */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			lastX = event.getX();
			lastY = event.getY();
			dragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			float dx = event.getX() - lastX, dy = event.getY() - lastY;
			if (dragged || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
			{
				dragged = true;
				centerX -= dx * resolution;
				centerY += dy * resolution;
				lastX = event.getX();
				lastY = event.getY();
				callout.place();
				invalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (!dragged && tapListener != null)
				tapListener.onSingleTap(event.getX(), event.getY());
			dragged = false;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		for (GraphicsLayer layer : layers)
			layer.draw(canvas);
	}
}
