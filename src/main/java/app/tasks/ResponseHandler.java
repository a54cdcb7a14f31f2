package app.tasks;

/**
 * The handler a Provider builds for a request. No caller uses a member of it.
 */
public interface ResponseHandler {
}
