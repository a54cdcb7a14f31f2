/*
 * Abstract action with a single execute method, plus a selection-callbacks interface.
 */
package helper;

public abstract class ActionHandler {
	abstract public interface ActionCallbacks {
		boolean isMultiSelect();
		boolean isSelectionActive();
		void onSelectionChanged();
	}

	abstract public void execute();
}
