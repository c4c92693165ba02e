/*
 * Stand-in for the AMap map view, which no registry serves and which would draw map tiles from
 * outside: a plain view that holds the position it is given and draws its marker.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
	}

	/**
	 * Puts the marker with its title at the position and centres on it.
	 */
	public void setMarker(double latitude, double longitude, String title) {
		setContentDescription(title + " (" + latitude + ", " + longitude + ")");
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn over the background until setMarker has run; the AMap view draws its
		// tiles regardless.
		if (getContentDescription() == null) {
			return;
		}
		float x = getWidth() / 2f, y = getHeight() / 2f;
		paint.setColor(Color.rgb(0xE8, 0x45, 0x2C));
		canvas.drawCircle(x, y, 16, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(32);
		canvas.drawText(getContentDescription().toString(), 16, y + 56, paint);
	}
}
