/*
 * Stand-in for the ArcGIS Runtime for Android (a map renderer that no registry here serves):
 * graphics in map units (points and lines, each with a colour) that its MapView draws.
 */
package com.esri.android.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class GraphicsLayer
{
	private final List<Point[]> graphics = new ArrayList<Point[]>();
	private final List<Integer> colors = new ArrayList<Integer>();
	MapView map;

	public void addPoint(Point point, int color)
	{
		add(new Point[] { point }, color);
	}

	public void addLine(List<Point> path, int color)
	{
		add(path.toArray(new Point[0]), color);
	}

	public void removeAll()
	{
		graphics.clear();
		colors.clear();
		if (map != null)
			map.postInvalidate();
	}

	private void add(Point[] graphic, int color)
	{
		graphics.add(graphic);
		colors.add(color);
		if (map != null)
			map.postInvalidate();
	}

	/** A point is drawn as a dot, a line as segments between its points. */
	void draw(Canvas canvas)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(4);
		for (int i = 0; i < graphics.size(); i++)
		{
			Point[] g = graphics.get(i);
			paint.setColor(colors.get(i));
			if (g.length == 1)
			{
				Point p = map.toScreenPoint(g[0]);
				canvas.drawCircle((float) p.getX(), (float) p.getY(), 8, paint);
			}
			for (int k = 1; k < g.length; k++)
			{
				Point a = map.toScreenPoint(g[k - 1]);
				Point b = map.toScreenPoint(g[k]);
				canvas.drawLine((float) a.getX(), (float) a.getY(), (float) b.getX(), (float) b.getY(), paint);
			}
		}
	}
}
