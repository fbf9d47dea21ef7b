package com.app;

import com.galsaza.Harman.R;

/**
 * The attribute sets that the app's custom views read from their layouts.
 */
public final class ViewStyleables {

    /** RaceLamp: index 0 the lamp colour, index 1 the timer period in ms. */
    public static final int[] RaceLamp = R.styleable.RaceLamp;
}
