/*
 * Orders Media by their obs strings in natural String order; the fragment uses this to sort
 * variant media.
 */
package ui;

import java.util.Comparator;

import modelos.Media;

public final class MediaComparator2 implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {

        Media media1 = (Media) o1;
        Media media2 = (Media) o2;

        return media1.getObs().compareTo(media2.getObs());
    }
}
