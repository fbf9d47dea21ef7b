/*
 * Hosts an inflated radar layout and runs a looping three-stage wave on three ring images, plus a
 * central layout that receives a device list and a background choice. refresh posts the first
 * stage to the view's own Handler, and each stage's end listener starts the next. The last stage
 * hides the rings and posts the first stage again, so the loop keeps running. Scales keep their
 * end value, so each stage starts where the previous one left the ring. Separate heartbeat loops
 * fade and grow a single image.
 */
package com.galsaza.view.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.data.model.DeviceItem;
import com.galsaza.Harman.R;

import java.util.List;

public class Radar extends RelativeLayout {
	private ImageView radartop3;

	private ImageView radartop1;

	private ImageView radartop2;

	private ImageView radartopring;

	private ImageView radarbttom;
	
	ImageView center;
	private Handler handler = new Handler();
	int width = 0;
	int height = 0;
	KernelRelativeLayout kernel;
	Context context;
	public Radar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater lif = LayoutInflater.from(context);
		View view= lif.inflate(R.layout.radar, null);
		this.addView(view);
			
		radartop1 = (ImageView) this.findViewById(R.id.radar_top_img_1);		
		radartop2 = (ImageView) this.findViewById(R.id.radar_top_img_2);		
		radartop3 = (ImageView) this.findViewById(R.id.radar_top_img_3);
		radartopring = (ImageView) this.findViewById(R.id.radar_top_img_ring);
		center = (ImageView) this.findViewById(R.id.radar_imageing);
		kernel = (KernelRelativeLayout) this.findViewById(R.id.kernel);
	}
	
	/**
	 * Builds a scale about the image centre for one wave step. Steps 1 to 3 grow the three rings
	 * from nothing to 1.0, 0.66 and 0.5. Steps 4 and 5 grow the second and third rings to 1.0 and
	 * 0.75, and step 6 grows the third to 1.0. Any other index leaves anim1 null, and setDuration
	 * throws a NullPointerException.
	 */
	private AnimationSet playHarmanWaveAnim(int index){
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation anim1 = null;
		
		if(index == 1)
			anim1 = new ScaleAnimation(0f, 1.0f, 0f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		else if(index == 2)
			anim1 = new ScaleAnimation(0f, 0.66f, 0f,0.66f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		else if(index == 3)
			anim1 = new ScaleAnimation(0f, 0.5f, 0f,0.5f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		else if(index == 4)
			anim1 = new ScaleAnimation(0.66f, 1.0f, 0.66f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		else if(index == 5)
			anim1 = new ScaleAnimation(0.5f, 0.75f, 0.5f,0.75f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		else if(index == 6)
			anim1 = new ScaleAnimation(0.75f, 1.0f, 0.75f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			
		
		anim1.setDuration(1000);                
		// Keeps the end scale after the animation finishes, so the ring holds its size until the
		// next stage starts.
		anim1.setFillAfter(true);        
		anim1.setRepeatCount(0);
		anim1.setInterpolator(new LinearInterpolator());
		
		animationSet.addAnimation(anim1);
		
		return animationSet;
	}
	
	/**
	 * Grows from 0.3 to full size while fading from opaque to transparent; callers set the set's
	 * duration, which takes the place of the 1000 ms on the scale.
	 */
	private AnimationSet playHeartbeatAnimation(){
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation anim1 = new ScaleAnimation(0.3f, 1.0f, 0.3f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation anim2 = new AlphaAnimation(1.0f,0.0f);
		anim1.setDuration(1000);                
		anim1.setFillAfter(false);        
		anim1.setRepeatCount(0);
		anim1.setInterpolator(new LinearInterpolator());
		
		animationSet.addAnimation(anim2);
		animationSet.addAnimation(anim1);
		return animationSet;
	}
	private void startAnima(){
		Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.sss); 
		//创建一个LinearInterpolator，在不进行调整的动画都是匀速的肯定是要传这个了
		LinearInterpolator linIn = new LinearInterpolator();
		//将这个设给了operatingAnim
		operatingAnim.setInterpolator(linIn);                                         
		center.startAnimation(operatingAnim); 
	
	}
	
	/**
	 * Stage one starts all three rings together at 800 ms each, which the set pushes down to its
	 * scale in place of 1000 ms; only set1 gets a listener because the three end together.
	 */
	private void startHarmanAnim1(){
		AnimationSet set1 = playHarmanWaveAnim(1);
		AnimationSet set2 = playHarmanWaveAnim(2);
		AnimationSet set3 = playHarmanWaveAnim(3);
		set1.setDuration(800);
		set2.setDuration(800);
		set3.setDuration(800);
		
		radartop1.setVisibility(View.VISIBLE);
		radartop2.setVisibility(View.VISIBLE);
		radartop3.setVisibility(View.VISIBLE);
		radartop1.startAnimation(set1);
		radartop2.startAnimation(set2);
		radartop3.startAnimation(set3);
		
		set1.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				startHarmanAnim2();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}});
	}
	
	/**
	 * Stage two leaves the first two rings at full size and the third at 0.75; the ring image is
	 * shown before stage three.
	 */
	private void startHarmanAnim2(){
		AnimationSet set1 = playHarmanWaveAnim(4);
		AnimationSet set2 = playHarmanWaveAnim(5);
		set1.setDuration(800);
		set2.setDuration(800);
		radartop2.startAnimation(set1);
		radartop3.startAnimation(set2);
		set1.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				radartopring.setVisibility(View.VISIBLE);
				startHarmanAnim3();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}});
	}
	
	private void startHarmanAnim3(){
		AnimationSet set1 = playHarmanWaveAnim(6);
		set1.setDuration(800);
		radartop3.startAnimation(set1);
		set1.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				radartop1.setVisibility(View.INVISIBLE);
				radartop2.setVisibility(View.INVISIBLE);
				radartop3.setVisibility(View.INVISIBLE);
				radartopring.setVisibility(View.INVISIBLE);
				// Posted with no delay rather than called here, so stage one restarts after this
				// end callback has returned; one full cycle takes about 2.4 seconds.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						startHarmanAnim1();
					}}, 00);
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}});
	}
	
	private void startgrayAnimal(){
		AnimationSet animationSet = playHeartbeatAnimation();
		animationSet.setRepeatCount(0);
		animationSet.setDuration(2000);
		radarbttom.setVisibility(View.VISIBLE);
		radarbttom.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				radarbttom.setVisibility(View.INVISIBLE);
				// Waits one second after each pulse before the next, where startwhiteAnimal
				// restarts at once.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						startgrayAnimal();
					}}, 1000);
			}
		});
	}
	
	private void startwhiteAnimal(){
		AnimationSet animationSet = playHeartbeatAnimation();
		animationSet.setDuration(2000);
		radartop1.setVisibility(View.VISIBLE);
		radartop1.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				radartop1.setVisibility(View.INVISIBLE);
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						startwhiteAnimal();
					}}, 0);
			}
		});
	}
	 
	@Override
	public Handler getHandler() {
		return handler;
	}

	public void refresh() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				startHarmanAnim1();
			}});
	}

	/**
	 * Only forwards the list to the central layout; this view keeps no copy.
	 */
	public void setCountOfDevices(List<DeviceItem> listDevices) {
		kernel.setDEVICES(listDevices);

	}
	
	/**
	 * The given Handler is not kept; calling this only posts a new start of the wave.
	 */
	public void setHandler(Handler handler) {
		refresh();
	}
	
	/**
	 * true shows launchflow_devicesearchfail_001 behind the central layout, false shows
	 * launchflow_devicesearch_002_harman.
	 */
	public void showBlueToothIcon(boolean show){
		if(show){
			kernel.setBackgroundResource(R.drawable.launchflow_devicesearchfail_001);
		}else{
			kernel.setBackgroundResource(R.drawable.launchflow_devicesearch_002_harman);
		}
	}
}
