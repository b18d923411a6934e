/*
 * Wraps a call with an owner and three arguments as a Runnable. The constructor only stores the
 * four objects and a kind; run then casts them and passes them to one of two static helpers, so
 * the work happens on whichever thread runs the task, not at construction.
 */
package dispatch.tasks;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

public final class TaskDispatcher implements Runnable {
    /**
     * Kind 0 selects the DefaultScheduler helper; every other value selects the media source event
     * dispatch.
     */
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskDispatcher(int value, Object obj, Object obj2, Object obj3, Object obj4) {
        this.kind = value;
        this.owner = obj;
        this.first = obj2;
        this.second = obj3;
        this.third = obj4;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                // Casts happen only inside run, so fields of the wrong type go unnoticed until the
                // task executes and then throw ClassCastException.
                DefaultScheduler.a((DefaultScheduler)this.owner, (TransportContext)this.first, (TransportScheduleCallback)this.second, (EventInternal)this.third);
                return;
            default:
                MediaSourceEventListener.EventDispatcher.a((MediaSourceEventListener.EventDispatcher)this.owner, (MediaSourceEventListener)this.first, (MediaSource.MediaPeriodId)this.second, (MediaLoadData)this.third);
        }
    }
}
