// Stand-in for the support library's Fragment: arguments, resources and a page view.
package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private Bundle arguments;
    private Context context;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Resources getResources() {
        // Before makeView sets context this throws NullPointerException; the library throws
        // IllegalStateException instead.
        return context.getResources();
    }

    /** Makes the fragment's view. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Used by ViewPager: attaches the fragment to the container's context and makes its view. */
    public View makeView(ViewGroup container) {
        context = container.getContext();
        return onCreateView(LayoutInflater.from(context), container, null);
    }
}
