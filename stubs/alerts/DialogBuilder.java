// Stand-in for the dialog class of the small alert-dialog library that the app's shrunken code
// names alerts.DialogBuilder (served by no public registry): a dialog with a coloured header
// (icon and title), a message, and a positive and a negative button. Called members only.
package alerts;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import alertcallbacks.AlertClickListener;

public class DialogBuilder {
    public final Context context;
    public final Dialog dialog;
    public final Button positiveButton;
    public final Button negativeButton;
    private final LinearLayout header;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;

    public DialogBuilder(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new LinearLayout(context);
        icon = new ImageView(context);
        title = new TextView(context);
        header.addView(icon);
        header.addView(title);
        message = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        negativeButton.setOnClickListener(v -> dialog.dismiss());
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        positiveButton.setOnClickListener(v -> dialog.dismiss());
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(header);
        root.addView(message);
        root.addView(buttons);
        dialog.setContentView(root);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setHeaderColor(int colorRes) {
        header.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    public void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    public void setPositiveText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setPositiveColor(int colorRes) {
        positiveButton.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    public void setNegativeColor(int colorRes) {
        negativeButton.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    public void enablePositiveButton() {
        positiveButton.setVisibility(View.VISIBLE);
    }

    /** The positive button tells the listener, then closes the dialog. */
    public void setPositiveListener(AlertClickListener listener) {
        positiveButton.setOnClickListener(new ClickDispatcher(this, listener));
    }

    public void show() {
        dialog.show();
    }
}
