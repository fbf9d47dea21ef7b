package com.velraria.adapter;

import android.widget.BaseAdapter;

import com.galsaza.Harman.R;

/**
 * Base of the list adapters that show cover images. A subclass draws the default cover when a
 * row has no image of its own.
 */
public abstract class BaseImageAdapter extends BaseAdapter
{
	/**
	 * The default cover drawable.
	 * 
	 * @return drawable id
	 */
	protected int getDefaultImage()
	{
		return R.drawable.global_images;
	}
}
