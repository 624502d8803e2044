/*
 * Loading-indicator contract that XAppCompactBaseActivity implements with its full-screen overlay.
 */
package com.zallera.android.ui.base;

public interface XBaseActivityInterface {
    void showIndicator(final String message);
    void showIndicator(boolean clickable, final String message);
    void hideIndicator();

    boolean isShowingIndicator();
}
