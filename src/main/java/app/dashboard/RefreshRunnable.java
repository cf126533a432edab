/*
 * Delayed task that reruns loadNearbyPeople on the fragment, posted after the last card leaves the
 * stack.
 */
package app.dashboard;

public class RefreshRunnable implements Runnable {
    public final NearbyPeopleFragment fragment;

    public RefreshRunnable(NearbyPeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadNearbyPeople();
    }
}
