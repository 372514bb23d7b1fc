package io.flic.flic2libandroid;

import java.util.Objects;

/**
 * Holds information about push/twist events initiated from the buttons of a Flic Duo.
 */
public class FlicDuoPushTwistNotificationButtonInfo {
    private final boolean pressed;
    private final boolean firstEvent;
    private final boolean pressedForAtLeastHalfASecond;

    /**
     * Package-private, so instances are only created inside this package; other callers only read
     * them.
     */
    FlicDuoPushTwistNotificationButtonInfo(boolean pressed, boolean firstEvent, boolean pressedForAtLeastHalfASecond) {
        this.pressed = pressed;
        this.firstEvent = firstEvent;
        this.pressedForAtLeastHalfASecond = pressedForAtLeastHalfASecond;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes keeps equals symmetric, so a subclass instance never equals a
        // base instance; null yields false.
        if (o == null || getClass() != o.getClass())
            return false;
        FlicDuoPushTwistNotificationButtonInfo that = (FlicDuoPushTwistNotificationButtonInfo) o;
        return pressed == that.pressed && firstEvent == that.firstEvent && pressedForAtLeastHalfASecond == that.pressedForAtLeastHalfASecond;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances always share a
        // hash code.
        return Objects.hash(pressed, firstEvent, pressedForAtLeastHalfASecond);
    }

    /**
     * @return whether this was the first event in this push/twist sequence.
     */
    public boolean isFirstEvent() {
        return firstEvent;
    }

    /**
     * @return whether the button is pressed.
     */
    public boolean isPressed() {
        return pressed;
    }

    /**
     * @return whether the button was pressed for at least half a second.
     */
    public boolean isPressedForAtLeastHalfASecond() {
        return pressedForAtLeastHalfASecond;
    }

}
