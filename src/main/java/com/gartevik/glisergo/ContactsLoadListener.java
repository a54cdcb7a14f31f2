package com.gartevik.glisergo;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import adaptadores.AutoCompleteItemAdapter;

import dialogs.ProgressWaitDialog;

import java.util.ArrayList;

import modelos.ItemAutoCompleteTextView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;

public final class ContactsLoadListener implements OnCompleteListener<QuerySnapshot> {
    public final CrearNotificacionPush push;
    public final ProgressWaitDialog dialog;

    public ContactsLoadListener(CrearNotificacionPush push, ProgressWaitDialog dialog) {
        this.push = push;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful())
        {
            // The list is emptied in place (removeAll of itself), and that same list object is the
            // one handed to the adapter below.
            ArrayList<ItemAutoCompleteTextView> arrayList = push.endPointsList;
            arrayList.removeAll(arrayList);
            push.endPointsList.add(new ItemAutoCompleteTextView("Todos los usuarios"));
            for (QueryDocumentSnapshot document : task.getResult())
                push.endPointsList.add(new ItemAutoCompleteTextView(document.getString("endPoint")));

            // Create the adapter and set it to the AutoCompleteTextView
            AutoCompleteItemAdapter adapter = new AutoCompleteItemAdapter(push, push.endPointsList);

            push.autoCompleteTextViewEndPoint.setThreshold(0);
            push.autoCompleteTextViewEndPoint.setAdapter(adapter);
            // The focus and click handlers call showDropDown directly, so the list opens without
            // the user typing anything.
            push.autoCompleteTextViewEndPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        push.autoCompleteTextViewEndPoint.showDropDown();
                    }
                }
            });
            push.autoCompleteTextViewEndPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    push.autoCompleteTextViewEndPoint.showDropDown();
                }
            });
            push.autoCompleteTextViewEndPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ItemAutoCompleteTextView selectedPerson = (ItemAutoCompleteTextView) parent.getItemAtPosition(position);
                    String personName = selectedPerson.name;
                    if (personName.equals("Todos los usuarios"))
                        push.autoCompleteTextViewId.setText("");
                }
            });

            dialog.hide();
        }
        else
        {
            dialog.hide();
            // On failure the list and the field keep their previous contents; only the exception
            // is logged, under the tag "clubes".
            Log.e("clubes", "Error getting documents: ", task.getException());
        }
    }
}
