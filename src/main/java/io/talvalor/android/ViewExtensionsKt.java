/*
 * Holds one static helper that sets a given view to visible.
 */
package io.talvalor.android;

import android.view.View;

/**
 * Extension methods for views
 */
public final class ViewExtensionsKt {

    public static final void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
