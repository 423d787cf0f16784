/*
 * Collects taps on a view as "x-y" pairs and, every NUM_POINTS taps, hands the comma-joined string
 * to the listener, e.g. "10-20,30-40,50-60,70-80", then starts over.
 */
package com.syvinor.applocker.touchpoints;

import android.view.MotionEvent;
import android.view.View;

public class PointCollector  implements View.OnTouchListener {
	
	private String mpoints = "";
	private PointCollecterListener listener;

	public static final int NUM_POINTS = 4;
	int touchCount=0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		touchCount++;

		int x = Math.round(event.getX());
		int y = Math.round(event.getY());
		
		this.mpoints += x + "-" + y+",";
		System.out.println("touch point " + touchCount);


		// Without a listener the count runs past NUM_POINTS and never reports.
		if(touchCount==NUM_POINTS && this.listener != null){
			this.mpoints = this.mpoints.substring(0, this.mpoints.length()-1);
			System.out.println("touch points collected");
			this.listener.pointsCollected(this.mpoints);
			this.mpoints = "";
			touchCount=0;
		}
		return false;
	}
	
    public void setListener(PointCollecterListener listener) {
        this.listener = listener;
    }
    
    /**
     * Resets only the string, not touchCount.
     */
    public void clear(){
    	this.mpoints = "";
    }

}
