/*
 * Orders Media objects by the natural ordering of the values their getObs returns.
 */
package ui;

import java.util.Comparator;

import modelos.Media;

public final class MediaComparator implements Comparator<Media>
{
    @Override
    public final int compare(Media o1, Media o2)
    {
        return o1.getObs().compareTo(o2.getObs());
    }
}
