package com.raltator;

/**
 *
 * Represents scroll directions.<br>
 * <code>UP</code>: scrolling to bottom<br>
 * <code>DOWN</code>: scrolling to top<br>
 * <code>SAME</code>: no scrolling<br>
 */
public enum ScrollDirection {

    /**
     * Scroll is going up.
     */
    UP,

    /**
     * Scroll is going down.
     */
    DOWN,

    /**
     * There is no scroll.
     */
    SAME

}
