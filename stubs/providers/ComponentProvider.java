// Stand-in for a library role interface that app.performance.logging.CompositeEncoder implements
// (named here as the app's shrunken code names it); the code calls none of its members.
package providers;

public interface ComponentProvider {
}
