package dialogs;

/**
 * Called when the user presses Cancelar on a {@link ProgressWaitDialog}.
 */
public interface DialogCancelListener {
    void onCancel();
}
