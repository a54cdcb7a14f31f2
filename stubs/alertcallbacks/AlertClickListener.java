// Stand-in for the button callback of the dialog library that alerts.DialogBuilder stands for (a
// small UI library served by no public registry; named here as the app's shrunken code names it).
package alertcallbacks;

public interface AlertClickListener {
    void onConfirm();
}
