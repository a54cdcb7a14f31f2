package intents;

import android.content.Intent;

/**
 * Builds the share intents of the previews.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** An intent for that action and MIME type, with those flags (e.g. FLAG_GRANT_READ_URI_PERMISSION). */
    public static Intent create(String action, String type, int flags) {
        Intent intent = new Intent(action);
        intent.setType(type);
        intent.addFlags(flags);
        return intent;
    }
}
