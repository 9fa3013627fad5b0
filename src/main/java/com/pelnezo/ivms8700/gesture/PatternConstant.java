package com.pelnezo.ivms8700.gesture;

/**
 * Shared limits for gesture patterns; shorter patterns are rejected before comparison.
 */
public final class PatternConstant {
	
	 /**
     * The minimum number of dots in a valid pattern.
     */
	public static final int MIN_PATTERN_SIZE = 4;
}
