/*
 * Callback through which an implementer receives the collected points, passed as one string.
 */
package com.syvinor.applocker.touchpoints;

public interface PointCollecterListener {
	
	public void pointsCollected(String points);

}
