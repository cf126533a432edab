/*
 * Runs a guided tour as a queue of highlighted targets shown one at a time. addSequenceItem builds
 * each TapTarget, fills default shape, animation and config, and queues it; showNext takes the
 * head of the queue, shows it and registers this object to hear when it goes away.
 * onShowcaseDetached advances the stored position and shows the next target only on dismissal.
 * When the queue is empty or the activity is finishing, the prompt gets status -1.
 */
package app.tour.sequence;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import app.tour.sequence.shape.CircleShape;
import app.tour.sequence.view.ViewTarget;

import java.util.LinkedList;
import java.util.Queue;

public class TapTargetSequence implements SequenceBase
{
    public Activity activity;

    public SequencePrompt prompt;

    /**
     * Copied onto a target only when set before that target is added; later reassignment does not
     * reach queued targets.
     */
    public SequenceConfig config;

    public int contentLayout;

    public Queue<TapTarget> pending;

    public boolean active = false;

    /**
     * Count of targets dismissed so far, passed to the prompt after each one, e.g. 2 after the
     * second dismissal.
     */
    public int sequencePosition = 0;

    public TapTargetSequence(Activity activity, String sequenceId, int contentLayout)
    {
        this.activity = activity;
        pending = new LinkedList<>();
        active = true;

        prompt = new SequencePrompt(this.activity, sequenceId);
        this.contentLayout = contentLayout;
    }

    /**
     * Add a navigation element to the sequence
     */
    public TapTargetSequence addSequenceItem(View view, String title, String description, String navigationLabel, Integer icon)
    {
        final TapTarget tapTarget = new TapTarget(activity, contentLayout);
        tapTarget.setTarget(new ViewTarget(view));
        TapTarget.applyDescription(tapTarget, description);
        TapTarget.applyIcon(tapTarget, icon);
        TapTarget.applyTitle(tapTarget, title);
        TapTarget.applyNavigationLabel(tapTarget, navigationLabel);
        TapTarget.applyDismissOnTouch(tapTarget, Boolean.TRUE);

        // Defaults are filled only for fields still null after the apply calls.
        if (tapTarget.shape == null)
        {
            tapTarget.setShape(new CircleShape(tapTarget.target));
        }

        if (tapTarget.animationFactory == null)
        {
            // Lollipop and later get the native animation unless the target asks for the fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !tapTarget.useFallbackAnimation)
            {
                tapTarget.setAnimationFactory(new LollipopAnimationFactory());
            }
            else
            {
                tapTarget.setAnimationFactory(new FallbackAnimationFactory());
            }
        }

        // Runs after the default shape is chosen, so the shape is non-null here.
        tapTarget.shape.setPadding(tapTarget.shapePadding);

        if (config != null)
        {
            tapTarget.setConfig(config);
        }

        // Queued in call order; returning this lets calls chain.
        pending.add(tapTarget);
        return this;
    }

    /**
     * Display the next view in the sequence
     */
    public final void showNext()
    {
        // An empty queue or a finishing activity ends the tour, and the prompt then receives -1
        // rather than a position.
        if (pending.size() <= 0 || activity.isFinishing())
        {
            if (active)
            {
                prompt.setStatus(-1);
            }
        }
        else
        {
            TapTarget target = pending.remove();
            // This object must be the detached listener so onShowcaseDetached can advance the
            // tour.
            target.setDetachedListener(this);
            target.show(activity);
        }
    }

    /**
     * A dismissed target counts as shown; the next one follows.
     */
    @Override
    public void onShowcaseDetached(TapTarget tapTarget, boolean dismissed, boolean skipped)
    {
        // Unhooks the finished target first. When dismissed is false the position stays and no
        // further target is shown, so the tour stops there.
        tapTarget.setDetachedListener(null);
        if (dismissed)
        {
            sequencePosition++;
            if (active)
            {
                prompt.setStatus(sequencePosition);
            }
            showNext();
        }
    }
}
