package com.ralbetra.qualify.views;

/**
 * Thrown when trying to animate rects with incompatible aspects during Ken
 * Burns panning.
 */
public class AspectRatioException extends RuntimeException {

    /**
     * Thrown by KenBurnsFrame when start and end aspects differ beyond the RectUtils tolerance.
     */
    public AspectRatioException() {
        super("Can't perform Ken Burns effect on rects with distinct aspect ratios!");
    }
}
