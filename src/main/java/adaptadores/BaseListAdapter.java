/*
 * Holds the adapter's own copy of the rows and pairs every list change with the matching
 * RecyclerView notification, so subclasses only bind views while insertions, removals and moves
 * are notified one at a time.
 */
package adaptadores;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {
   public List<T> items;

    public BaseListAdapter(List<T> list) {
        // Copied so that later changes to the caller's list do not reach the rows without a
        // notification.
        this.items = new ArrayList<>(list);
    }

    public void insertItem(int i, T item) {
        items.add(i,item) ;
        notifyItemInserted(i);
    }

    /**
     * Brings items in line with newItems in three passes: remove, insert, then reorder. Each change is
     * notified individually. Matching uses equals().
     */
    public void updateItems(List<T> newItems) {
        // Scans from the end so that removing one row does not shift the indices not yet checked.
        int size = items.size();
        while (true) {
            size--;
            if (size < 0) {
                break;
            } else if (!newItems.contains(items.get(size))) {
                removeItem(size);
            }
        }
        int i = 0;
        for (T item : newItems) {
            if (!items.contains(item)) {
                insertItem(i,item);
            }
            i++;
        }
        // Runs from the last position down, moving each item still present to its index in
        // newItems.
        for (int size2 = newItems.size() - 1; size2 >= 0; size2--) {
            T item = newItems.get(size2);
            int indexOf = items.indexOf(item);
            if (indexOf >= 0 && indexOf != size2) {
                moveItem(indexOf, size2);
            }
        }
    }
    public void moveItem(int fromPosition, int toPosition) {
        T tRemove = items.remove(fromPosition);
        items.add(toPosition, tRemove);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void removeItem(int i) {
        items.remove(i);
        notifyItemRemoved(i);
    }
}
