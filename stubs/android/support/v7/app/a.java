// Stand-in for the support library's ActionBar (shrunk name): wraps the platform action bar.
package android.support.v7.app;

public class a {
    private final android.app.ActionBar bar;

    a(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void a(String title) {
        bar.setTitle(title);
    }

    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void b(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void c(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void b() {
        bar.show();
    }
}
