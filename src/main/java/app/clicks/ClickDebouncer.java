/*
 * Turns view clicks into single- or double-click callbacks: each click raises a shared counter and
 * posts its own delayed check, and the check that fires first reports according to the counter and
 * then resets it.
 */
package app.clicks;

import android.os.Handler;
import android.view.View;

/**
 * Counts the clicks made within the delay and then reports a single or a double click.
 */
public final class ClickDebouncer implements View.OnClickListener {

    public final ClickCallback callback;
    public final Handler handler = new Handler();
    public long delayMillis = 200;
    public boolean running = false;
    public int clickCount;

    public ClickDebouncer(ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        if (!running) {
            running = true;

            clickCount += 1;

            // Example: two clicks 100 ms apart; the first check sees 2 and reports a double click,
            // and the second sees 0 and does nothing.
            handler.postDelayed(() -> {
                if (clickCount >= 2) {
                    callback.onDoubleClick();
                }

                if (clickCount == 1) {
                    callback.onSingleClick();
                }

                clickCount = 0;

            }, delayMillis);

            running = false;
        }
    }

}
