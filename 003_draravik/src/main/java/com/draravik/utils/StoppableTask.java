package com.draravik.utils;

/**
 *	Simple interface representing a task that may be run in a stoppable thread
 */
public interface StoppableTask {
	/**
	 *	Perform some task.
	 */
	public void performTask( );
}
