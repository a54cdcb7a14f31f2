/*
 * A bottom-anchored picker with a gallery row and a camera row, opened by
 * AttachPreviewDialog.openAttachDialog, which sets listener right after show(). Each click casts
 * listener to AttachPreviewDialog.AttachListener to reach the preview dialog, then starts the pick
 * or the capture from that dialog. Because of this, the result arrives in the preview dialog's
 * onActivityResult and not here. The picker dismisses itself after either choice, whether or not
 * anything was launched.
 */
package dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gartevik.glisergo.R;

public class AttachFileDialog extends DialogFragment {

    /**
     * Must hold an AttachPreviewDialog.AttachListener: both click handlers cast it without a
     * check, so any other implementation throws ClassCastException on the first tap, and a null
     * one throws NullPointerException.
     */
    public Listener listener;

    public interface Listener {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with no title bar, so the custom layout makes up the whole window.
        Dialog chooseImage = new Dialog(getContext());
        chooseImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseImage.setContentView(R.layout.dialog_adjuntar_archivo);

        LinearLayout galeriaLayout = (LinearLayout) chooseImage.findViewById(R.id.layoutgaleria);
        LinearLayout camaraLayout = (LinearLayout) chooseImage.findViewById(R.id.layoutcamara);

        galeriaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // El listener lo asigna el diálogo de vista previa que abrió este selector
                Fragment host = ((AttachPreviewDialog.AttachListener) listener).host;
                // The gallery needs no camera permission. Request code 2 equals REQUEST_IMAGE in
                // AttachPreviewDialog, so the host's onActivityResult handles the pick.
                host.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);

                dismiss();
            }
        });

        camaraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttachPreviewDialog host = ((AttachPreviewDialog.AttachListener) listener).host;
                // Only above API 22 is the camera permission checked at runtime; older versions
                // grant it at install, so the else branch launches straight away.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    FragmentActivity activity = host.getActivity();
                    boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED;
                    if (!granted) {
                        // Requested under code 1, the code that the preview dialog's
                        // onRequestPermissionsResult handles by reopening this picker.
                        ActivityCompat.requestPermissions(activity, AttachPreviewDialog.CAMERA_PERMISSIONS, 1);
                    }
                    // The camera starts only when permission was already granted; after a request
                    // the user has to tap the camera row again.
                    if (granted) {
                        AttachPreviewDialog.launchCamera(host);
                    }
                } else {
                    AttachPreviewDialog.launchCamera(host);
                }

                // Reached on every branch, so the picker closes even when nothing was launched.
                dismiss();
            }
        });

        // The window is adjusted after show(): full width and content height, a transparent
        // background so the layout's own shape shows, the animation style, and anchored to the
        // bottom edge.
        chooseImage.show();

        chooseImage.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chooseImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        chooseImage.getWindow().getAttributes().windowAnimations = R.style.DialogAdjuntarArchivoAnimation;
        chooseImage.getWindow().setGravity(Gravity.BOTTOM);

        return chooseImage;
    }
}
