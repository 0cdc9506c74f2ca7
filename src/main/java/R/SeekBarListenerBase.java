/*
 * Gives subclasses empty touch callbacks, so a slider listener implements only onProgressChanged,
 * which stays abstract here.
 */
package R;

import android.widget.SeekBar;

/**
 * The settings sliders' listener base: only progress changes matter, so the touch start and stop
 * callbacks do nothing.
 */
public abstract class SeekBarListenerBase implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
