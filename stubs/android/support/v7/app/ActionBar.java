// Stand-in for the support library's ActionBar (readable name): the same wrapper as a.
package android.support.v7.app;

public class ActionBar extends a {
    ActionBar(android.app.ActionBar bar) {
        super(bar);
    }
}
