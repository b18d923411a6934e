/*
 * Adapts a DayRowClickListener to the stream Consumer and Predicate interfaces, with kind choosing
 * which static listener helper accept forwards to and which type the argument is cast to.
 */
package calendar.events;

import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Predicate;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.DayRowClickListener;
import com.applandeo.materialcalendarview.utils.SelectedDay;

import java.util.Calendar;

public final class DayRowClickAdapter implements Consumer, Predicate {
    public final int kind;
    public final DayRowClickListener listener;

    public DayRowClickAdapter(DayRowClickListener dayRowClickListener, int value) {
        this.kind = value;
        this.listener = dayRowClickListener;
    }

    @Override
    public final void accept(Object object) {
        // Kind 0 expects an EventDay, 1 a SelectedDay, and any other value a Calendar; passing
        // another type throws ClassCastException.
        switch(this.kind) {
            case 0:
                DayRowClickListener.c(this.listener, (EventDay)object);
                return;
            case 1:
                DayRowClickListener.a(this.listener, (SelectedDay)object);
                return;
            default:
                DayRowClickListener.e(this.listener, (Calendar)object);
                return;
        }
    }

    @Override
    public final boolean test(Object object) {
        // Ignores kind and always casts the argument to Calendar.
        return DayRowClickListener.f(this.listener, (Calendar)object);
    }
}
