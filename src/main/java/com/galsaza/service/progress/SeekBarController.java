/*
 * Turns SeekBar drags into a seek target and reports positions to a ProgressListener. While a
 * touch is held, a Timer applies seekTarget to currentPosition every 100 ms when it has moved by 2
 * or more, and runs updateTask on a cached pool to report the position. On release, the final
 * target is posted after 50 ms unless a revert is pending.
 */
package com.galsaza.service.progress;

import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SeekBarController implements SeekBar.OnSeekBarChangeListener {

	private Timer pollTimer;
	private TimerTask pollTask;
	private int currentPosition = 0;
	private int seekTarget = 0;
	ExecutorService executor = Executors.newCachedThreadPool();
	private int startProgress = 0;
	private int lastProgress = 0;
    private boolean tracking = false;
    private boolean changedSinceStart = false;
    private boolean revertPending = false;
    Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			int position = getCurrentPosition();

			if(listener != null) {
				listener.onPositionUpdate(position);
			}
		}
	};

    ProgressListener listener;

    public SeekBarController(ProgressListener listener) {
        this.listener = listener;
    }

	@Override
	protected void finalize() throws Throwable {
		try {
			if (pollTimer != null) {
				pollTimer.cancel();
				pollTimer = null;
			}

		}catch(Exception e) {

		}
		super.finalize();
	}

    long lastChangeTime = 0;

	@Override
	public void onProgressChanged(SeekBar mSeekBar, int progress, boolean fromUser) {
		// User changes that arrive within 150 ms of the last accepted one are dropped.
		// onStartTrackingTouch zeroes lastChangeTime, so the first change of a drag passes.
		if(fromUser) {
			long now = System.currentTimeMillis();
			if (now - lastChangeTime <= 150) {
				return;
			}
			lastChangeTime = System.currentTimeMillis();

			int tempProgress = mSeekBar.getProgress();
			lastProgress = tempProgress;

			// Example: the touch starts at 30 and the first accepted change reads 55, a jump of
			// 25, which is more than 20. The bar snaps back to 30, and revertPending keeps later
			// changes and the release pinned at 30; the release then ends without onSeekStop.
			if (tracking && !changedSinceStart) {
				int diff = Math.abs(tempProgress - startProgress);
				if (diff > 20) {
					mSeekBar.setProgress(startProgress);
					revertPending = true;
					changedSinceStart = true;
					return;
				}
			}
			changedSinceStart = true;
			if(revertPending) {
				mSeekBar.setProgress(startProgress);
			}

			seekTarget = mSeekBar.getProgress();
			if(listener != null) {
				listener.onSeekChanged();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar mSeekBar) {
		startProgress = mSeekBar.getProgress();
		tracking = true;

		lastChangeTime = 0;
		if(listener != null) {
			listener.onSeekStart();
		}
		if(pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (pollTimer == null) {
			pollTimer = new Timer();
			startPolling();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar mSeekBar) {

		if(pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		tracking = false;
		changedSinceStart = false;
		if(revertPending) {
			mSeekBar.setProgress(startProgress);
			revertPending = false;
            return;
		}
		revertPending = false;
		seekTarget = mSeekBar.getProgress();
		postPosition(seekTarget);
		if(listener != null) {
			listener.onSeekStop();
		}
	}

	/**
	 * The 50 ms delay runs on a new thread after onStopTrackingTouch returns. It sets
	 * currentPosition directly, bypassing the under-2 filter in applyPosition.
	 */
	private synchronized void postPosition(final int position) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				currentPosition = position;
				executor.execute(updateTask);
			}
		}.start();
	}

	public int getCurrentPosition(){
		return currentPosition;
	}

	private synchronized void applyPosition(int position) {
		if (currentPosition != position) {
			// Moves smaller than 2 are ignored: going from 40 to 41 keeps 40, while going from 40
			// to 42 updates the position and notifies.
			if (Math.abs(currentPosition - position) < 2) {
				return;
			}
			currentPosition = position;
			executor.execute(updateTask);
		}
	}

	public void startPolling() {
		pollTask = new PollTask();
        // Starts at once and repeats every 100 ms at a fixed rate. pollTimer must already exist,
        // as onStartTrackingTouch ensures.
        pollTimer.scheduleAtFixedRate(pollTask, 0, 100);
	}

	class PollTask extends TimerTask {
		@Override
        public void run() {
			applyPosition(seekTarget);
        }
	}
}
