/*
 * Passes waveform captures from an audio Visualizer to an AroundVisualizerView by storing the
 * bytes and requesting a redraw. FFT captures are ignored.
 */
package app.billing;

import android.media.audiofx.Visualizer;

import com.welvivia.findmylove.CustomViews.AroundVisualizerView;

public final class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {
    public final AroundVisualizerView view;

    public final void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }

    public VisualizerCaptureListener(AroundVisualizerView view) {
        this.view = view;
    }

    public final void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        this.view.bytes = waveform;
        // invalidate() only schedules a redraw, and the view draws later on the UI thread.
        this.view.invalidate();
    }
}
