/*
 * Turns JSON form descriptions into Android views. The constructor maps each field "type" string
 * to one widget factory. addSectionsAndFields walks an array of sections, adding a section_label
 * view for each named section and then that section's fields through addFields. addFields reads
 * each field's type and passes it to createView, which looks up the factory and appends its views
 * to the caller's list, so the list ends up in document order. Errors are logged and never thrown:
 * a JSONException in a field array stops that array, while a failure inside createView drops only
 * that one field.
 */
package form.json;

import android.util.Log;

import com.vijay.jsonwizard.fragments.JsonFormFragment;
import com.vijay.jsonwizard.interfaces.CommonListener;
import com.vijay.jsonwizard.interfaces.FormWidgetFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.vijay.jsonwizard.widgets.BarcodeFactory;
import com.vijay.jsonwizard.widgets.ButtonFactory;
import com.vijay.jsonwizard.widgets.CheckBoxFactory;
import com.vijay.jsonwizard.widgets.CountDownTimerFactory;
import com.vijay.jsonwizard.widgets.DatePickerFactory;
import com.vijay.jsonwizard.widgets.EditTextFactory;
import com.vijay.jsonwizard.widgets.ExpansionPanelFactory;
import com.vijay.jsonwizard.widgets.ExtendedRadioButtonWidgetFactory;
import com.vijay.jsonwizard.widgets.FingerPrintFactory;
import com.vijay.jsonwizard.widgets.GpsFactory;
import com.vijay.jsonwizard.widgets.HiddenTextFactory;
import com.vijay.jsonwizard.widgets.HorizontalLineFactory;
import com.vijay.jsonwizard.widgets.ImagePickerFactory;
import com.vijay.jsonwizard.widgets.ImageViewFactory;
import com.vijay.jsonwizard.widgets.LabelFactory;
import com.vijay.jsonwizard.widgets.MultiSelectListFactory;
import com.vijay.jsonwizard.widgets.NativeRadioButtonFactory;
import com.vijay.jsonwizard.widgets.NativeEditTextFactory;
import com.vijay.jsonwizard.widgets.NumberSelectorFactory;
import com.vijay.jsonwizard.widgets.RDTCaptureFactory;
import com.vijay.jsonwizard.widgets.RadioButtonFactory;
import com.vijay.jsonwizard.widgets.RepeatingGroupFactory;
import com.vijay.jsonwizard.widgets.SectionFactory;
import com.vijay.jsonwizard.widgets.ComponentSpacerFactory;
import com.vijay.jsonwizard.widgets.SpinnerFactory;
import com.vijay.jsonwizard.widgets.TimePickerFactory;
import com.vijay.jsonwizard.widgets.ToasterNotesFactory;
import com.vijay.jsonwizard.widgets.TreeViewFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFormInteractor {
    public static JsonFormInteractor sInstance;
    /**
     * Raw map from type string to FormWidgetFactory; a type missing from it looks up to null,
     * which createView turns into a logged exception.
     */
    public HashMap viewFactories;

    public JsonFormInteractor() {
        // 28 entries, all with distinct keys; one factory instance per type serves every field of
        // that type. For example, a field with "type":"edit_text" is built by EditTextFactory.
        this.viewFactories = new HashMap<String, FormWidgetFactory>();
        this.viewFactories.put("section_label", new SectionFactory());
        this.viewFactories.put("edit_text", new EditTextFactory());
        this.viewFactories.put("hidden", new HiddenTextFactory());
        this.viewFactories.put("label", new LabelFactory());
        this.viewFactories.put("check_box", new CheckBoxFactory());
        this.viewFactories.put("radio", new RadioButtonFactory());
        this.viewFactories.put("choose_image", new ImagePickerFactory());
        this.viewFactories.put("finger_print", new FingerPrintFactory());
        this.viewFactories.put("spinner", new SpinnerFactory());
        this.viewFactories.put("date_picker", new DatePickerFactory());
        this.viewFactories.put("tree", new TreeViewFactory());
        this.viewFactories.put("barcode", new BarcodeFactory());
        this.viewFactories.put("button", new ButtonFactory());
        this.viewFactories.put("gps", new GpsFactory());
        this.viewFactories.put("h_line", new HorizontalLineFactory());
        this.viewFactories.put("native_radio", new NativeRadioButtonFactory());
        this.viewFactories.put("numbers_selector", new NumberSelectorFactory());
        this.viewFactories.put("toaster_notes", new ToasterNotesFactory());
        this.viewFactories.put("spacer", new ComponentSpacerFactory());
        this.viewFactories.put("normal_edit_text", new NativeEditTextFactory());
        this.viewFactories.put("time_picker", new TimePickerFactory());
        this.viewFactories.put("repeating_group", new RepeatingGroupFactory());
        this.viewFactories.put("rdt_capture", new RDTCaptureFactory());
        this.viewFactories.put("countdown_timer", new CountDownTimerFactory());
        this.viewFactories.put("image_view", new ImageViewFactory());
        this.viewFactories.put("extended_radio_button", new ExtendedRadioButtonWidgetFactory());
        this.viewFactories.put("expansion_panel", new ExpansionPanelFactory());
        this.viewFactories.put("multi_select_list", new MultiSelectListFactory());
    }

    /**
     * list is the output and is appended to, never cleared; booleanValue reaches the factories
     * unchanged.
     */
    public final void addFields(ArrayList list, String stepName, JsonFormFragment formFragment, JSONArray jSONArray, CommonListener listener, Boolean booleanValue) {
        try {
            // A null or empty array adds nothing and logs nothing.
            if (jSONArray != null && jSONArray.length() != 0) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    // A non-object element or a missing "type" throws here, and the catch sits
                    // outside the loop. With three fields where the second lacks "type", the first
                    // field's views stay in the list, the error is logged, and the third field is
                    // never read.
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    createView(list, stepName, formFragment, jSONObject.getString("type"), jSONObject, listener, booleanValue);
                }
            }
        } catch (JSONException e) {
            Log.e("JsonFormInteractor", "Json exception occurred : " + e.getMessage());
        }
    }

    public final void addSectionsAndFields(ArrayList arrayList, String stepName, JsonFormFragment formFragment, JSONArray jSONArray, CommonListener listener, Boolean bool) {
        try {
            if (jSONArray != null && jSONArray.length() != 0) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jsonField = jSONArray.getJSONObject(i);
                    // The whole section object goes to the section_label factory, before the
                    // fields, so the label comes first in the list.
                    if (jsonField.has("name")) {
                        createView(arrayList, stepName, formFragment, "section_label", jsonField, listener, bool);
                    }

                    if (jsonField.has("fields")) {
                        // addFields catches its own JSONException, so a bad field array ends only
                        // this section and the loop moves on to the next one.
                        addFields(arrayList, stepName, formFragment, jsonField.getJSONArray("fields"), listener, bool);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("JsonFormInteractor", "Json exception occurred : " + e.getMessage());
        }
    }

    public final void createView(ArrayList arrayList, String stepName, JsonFormFragment formFragment, String type, JSONObject jSONObject, CommonListener listener, Boolean bool) {
        try {
            // An unregistered type gives null here, and the call below then throws
            // NullPointerException, which the broad catch logs.
            FormWidgetFactory widgetFactory = (FormWidgetFactory) this.viewFactories.get(type);
            // The fragment's activity serves as the context for building the views.
            List viewList = widgetFactory.getViewsFromJson(stepName, formFragment.getActivity(), formFragment, jSONObject, listener, bool);
            // An empty result adds nothing.
            if (viewList.size() > 0) {
                arrayList.addAll(viewList);
            }
        } catch (Exception e) {
            Log.e("JsonFormInteractor", "Exception occurred in making view : Exception is : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
