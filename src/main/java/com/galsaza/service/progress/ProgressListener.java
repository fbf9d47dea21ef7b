/*
 * Callbacks SeekBarController fires for drag start, change, stop and position.
 */
package com.galsaza.service.progress;

public interface ProgressListener {
		public void onSeekChanged();
		public void onPositionUpdate(int position);
		public void onSeekStop();
		public void onSeekStart();

}
