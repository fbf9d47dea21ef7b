package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.Fragment;

/**
 * Base of the content fragments (SongOptionsFragment, BaseObserverActivityFragment).
 */
public class BaseFragment extends Fragment {
}
