// Stand-in for the support library's AppCompatActivity under its shrunk name.
package android.support.v7.app;

import android.support.v4.app.n;
import android.support.v7.widget.Toolbar;

public class e extends AppCompatActivity {

    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public a g() {
        return getSupportActionBar();
    }

    public n f() {
        return new n();
    }
}
