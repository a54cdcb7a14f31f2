/*
 * Handles the reply to a password sync request. The response is stored in the local AppDatabase
 * through HelperApp.processSyncResponse under "password" for the given user. The task then hides
 * the progress bar and reads back the user's latest password record to fill two text views. The
 * record's second field is split on a space, and the two parts fill the date format string.
 */
package helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartevik.glisergo.R;

public final class PasswordDateTask extends HttpRequestTask {
    public final Context context;
    public final String username;
    public final View view;

    @Override
    public final void onPostExecute(Object result) {
        String response = (String) result;
        AppDatabase appDatabase = AppDatabase.getInstance(this.context);
        String username = this.username;
        HelperApp.processSyncResponse(this.context, appDatabase, response, "password", username);
        View view = this.view;
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        String[] passwordMax = appDatabase.getPasswordMax(username);
        try {
            // A value "A B" supplies A and B as the two format arguments. A value with no space
            // throws on split[1], which is caught and leaves the date text unchanged.
            String[] split = passwordMax[1].split(" ");
            ((TextView) view.findViewById(R.id.txtfecha)).setText(String.format(this.context.getString(R.string.txtfechapassword), split[0], split[1]));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.txtinvisible)).setText(passwordMax[0]);
    }

    public PasswordDateTask(AppCompatActivity activity, View view, String username) {
        this.context = activity;
        this.username = username;
        this.view = view;
    }
}
