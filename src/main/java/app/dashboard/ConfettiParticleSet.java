package app.dashboard;

import java.util.List;

/**
 * Holds the particle bitmaps and their count for the emitter.
 */
public class ConfettiParticleSet implements e.e.a.a.f_2 {
    public final List items;
    public final int count;

    public ConfettiParticleSet(SecretCrushFragment fragment, List items, int count) {
        this.items = items;
        this.count = count;
    }
}
