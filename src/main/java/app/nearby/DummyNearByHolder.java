package app.nearby;

import com.welvivia.findmylove.admin.AddDummyNearBy;

import e.c.a.c_2;

/**
 * Holds the admin screen and two string values for a callback; it declares no methods of its own.
 */
public class DummyNearByHolder implements c_2.c_3 {
    public final AddDummyNearBy activity;
    public final String firstValue;
    public final String secondValue;

    public DummyNearByHolder(AddDummyNearBy activity, String firstValue, String secondValue) {
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
