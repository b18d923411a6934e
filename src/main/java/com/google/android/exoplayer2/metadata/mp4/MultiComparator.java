/*
 * One Comparator class serving five orderings, picked by the kind fixed at construction. compare
 * casts both arguments to the type that kind expects and hands them to a static comparison helper,
 * so a single instance must only be used on collections of that one type.
 */
package com.google.android.exoplayer2.metadata.mp4;

import com.google.android.exoplayer2.source.dash.BaseUrlExclusionList;
import com.google.android.exoplayer2.source.dash.manifest.BaseUrl;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;

import dk.velberel.bnet.contactbook.fragments.ContactBookMessagesFragment;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePost;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;

import java.util.Comparator;

public final class MultiComparator implements Comparator {
    /**
     * Values 0 to 3 select specific helpers; any other value, including negatives, falls through
     * to the ViewsOfLatestComment ordering.
     */
    public final int kind;

    public MultiComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object object, Object object2) {
        // Mixing element types, or using a kind that does not match the elements, fails with
        // ClassCastException at the first compare.
        switch (this.kind) {
            case 0:
                return SlowMotionData.Segment.a((SlowMotionData.Segment) object, (SlowMotionData.Segment) object2);
            case 1:
                return BaseUrlExclusionList.a((BaseUrl) object, (BaseUrl) object2);
            case 2:
                return LeastRecentlyUsedCacheEvictor.a((CacheSpan) object, (CacheSpan) object2);
            case 3:
                return ContactBookMessagesFragment.compareByPublishDateTime((ContactBookMessagePost) object, (ContactBookMessagePost) object2);
            default:
                return ContactBookMessagesFragment.compareByTimeOfView((ViewsOfLatestComment) object, (ViewsOfLatestComment) object2);
        }
    }
}
