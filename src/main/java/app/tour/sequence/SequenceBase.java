package app.tour.sequence;

/**
 * Told when a tour target leaves the screen, so the sequence can go on.
 */
public interface SequenceBase
{
    /**
     * TapTarget.dismiss always passes dismissed true and skipped false.
     */
    void onShowcaseDetached(TapTarget tapTarget, boolean dismissed, boolean skipped);
}
