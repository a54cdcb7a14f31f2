// Stand-in for the orientation provider of a sticky-header RecyclerView decoration (a small UI
// library served by no public registry; named here as the app's shrunken code names it).
package stickyheader;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewUtils {
    int getOrientation(RecyclerView recyclerView);
}
