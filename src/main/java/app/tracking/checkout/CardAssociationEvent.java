/*
 * Tracks the result of a card association, with the result's text as the last path segment.
 */
package app.tracking.checkout;

import java.util.Locale;

public final class CardAssociationEvent extends TrackingEvent {
    public final AssociationResult result;

    public enum AssociationResult {
        SUCCESS("success"), ERROR("error");
        
        private final String value;

        AssociationResult(String value) {
            this.value = value;
        }

        /**
         * Static accessor; a null result throws here.
         */
        public static String getValue(AssociationResult associationResult) {
            return associationResult.value;
        }
    }

    public CardAssociationEvent(AssociationResult associationResult) {
        this.result = associationResult;
    }

    @Override
    public final String getPath() {
        // Locale.US keeps the path text unchanged by the device locale, e.g. SUCCESS gives
        // /px_checkout/card_association_result/success.
        return String.format(Locale.US, "/px_checkout/card_association_result/%s", new Object[]{AssociationResult.getValue(this.result)});
    }
}
