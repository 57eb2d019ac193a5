/*
 * Predicate whose test depends on kind: 0 combines first and second through
 * PredicateCompat.testAnd, 1 through testOr, and any other value passes the stored class, first
 * and the input to IntentSanitizer.Builder.p. The class-taking constructor always uses kind 2.
 * and, or and negate wrap this object with PredicateCompat, so composed predicates still call back
 * into test.
 */
package app.callbacks;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class PredicateWrapper implements Predicate {

  private final int kind;
  private final Predicate first;
  private final Object second;

  /**
   * The kind must match what second holds: kinds 0 and 1 need a Predicate and any other kind needs
   * a Class, or the casts in test throw ClassCastException.
   */
  public PredicateWrapper(Predicate pred1, Predicate pred2, int kind) {
    this.kind = kind;
    this.first = pred1;
    this.second = pred2;
  }

  public PredicateWrapper(java.lang.Class<?> recordClass, Predicate predicate) {
    this.kind = 2;
    this.second = recordClass;
    this.first = predicate;
  }

  @Override
  public final Predicate and(Predicate other) {
    return PredicateCompat.and(this, other);
  }

  @Override
  public final Predicate negate() {
    switch (kind) {
      case 0:
        return PredicateCompat.negate(this);
      case 1:
        return PredicateCompat.negate(this);
    }

    return PredicateCompat.negate(this);
  }

  @Override
  public final Predicate or(Predicate other) {
    return PredicateCompat.or(this, other);
  }

  @Override
  public final boolean test(Object getter) {
    switch (kind) {
      case 0:
        return PredicateCompat.testAnd(first, (Predicate) second, getter);
      case 1:
        return PredicateCompat.testOr(first, (Predicate) second, getter);
    }

    return IntentSanitizer.Builder.p((java.lang.Class<?>) second, first, getter);
  }
}
