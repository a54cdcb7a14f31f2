package showcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A guided tour of a screen: shows its steps (targets) one after the other, each as a dialog with
 * the step's title and description while the view it points at is highlighted, and tells the
 * listener how the tour went.
 */
public class PreviewEvents {

    /** Told when the tour ends, after each step, and when the user skips it. */
    public interface PreferenceCallback {
        void onFinished();

        void onStep();

        void onCanceled();
    }

    public final Activity activity;
    public final Queue<ShowcaseItem> targets = new LinkedList<>();
    public PreferenceCallback listener;

    public PreviewEvents(Activity activity) {
        this.activity = activity;
    }

    /** Shows the next step; with none left the tour is finished. */
    public void start() {
        final ShowcaseItem item = targets.poll();
        if (item == null) {
            if (listener != null) listener.onFinished();
            return;
        }
        final View target = item.target();
        final Drawable background = target == null ? null : target.getBackground();
        if (target != null && !item.transparentTarget && item.accentColorRes != 0) {
            target.setBackgroundColor(ContextCompat.getColor(activity, item.accentColorRes));
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(item.title)
                .setMessage(item.description)
                .setCancelable(item.dismissOnTouch)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        restore(target, background);
                        targets.clear();
                        if (listener != null) listener.onCanceled();
                    }
                })
                .setPositiveButton(targets.isEmpty() ? "Entendido" : "Siguiente", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        restore(target, background);
                        if (listener != null) listener.onStep();
                        start();
                    }
                })
                .setNegativeButton("Omitir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        restore(target, background);
                        targets.clear();
                        if (listener != null) listener.onCanceled();
                    }
                })
                .create();
        dialog.show();
        if (item.textColorRes != 0) {
            android.widget.TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) message.setTextColor(ContextCompat.getColor(activity, item.textColorRes));
        }
    }

    private static void restore(View target, Drawable background) {
        if (target == null) return;
        if (background != null) target.setBackground(background);
        else target.setBackgroundColor(Color.TRANSPARENT);
    }
}
