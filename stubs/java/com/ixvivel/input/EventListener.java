package com.ixvivel.input;

/*
 * Stand-in for the callback interface of the input server's native event hub library (not in the
 * tree). The hub calls it with the frames its virtual devices send (onProcessCmd) and with raw
 * input events (onEvent): a touch read from a grabbed device as pretest (0 or 1), pointer index,
 * action (MotionEvent's), x, y, then six values the hub does not read.
 */
public interface EventListener {
    void onProcessCmd(int deviceId, byte[] data);

    void onEvent(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10);
}
