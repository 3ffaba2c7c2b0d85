/*
 * Stand-in for the ArcGIS Runtime for Android (a map renderer that no registry here serves):
 * the map's callout, a view shown over the map at a point.
 */
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

public class Callout
{
	private final MapView map;
	private View content;
	private Point point;
	private int style;
	private int maxWidth;
	private int maxHeight;

	Callout(MapView map)
	{
		this.map = map;
	}

	public void setStyle(int resId)
	{
		style = resId;
	}

	public void setMaxWidth(int width)
	{
		maxWidth = width;
	}

	public void setMaxHeight(int height)
	{
		maxHeight = height;
	}

	/** Shows the view over the map at the point. */
	public void animatedShow(Point at, View view)
	{
		hide();
		content = view;
		point = at;
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		map.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		place();
	}

	/** Puts the content's corner at the point's screen position, moved so that it stays inside the map. */
	void place()
	{
		if (content == null)
			return;
		content.measure(View.MeasureSpec.makeMeasureSpec(map.getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(map.getHeight(), View.MeasureSpec.AT_MOST));
		Point scr = map.toScreenPoint(point);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
		lp.leftMargin = Math.max(0, Math.min((int) scr.getX(), map.getWidth() - content.getMeasuredWidth()));
		lp.topMargin = Math.max(0, Math.min((int) scr.getY(), map.getHeight() - content.getMeasuredHeight()));
		content.setLayoutParams(lp);
	}

	public void hide()
	{
		if (content != null)
			map.removeView(content);
		content = null;
		point = null;
	}

	public boolean isShowing()
	{
		return content != null;
	}

	public View getContent()
	{
		return content;
	}

	public Point getPoint()
	{
		return point;
	}
}
