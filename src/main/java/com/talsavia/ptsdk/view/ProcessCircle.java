/*
 * A spinning progress indicator: one bitmap is set as the view background and another as its
 * image. startRotate turns the view about its centre without end, and stopRotate clears that
 * animation, so every start should be paired with a stop.
 */
package com.talsavia.ptsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ProcessCircle extends ImageView {
	private static final String TAG = "ProcessCircle";
	/**
	 * The background bitmap sits behind the front image, and both are wrapped as BitmapDrawable
	 * instances.
	 */
	public ProcessCircle(Context context, Bitmap front,Bitmap background) {
		super(context);
		Drawable background_drawable=new BitmapDrawable(background);
		setBackgroundDrawable(background_drawable);
		Drawable front_drawable=new BitmapDrawable(front);
		setImageDrawable(front_drawable);
	}
	
	public void startRotate(){
	    AnimationSet animSet = new AnimationSet(true);  
        // This decelerate interpolator is replaced below, so the spin ends up constant speed.
        animSet.setInterpolator(new DecelerateInterpolator());  
        // Fill-after keeps the last rotated state in place rather than snapping back when the
        // animation ends.
        animSet.setFillAfter(true);  
        animSet .setFillEnabled(true); 
        // Both pivots are half of the view's own width and height, so it turns about its centre.
        RotateAnimation animRotate = new RotateAnimation(0.0f, 360.0f,   
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,   
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setDuration(1500);  
        animRotate.setFillAfter(true);  
        // A repeat count of -1 means the turn repeats indefinitely, one full turn every 1500 ms,
        // until stopRotate is called.
        animRotate .setRepeatCount( -1);
        LinearInterpolator li = new LinearInterpolator();   
        animSet.setInterpolator(li);  
        animSet.addAnimation(animRotate); 
        this.startAnimation(animSet);
	}
	public void stopRotate(){
		// Clearing the animation stops the spin and drops its fill-after transform.
		this.clearAnimation();
	}

}
