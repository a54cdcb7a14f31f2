package dialogs;

import android.content.DialogInterface;

import modelos.PickingModel;

// "Yes" button of the delete confirmation dialog — forwards the delete choice
// back to the host activity.
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
        public final OptionClickListener optionListener;

        /**
         * Runs only after the user confirms "Borrar". selectedOption still holds that value from
         * the first tap, and the same "picking" argument is sent.
         */
        public void onClick(DialogInterface dialog, int indice) {
            PickingModel item = optionListener.owner.getArguments().getParcelable("picking");
            PickingOptionsDialog pickingOptionsDialog = this.optionListener.owner;
            pickingOptionsDialog.listener.onPickingSelected(pickingOptionsDialog.selectedOption, item);
        }

    public ConfirmClickListener(OptionClickListener optionClickListener) {
        this.optionListener = optionClickListener;
    }
    }
