/*
 * Offers email completions while the user types. When the holder's emailEdit text ends with '@',
 * the current text plus each of four domain names becomes a one-column suggestion list that is
 * attached and shown at once. Any other text closes the list.
 */
package adaptadores;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import viewholders.EditFormHolder;

public final class EmailDomainWatcher implements TextWatcher {
    public final PaymentMethodAdapter owner;
    public final EditFormHolder holder;

    public EmailDomainWatcher(PaymentMethodAdapter owner, EditFormHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The check reads emailEdit itself rather than the s argument.
        EditFormHolder holder = this.holder;
        // Al escribir '@' se sugieren dominios de correo comunes
        if (holder.emailEdit.getText().toString().endsWith("@")) {
            ArrayList<String> items = new ArrayList<>();
            items.add(holder.emailEdit.getText().toString() + "hotmail.com");
            items.add(holder.emailEdit.getText().toString() + "outlook.com");
            items.add(holder.emailEdit.getText().toString() + "gmail.com");
            items.add(holder.emailEdit.getText().toString() + "yahoo.com");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(owner.context, android.R.layout.simple_list_item_1, items);
            // A null constraint leaves all four entries unfiltered before the adapter is attached.
            adapter.getFilter().filter(null);
            holder.emailEdit.setAdapter(adapter);
            holder.emailEdit.showDropDown();
        } else {
            holder.emailEdit.dismissDropDown();
        }
    }
}
