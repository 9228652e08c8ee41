// Stand-in for the support library's FragmentManager: a token handed to the pager adapter.
package android.support.v4.app;

/**
 * No methods, unlike the library's FragmentManager.
 */
public class FragmentManager {
}
