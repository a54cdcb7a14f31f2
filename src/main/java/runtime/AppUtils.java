package runtime;

/**
 * What a Provider builds a ViewUtils handler for. No caller uses a member of it.
 */
public interface AppUtils {
}
