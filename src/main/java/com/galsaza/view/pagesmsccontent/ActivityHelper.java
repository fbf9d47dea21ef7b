/*
 * Holds one static method that takes a FragmentActivity and has an empty body.
 */
package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.FragmentActivity;

public class ActivityHelper {
    public static void prepareActivity(FragmentActivity activity) {}
}
