/*
 * Draws a planet bitmap over a shadow bitmap at a fixed point, and on each update changes the
 * shadow paint's alpha. With a positive period, the alpha bounces between 0 and maxAlpha in steps
 * of alphaStep, and fadingIn holds the direction; otherwise the alpha stays at alphaStep. update
 * uses shadowPaint and draw uses both paints with no null checks, so both must be set before
 * either runs. The Builder only holds settings.
 */
package net.elrilin.weather.animation.lw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LwPlanetAnimation extends BaseAnimation {

  public Bitmap planetBitmap;
  public Bitmap shadowBitmap;
  public Paint planetPaint;
  public Paint shadowPaint;
  public float alpha;
  public int depth;
  public int positionX;
  public int positionY;
  public boolean fadingIn;
  public int rotation;
  public int period;
  public int alphaStep;
  public int maxAlpha;
  public int size;
  public int offset;
  public int top;
  public int side;
  public float scale;
  public int zoomTime;

  @Override
  public final int getDepth() {
    return depth;
  }

  @Override
  public final void update() {
    int progress;
    int _period = period;
    if (_period > 0) {
      int _maxAlpha = maxAlpha;

      // Turns the direction when the current alpha already sits at a bound.
      if (shadowPaint.getAlpha() >= _maxAlpha) {
        fadingIn = false;
      } else if (shadowPaint.getAlpha() <= 0) {
        fadingIn = true;
      }

      _maxAlpha = shadowPaint.getAlpha();

      if (fadingIn) {
        progress = _maxAlpha + alphaStep;
      } else {
        progress = _maxAlpha - alphaStep;
      }

      // Clamps to the range and turns at the edge: with maxAlpha 100, alphaStep 30 and alpha 90
      // rising, the step gives 120, clamped to 100, and fading starts; the next update gives 70.
      if (progress >= maxAlpha) {
        progress = maxAlpha;
        fadingIn = false;
      } else if (progress <= 0) {
        progress = 0;
        fadingIn = true;
      }
    } else {
      // Without a period, the shadow alpha is fixed at alphaStep.
      progress = alphaStep;
    }

    shadowPaint.setAlpha(progress);
  }

  @Override
  public final void draw(Canvas canvas) {
    // The float alpha is truncated to an int for the paint.
    planetPaint.setAlpha((int) alpha);

    // The shadow is drawn first so the planet is painted over it at the same point.
    if (shadowBitmap != null) {
      canvas.drawBitmap(shadowBitmap, positionX, positionY, shadowPaint);
    }

    if (planetBitmap != null) {
      canvas.drawBitmap(planetBitmap, positionX, positionY, planetPaint);
    }
  }

  @Override
  public final void setVisible(boolean visible) {}

  public static class Builder {
    public String folder;
    public String planetName;
    public String shadowName;
    public int x;
    public boolean fading;
    public boolean pulsing;
    public int delay;
    public int radius;
    public int alphaStep;
    public int maxAlpha;
    public int width;
    public int height;
    public float scale;
    public int y;

    public int depth;
    public int speed;
    public int range;
    public boolean reversed;
    public boolean zoomOut;
    public int zoomTime;
    public int size;
  }
}
