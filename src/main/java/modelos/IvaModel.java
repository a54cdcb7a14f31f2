/*
 * Groups monetary values by percentage: addOrAccumulate merges a value into the entry with an
 * equal percentage, or appends a new entry when there is none.
 */
package modelos;

import adaptadores.UiHelpers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IvaModel {
    @SerializedName("description")
    private String description;

    @SerializedName("code")
    private String code;

    @SerializedName("percentage")
    private Double percentage;

    @SerializedName("value")
    private Double value;

    // Métodos

    public static void addOrAccumulate(ArrayList<IvaModel> collection, Double percentage, Double value) {

        // Every entry whose percentage equals the given one under Double.equals gets the value
        // merged through UiHelpers.addDoubles. For example, adding (21.0, 50.0) to a list holding
        // 21.0 updates that entry, while adding 10.5 appends a new one. Each entry's percentage
        // must be non-null.
        boolean exists = false;

        for (int i = 0; i < collection.size(); i++) {
            if (collection.get(i).percentage.equals(percentage)) {
                exists = true;
                collection.get(i).value = UiHelpers.addDoubles(value, collection.get(i).value);
            }
        }

        if(!exists)
        {
            // New entries carry no description or code.
            IvaModel model = new IvaModel();

            model.value = value;
            model.percentage = percentage;

            collection.add(model);
        }
    }

    // Getters

    public Double getPercentage() {
        return percentage;
    }

    public Double getValue() {
        return value;
    }
}
