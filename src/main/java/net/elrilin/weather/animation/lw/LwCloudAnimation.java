/*
 * Pans a scaled cloud bitmap horizontally across a canvas that is screenSize pixels wide.
 * Builder.build reads its settings, converts speed, resolves width and offsets, picks start and
 * end positions for the pan direction, and loads and scales the image. The returned animation then
 * needs repeated update calls to move positionX, and draw calls to paint it. When the image passes
 * endPosition, loop decides between rewinding and setting finished, which stops drawing for good.
 */
package net.elrilin.weather.animation.lw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import net.elrilin.weather.animation.AssetsUtils;

import app.callbacks.ExpressionHelpers;

public class LwCloudAnimation extends BaseAnimation {

  public Bitmap bitmap;
  public boolean finished;

  public float speed;
  public int direction; // 0 pans right, otherwise pans left
  public int startPosition; // position the image rewinds to when panning left
  /**
   * Pan limit that update checks positionX against after each step.
   */
  public float endPosition;
  /**
   * Width of the scaled bitmap; a rightward pan rewinds to minus this value.
   */
  public int width;


  public boolean loop;
  public float positionX;
  /**
   * Range 0 to 1, turned into a paint alpha of 0 to 255 in draw.
   */
  public float opacity;
  public int offset;
  public int verticalOffset;
  public int positionY;
  public String imageName;
  public int depth;

  @Override
  public final int getDepth() {
    return this.depth;
  }

  @Override
  public final void update() {
    int direction = this.direction;
    boolean _loop = this.loop;

    if (direction == 0) {
      // speed is already in pixels per update, converted in build.
      positionX += speed;

      if (positionX > endPosition) {
        if (!_loop) {
          // positionX keeps moving on later updates; only draw stops.
          finished = true;
        } else {
          // Rewinds to minus width rather than the larger start distance build used, so later
          // passes begin nearer the edge: -1080 instead of -1296 for a 1080 screen.
          positionX = -width;
        }
      }
    } else {
      positionX -= speed;

      if (positionX < endPosition) {
        if (!_loop) {
          finished = true;
        } else {
          // Rewinds to screenSize, not to the screenSize + 10 minus offset used for the first
          // pass.
          positionX = startPosition;
        }
      }
    }
  }

  @Override
  public final void draw(Canvas canvas) {
    if (finished || this.bitmap == null) {
      return;
    }

    // A new Paint each frame carries only the alpha; opacity 0.5 gives (int) 127.5 = 127.
    Paint paint = new Paint();
    paint.setAlpha((int) (opacity * 255));

    canvas.drawBitmap(this.bitmap, positionX, positionY, paint);
  }

  @Override
  public final void setVisible(boolean visible) {}

  public static class Builder {
    public final Context context;
    public String folder;
    public final int screenSize;
    public final String imageName;

    public int width;
    public int positionY = 0;
    public int defaultOffsetY = 0;
    public int offset = 0;
    public float scale = 0.0f;
    public int minWidth = 0;
    public float opacity = 1.0f;
    public float speed = 0;
    public int direction = 0;
    public int depth = 80;
    public boolean loop = true;
    public int height;
    public int range;
    public int maxY;
    public boolean isReversed;
    public int density;
    public int zoomTime;

    public String subFolder;

    public Builder(Context context, String folder, int screenSize, String imageName) {
      this.context = context;
      this.screenSize = screenSize;
      this.folder = folder;
      this.imageName = imageName;
      this.subFolder = "";
    }

    /**
     * Each call makes a new animation and loads the bitmap again.
     */
    public final LwCloudAnimation build() {
      LwCloudAnimation _cloudAnimation = new LwCloudAnimation();
      _cloudAnimation.finished = false;
      int screenSize = this.screenSize;
      _cloudAnimation.startPosition = screenSize;
      Context context = this.context;
      int width = this.width;
      _cloudAnimation.width = width;
      _cloudAnimation.verticalOffset = positionY;
      _cloudAnimation.offset = offset;
      float scale = this.scale;
      int minWidth = this.minWidth;
      int defaultOffsetY = this.defaultOffsetY;
      _cloudAnimation.opacity = this.opacity;
      float speed = this.speed;
      int direction = this.direction;
      _cloudAnimation.direction = direction;
      _cloudAnimation.loop = this.loop;
      _cloudAnimation.depth = this.depth;
      _cloudAnimation.imageName = this.imageName;

      // images are stored as PNG files
      if (!this.imageName.endsWith(".png")) {
        _cloudAnimation.imageName = this.imageName.concat(".png");
      }

      // Converts the configured speed to pixels per update: 25 becomes 25 * 2 / 50 = 1.0.
      _cloudAnimation.speed = speed * 2.0f / 50.0f;

      // A positive defaultOffsetY only applies when positionY was left at 0, and shifts the cloud
      // up by that amount: 40 gives -40.
      if (defaultOffsetY > 0 && _cloudAnimation.verticalOffset == 0) {
        _cloudAnimation.verticalOffset = -defaultOffsetY;
      }

      // scale starts at 0.0, so unless it is set the offset becomes 0; offset 100 with scale 1.5
      // gives 150.
      int scaledOffset = (int) (_cloudAnimation.offset * scale);
      _cloudAnimation.offset = scaledOffset;

      // A width of 0 or less means full screen width.
      if (width <= 0) {
        width = screenSize;
        _cloudAnimation.width = width;
      }

      // Off-screen distance is 1.2 times minWidth, or 1.2 times width when minWidth is 0, and
      // never less than width; width 1080 with no minWidth gives 1296.
      int finalScaledWidth = (int) ((minWidth == 0 ? width : minWidth) * 1.2);

      if (finalScaledWidth < width) {
        finalScaledWidth = width;
      }

      _cloudAnimation.positionY = _cloudAnimation.verticalOffset;

      // A rightward pan starts finalScaledWidth left of the edge, moved in by the offset, and ends
      // past screenSize + 10; for a 1080 screen that is -1296 + offset to 1090. A leftward pan
      // mirrors this, from 1090 - offset down to -1296.
      if (_cloudAnimation.direction == 0) {
        _cloudAnimation.endPosition = screenSize + 10;
        _cloudAnimation.positionX = (float) -finalScaledWidth + scaledOffset;
      } else {
        _cloudAnimation.endPosition = -finalScaledWidth;
        _cloudAnimation.positionX = (float) (screenSize + 10) - scaledOffset;
      }

      Bitmap bitmap2 = AssetsUtils.loadBitmap(context, folder, ExpressionHelpers.newBuilderFrom(subFolder).append(_cloudAnimation.imageName).toString());

      // If loading fails, bitmap stays null and draw paints nothing.
      if (bitmap2 != null) {
        // The height keeps the source aspect ratio at the new width: a 500 x 200 image at width
        // 1080 gives 1080 / 500 * 200 = 432.
        int finalHeight = (int) (((float) width / bitmap2.getWidth()) * bitmap2.getHeight());

        _cloudAnimation.bitmap = Bitmap.createScaledBitmap(bitmap2, width, finalHeight, true);
      }

      return _cloudAnimation;
    }

    // values below 180 pan right, others pan left
    public final void setDirection(int angle) {
      this.direction = angle < 180 ? 0 : 1;
    }
  }
}
