/*
 * Draws a small semi-transparent red circle at a fixed point within its own bounds, serving as one
 * item's mark on the radar.
 */
package com.taldenor.mycity.core.ui.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

@SuppressLint("ViewConstructor")
public class PoiPointOnRadar extends View {

  Paint    paint;

  /**
   * Drawing point set at construction; the activity passes the radar radius and the item's
   * distance offset.
   */
  float      x, y;

  public PoiPointOnRadar( Context context, float x, float y) {
    super(context);
    setFocusable(true);
    paint = new Paint();
    this.x = x;
    this.y = y;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    paint.setAntiAlias(true);
    paint.setColor(Color.RED);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(10.5f);
    paint.setAlpha( 144);
    canvas.drawCircle(x, y, 3, paint);
  }
}
