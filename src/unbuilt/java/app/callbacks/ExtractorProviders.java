/*
 * Static helpers that produce extractor arrays: one delegates to a factory's no-argument method,
 * the other returns a new empty array.
 */
package app.callbacks;

import android.net.Uri;

import java.util.Map;

public abstract class ExtractorProviders {

  public static com.applovin.impl.k8[] getExtractors(com.applovin.impl.o8 factory, Uri uri, Map headers) {
    return factory.a();
  }

  public static com.applovin.impl.k8[] emptyExtractors() {
    return new com.applovin.impl.k8[0];
  }
}
