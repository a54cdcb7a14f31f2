package app.tasks;

/**
 * The request a Provider builds a ResponseHandler for. No caller uses a member of it.
 */
public interface RequestInfo {
}
