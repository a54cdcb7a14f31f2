// Stand-in for a library's completion callback (named here as the app's shrunken code names it;
// config.CommonUtils implements it): told once when a piece of work has finished.
package callbacks;

public interface CompletionListener {
    void onComplete();
}
