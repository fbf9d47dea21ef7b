/*
 * Makes the activity's hardware volume keys adjust the music stream.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.media.AudioManager;

public class VolumeUtils {

	public static void useMediaVolume( Activity context )
	{
		context.setVolumeControlStream ( AudioManager.STREAM_MUSIC );
	}
}
