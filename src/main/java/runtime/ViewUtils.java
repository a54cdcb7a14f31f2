package runtime;

/**
 * The handler a Provider builds for an AppUtils. No caller uses a member of it.
 */
public interface ViewUtils {
}
