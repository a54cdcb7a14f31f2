/*
 * Declares two no-argument callbacks, one for each of two actions.
 */
package dialogs;

public interface ActionCallbacks {
     void onFirstAction();
     void onSecondAction();
}
