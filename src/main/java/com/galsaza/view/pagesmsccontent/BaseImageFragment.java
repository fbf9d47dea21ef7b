package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that show loaded images (ImageCacheFragment and its subclasses).
 */
public class BaseImageFragment extends Fragment {
}
