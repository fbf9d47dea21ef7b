/*
 * Concrete ImageCacheFragment that keeps the parent's loader setup and observer registration
 * unchanged.
 */
package com.galsaza.view.pagesmsccontent;

public class DefaultImageCacheFragment extends ImageCacheFragment {

}
