// Stand-in for the OpenSRP native JSON form library's FormWidgetFactory (com.vijay.jsonwizard,
// served by no public registry the build reaches): builds the views of one form field from its JSON.
package com.vijay.jsonwizard.interfaces;

import android.content.Context;
import android.view.View;

import com.vijay.jsonwizard.fragments.JsonFormFragment;

import org.json.JSONObject;

import java.util.List;

public interface FormWidgetFactory {
    List<View> getViewsFromJson(String stepName, Context context, JsonFormFragment formFragment, JSONObject jsonObject,
            CommonListener listener, Boolean popup) throws Exception;
}
