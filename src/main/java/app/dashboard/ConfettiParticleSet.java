/*
 * Supplies particles for a confetti emitter: each call picks one bitmap from the list at a random
 * index from 0 to count minus one, so count must not exceed the list's size.
 */
package app.dashboard;

import android.graphics.Bitmap;

import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.List;
import java.util.Random;

public class ConfettiParticleSet implements ConfettoGenerator {
    public final List items;
    public final int count;

    public ConfettiParticleSet(SecretCrushFragment fragment, List items, int count) {
        this.items = items;
        this.count = count;
    }

    @Override
    public Confetto generateConfetto(Random random) {
        // Each particle is one of the bitmaps, picked at random.
        return new BitmapConfetto((Bitmap) items.get(random.nextInt(count)));
    }
}
