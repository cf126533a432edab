/*
 * Callbacks for each tour step as it is shown and as it is dismissed.
 */
package app.tour.sequence;

public interface TapTargetSequenceListener
{
    void onStepShown(TapTarget tapTarget);

    void onStepDismissed(TapTarget tapTarget);
}
