/*
 * Defers a call to ImageViewUtils with a URI and an image view until run(), choosing one of three
 * methods by mode. The two-argument constructor fixes mode 0. The three-argument constructor takes
 * the view first and the URI second, the reverse of the other.
 */
package app.callbacks;

import android.net.Uri;
import android.widget.ImageView;

import com.applovin.impl.sdk.utils.ImageViewUtils;

public final class ImageLoadTask implements Runnable {
  private final int mode; // 0 -> ImageViewUtils.b, 1 -> ImageViewUtils.e, otherwise ImageViewUtils.f
  private final Uri uri;
  private final ImageView imageView;

  public ImageLoadTask(Uri uri, ImageView imageView) {
    this.mode = 0;
    this.uri = uri;
    this.imageView = imageView;
  }

  public ImageLoadTask(ImageView imageView, Uri uri, int mode) {
    this.mode = mode;
    this.imageView = imageView;
    this.uri = uri;
  }

  @Override
  public final void run() {
    int mode = this.mode;
    Uri uri = this.uri;
    ImageView imageView = this.imageView;

    switch (mode) {
      case 0:
        ImageViewUtils.b(uri, imageView);
        break;
      case 1:
        ImageViewUtils.e(uri, imageView);
        break;
      default:
        ImageViewUtils.f(uri, imageView);
    }
  }
}
