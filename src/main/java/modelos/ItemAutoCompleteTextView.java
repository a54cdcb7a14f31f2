package modelos;

import bb.b_2;

public class ItemAutoCompleteTextView {

    @b_2("id")
    public String id;

    @b_2("name")
    public String name;

    /**
     * Only name is set. id stays null until it is assigned directly.
     */
    public ItemAutoCompleteTextView(String name)
    {
        this.name = name;
    }
}
