package app.async;

/**
 * State of a paged list. TourRunner's case 0 clears the selection later, on the main thread.
 */
public final class PagedListState {
    private PagedListState() {
    }

    /** The selected row of the list; -1 means none. */
    public static final class PageSelection {
        public int position = -1;
    }
}
