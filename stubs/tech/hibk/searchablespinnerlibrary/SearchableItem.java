// Stand-in for SearchableSpinner's SearchableItem (tech.hibk.searchablespinnerlibrary, served by no
// public registry the build reaches): an id and the title shown for it.
package tech.hibk.searchablespinnerlibrary;

public class SearchableItem {
    private final long id;
    private final String title;

    public SearchableItem(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
