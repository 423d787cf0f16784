/*
 * Stand-in for com.andrognito.pinlockview (not served by any registry here): the PIN keypad's
 * listener, with the calls the app makes.
 */
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
