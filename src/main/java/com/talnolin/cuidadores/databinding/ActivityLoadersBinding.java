/*
 * Inflates activity_loaders with no parent and looks up the swipe-refresh layout and the WebView
 * once, so Loaders can reach them as fields. The private constructor runs only through inflate, so
 * every binding has both lookups done against the same root. getRoot hands back that detached tree
 * for the activity to display.
 */
package com.talnolin.cuidadores.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talnolin.cuidadores.R;

/**
 * What view binding generates for activity_loaders, with the members that Loaders uses.
 */
public final class ActivityLoadersBinding {
    private final View rootView;
    public final SwipeRefreshLayout swipes;
    public final WebView web;

    private ActivityLoadersBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null when the layout lacks the id, so these fields are only as
        // complete as activity_loaders itself.
        this.swipes = rootView.findViewById(R.id.swipes);
        this.web = rootView.findViewById(R.id.web);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityLoadersBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false leaves the tree unattached, and the root's layout_
        // attributes take effect only once it is placed in a parent.
        return new ActivityLoadersBinding(inflater.inflate(R.layout.activity_loaders, null, false));
    }
}
