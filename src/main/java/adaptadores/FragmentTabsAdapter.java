/*
 * Pager adapter over two parallel lists: position n yields fragments[n] as the page and titles[n]
 * as its tab title. The page count comes from fragments alone, so titles needs at least as many
 * entries or getPageTitle throws.
 */
package adaptadores;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public final class FragmentTabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public final List<Fragment> fragments;
    public final List<String> titles;

    public FragmentTabsAdapter(FragmentManager fm, List<Fragment> fragments, List<String> fRGTitleList) {
        super(fm);
        this.fragments = fragments;
        this.titles = fRGTitleList;
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
