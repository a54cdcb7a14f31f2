package base;

import showcase.PreviewEvents;

/**
 * Listener of the home screen's first-use hint about the company label. The home screen records
 * the first use itself ("primeruso"), so however the hint ends there is nothing to save.
 */
public final class PreviewSequenceListener implements PreviewEvents.PreferenceCallback {
    @Override
    public void onFinished() {
    }

    @Override
    public void onStep() {
    }

    @Override
    public void onCanceled() {
    }
}
