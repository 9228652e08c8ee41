// Stand-in for the support library's FragmentPagerAdapter: a page, the count and a title per position.
package android.support.v4.app;

public abstract class FragmentPagerAdapter {
    /**
     * Ignores the manager, unlike the library's adapter.
     */
    public FragmentPagerAdapter(FragmentManager fragmentManager) {
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
