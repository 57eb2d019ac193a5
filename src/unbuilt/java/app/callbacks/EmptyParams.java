/*
 * Returns the shared immutable empty map and ignores the component, null included.
 */
package app.callbacks;

import java.util.Collections;
import java.util.Map;

public abstract class EmptyParams {

  public static Map emptyParams(final com.applovin.impl.i5 component) {return Collections.emptyMap();}
}
