package d3;

import android.view.View;
import android.view.ViewGroup;

/**
 * The view lookup the hand-written view bindings call: the first descendant of rootView (not
 * rootView itself) with the id, or null.
 */
public final class a_2 {
    private a_2() {
    }

    public static <T extends View> T a(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
