/*
 * Package-private abstract click listener with no members; each subclass supplies onClick.
 */
package com.galsaza.view.pagesmsccontent;

import android.view.View;

abstract class PlaceholderClickListener implements View.OnClickListener {
}
