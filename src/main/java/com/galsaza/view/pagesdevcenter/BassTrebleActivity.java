/*
 * Lets the user set a device's bass and treble with two seek bars and keeps the bars in step with
 * the device. Releasing a bar snaps it to a step of 10 and turns it into a level from -5 to 5. The
 * level is stored on the DeviceItem and sent as a UART command through the device's ping thread
 * from PingThreadRegistry. While the screen exists, a PollThread sends a get command every three
 * seconds and then redraws the bars from the stored levels.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.PingThreadRegistry;

import java.util.Locale;

public class BassTrebleActivity extends Activity {
	
	private Button backButton;
	private SeekBar bassSeekBar, trebleSeekBar;
	
	/**
	 * bass and treble hold the levels, -5..5, as set by sendBass and
	 * sendTreble. A level maps to level * 10 + 50 on the 0..100 bar, so -2 gives 30. Nothing
	 * happens for a device with an empty toneReply.
	 */
	private void updateProgress()
	{
		DeviceItem cur = WAApplication.instance.currentDevice;
		if (cur == null)
			return;
		if (cur.toneReply == null || cur.toneReply.length() == 0)
			return;
		
		int bassValue = cur.bass;
		int trebleValue = cur.treble;
		Log.i("MUZO-UI", "bassValue: " + bassValue + "   trebleValue: " + trebleValue);
		bassSeekBar.setProgress(bassValue*10 + 50);
		trebleSeekBar.setProgress(trebleValue * 10 + 50);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bass_treble);
		WAApplication.instance.getResources();
		initViews();
		bindListeners();
		// Shows the last known levels right away, before the first poll completes.
		refreshState();
	}
	
	PollThread pollingThread;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing running lets the loop end after its current sleep; dropping the reference lets
		// a later onResume start a fresh thread.
		if(pollingThread != null){
			pollingThread.setRunning(false);
			pollingThread = null;
		}
	}
	
	@Override 
	protected void onResume(){
		super.onResume();
		// Only one poll thread is started; later resumes keep the one already running.
		if(pollingThread == null){
			pollingThread = new PollThread();
			pollingThread.start();			
		}
	}
	
	public void initViews() {
		backButton = (Button)findViewById(R.id.vback);
		TextView tv = (TextView)findViewById(R.id.vtitle);
		bassSeekBar = (SeekBar)findViewById(R.id.sb_bass);
		trebleSeekBar = (SeekBar)findViewById(R.id.sb_treble);

		// 0..100 covers the eleven levels -5..5 at ten steps each, with 50 as level 0.
		bassSeekBar.setMax(100);
		trebleSeekBar.setMax(100);
	}
	
	private void sendTreble(int value)
	{
		DeviceItem device = WAApplication.instance.currentDevice;
		if(device == null)
			return;
		device.treble = value;
		// %02d pads positive levels to two digits: level 3 gives "MCU+PAS+T03&", level -2 gives
		// "MCU+PAS+T-2&".
		String command = String.format(Locale.ROOT, "MCU+PAS+T%02d&", value);
		Log.i("BASS_TREBLE", "command: " + command);
		PingThreadRegistry.getInstance().get(device.uuid).getUartClient().send(command);
	}
	
	private void sendBass(int value)
	{
		DeviceItem device = WAApplication.instance.currentDevice;
		if(device == null)
			return;
		device.bass = value;
		String command = String.format(Locale.ROOT, "MCU+PAS+B%02d&", value);
		Log.i("BASS_TREBLE", "command: " + command);
		PingThreadRegistry.getInstance().get(device.uuid).getUartClient().send(command);
	}
	
	public void bindListeners() {
		
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
        });
        
        bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// snap to the nearest step of 10
				int progress = bassSeekBar.getProgress();
				// Example: released at 37, mod is 7 and result starts at 30; since 7 is at least 5
				// it becomes 40, and 40 / 10 - 5 sends level -1. Released at 34, it snaps down to
				// 30 and sends -2.
				int mod = progress % 10;
				int result = progress - mod;
				if (result != progress)
				{
					if (mod < 5)
						result += 0;
					else
						result += 10;
					bassSeekBar.setProgress(result);
				}
				result /= 10;
				result -= 5;
				sendBass(result);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
        
        trebleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// snap to the nearest step of 10
				int progress = trebleSeekBar.getProgress();
				// Same snapping as bass: 55 rounds up to 60 and sends level 1.
				int mod = progress % 10;
				int result = progress - mod;
				if (result != progress)
				{
					if (mod < 5)
						result += 0;
					else
						result += 10;
					trebleSeekBar.setProgress(result);
				}
				result /= 10;
				result -= 5;
				sendTreble(result);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});

	}
	
	public void refreshState(){
		updateProgress();
	}

	class PollThread extends Thread {

		/**
		 * volatile so this loop sees the stop request that onDestroy makes on the UI thread.
		 */
		private volatile boolean running = true;

		public void setRunning(boolean run) {
			running = run;
		}

		public void run() {
			while (running) {
				DeviceItem cur = WAApplication.instance.currentDevice;
				// With no current device the thread ends, but pollingThread still points at it, so
				// onResume will not start another one.
				if(cur == null)
					return;
				
				PingThreadRegistry.getInstance().get(cur.uuid).getUartClient().send("MCU+PAS+GET&");
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				updateProgress();
			}
		}
	};

}
