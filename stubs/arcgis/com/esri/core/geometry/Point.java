/*
 * Stand-in for the ArcGIS Runtime for Android (a map renderer that no registry here serves):
 * just the members this app calls.
 */
package com.esri.core.geometry;

public class Point
{
	private double x;
	private double y;

	public Point(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public void setX(double x)
	{
		this.x = x;
	}

	public void setY(double y)
	{
		this.y = y;
	}
}
