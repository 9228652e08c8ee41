// Stand-in for the support library's FragmentPagerAdapter (shrunk name): a(pos) page, b() count, c(pos) title.
package android.support.v4.app;

public abstract class r {
    public r(n fragmentManager) {
    }

    public abstract i a(int position);

    public abstract int b();

    public CharSequence c(int position) {
        return null;
    }
}
