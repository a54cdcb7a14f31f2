package paging;

/**
 * Tells how many grid columns the "loading more" row spans (see SpanCountProvider).
 */
public interface LoadingSpanLookup {
}
