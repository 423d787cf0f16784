/*
 * An Interpolator that gives animations a bouncing progress curve.
 */
package com.syvinor.applocker.utils;

import android.view.animation.Interpolator;

/** A bounce that overshoots and settles: a damped cosine around 1. */
public class MyBounceInterpolator implements Interpolator {
    private final double mAmplitude;
    private final double mFrequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // Starts at 0, since -1 * 1 * 1 + 1 = 0; amplitude sets how fast the swing decays,
        // frequency how fast it oscillates.
        return (float) (-1 * Math.exp(-time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
