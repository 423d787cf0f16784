/*
 * Stand-in for com.andrognito.pinlockview (not served by any registry here): a keypad of the
 * digits 0-9 and a delete key that builds a PIN of setPinLength digits and reports it to the
 * PinLockListener: onComplete when it reaches its length, onPinChange below it, onEmpty when delete
 * empties it.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {
    public static final String DELETE = "\u232B";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
    private String pin = "";
    private int pinLength = 4;
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    /**
     * attrs is passed on but not read, so a pin length or key styling set in layout XML has no
     * effect here, unlike the library's PinLockView, which takes its pin length and keypad look
     * from them.
     */
    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(KEYS[i]);
            key.setVisibility(KEYS[i].isEmpty() ? INVISIBLE : VISIBLE);
            key.setOnClickListener(this::onKey);
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void onKey(View key) {
        String text = ((Button) key).getText().toString();
        if (DELETE.equals(text)) {
            if (pin.isEmpty()) return;
            pin = pin.substring(0, pin.length() - 1);
        } else if (pin.length() < pinLength) {
            pin = pin + text;
        } else {
            return;
        }
        String entered = pin;
        updateDots();
        if (listener == null) return;
        if (entered.isEmpty()) {
            listener.onEmpty();
        } else if (entered.length() == pinLength) {
            listener.onComplete(entered);
        } else {
            listener.onPinChange(entered.length(), entered);
        }
    }

    private void updateDots() {
        if (indicatorDots != null) indicatorDots.updateDot(pin.length());
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        dots.setPinLength(pinLength);
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (indicatorDots != null) indicatorDots.setPinLength(pinLength);
    }

    public void resetPinLockView() {
        pin = "";
        updateDots();
    }
}
