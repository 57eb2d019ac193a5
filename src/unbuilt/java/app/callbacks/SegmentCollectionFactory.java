/*
 * Abstract holder of a static factory that returns a newly built MaxSegmentCollection builder on
 * each call.
 */
package app.callbacks;

import com.applovin.impl.mediation.MaxSegmentCollectionImpl;
import com.applovin.mediation.MaxSegmentCollection;

public abstract class SegmentCollectionFactory {
    public static MaxSegmentCollection.Builder createSegmentCollectionBuilder() {
        return new MaxSegmentCollectionImpl.BuilderImpl();
    }
}
