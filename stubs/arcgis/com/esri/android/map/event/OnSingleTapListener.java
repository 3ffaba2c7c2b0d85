/*
 * Stand-in for the ArcGIS Runtime for Android (a map renderer that no registry here serves):
 * told of a single tap on the map, at its screen position.
 */
package com.esri.android.map.event;

public interface OnSingleTapListener
{
	void onSingleTap(float x, float y);
}
