package com.syrerio.twh.cdw.dev;

/**
 * Finds a calling method on the current stack for DevTrace lines.
 */
public class DevTraceBack

{

	/**
	 * Returns the frame of the caller at the given depth, without the leading "at ":
	 * depth 0 is the method that calls findCaller, depth 1 its caller, and so on.
	 * Throws IllegalArgumentException if depth is negative or greater than the stack depth.
	 */
	public String findCaller(int depth)

	{

		if (depth < 0)
			throw new IllegalArgumentException();

		// Frame 0 is this method.
		StackTraceElement[] frames = new Throwable().getStackTrace();
		if (depth + 1 >= frames.length)
			throw new IllegalArgumentException();

		return frames[depth + 1].toString();

	}

}
