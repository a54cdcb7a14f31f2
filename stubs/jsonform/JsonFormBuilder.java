// Stand-in for the JSON form wizard's form options (com.vijay.jsonwizard, served by no public
// registry the build reaches), under the name the app's code gives it: the screen's name and
// display choices, handed to JsonFormActivity as its "form" extra. The JsonFormActivity stand-in
// shows every form the same way and does not read them.
package jsonform;

import java.io.Serializable;

public class JsonFormBuilder implements Serializable {
    private String name = "";
    private boolean wizard;
    private boolean hideSaveLabel;
    private boolean defaultLabels;
    private boolean defaultIcons;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void enableWizard() {
        wizard = true;
    }

    public void hideSaveLabel() {
        hideSaveLabel = true;
    }

    public void setDefaultLabels() {
        defaultLabels = true;
    }

    public void setDefaultIcons() {
        defaultIcons = true;
    }
}
