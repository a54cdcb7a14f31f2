// Stand-in for the OpenSRP native JSON form library's RepeatingGroupFactory (com.vijay.jsonwizard, served by
// no public registry the build reaches): builds no view. The app shows its JSON forms through the
// JsonFormActivity stand-in, which lays out every field itself.
package com.vijay.jsonwizard.widgets;

import android.content.Context;
import android.view.View;

import com.vijay.jsonwizard.fragments.JsonFormFragment;
import com.vijay.jsonwizard.interfaces.CommonListener;
import com.vijay.jsonwizard.interfaces.FormWidgetFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RepeatingGroupFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JsonFormFragment formFragment, JSONObject jsonObject,
            CommonListener listener, Boolean popup) {
        return new ArrayList<>();
    }
}
