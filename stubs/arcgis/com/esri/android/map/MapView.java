/*
 * Stand-in for the ArcGIS Runtime for Android (a map renderer that no registry here serves):
 * a plain view in Web Mercator metres that draws its graphics as points and lines, with the
 * members this app calls.
 */
package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

public class MapView extends FrameLayout
{
	private final Callout callout = new Callout(this);
	/** Map units (metres) per screen pixel, and the map point at the view's centre. */
	private double resolution = 20;
	private double centerX = 11196000;
	private double centerY = 1547000;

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
}
