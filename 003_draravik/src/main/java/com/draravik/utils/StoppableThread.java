package com.draravik.utils;

/**
 *	Simple thread that runs a specified task continuously until told to stop.
 *
 *	@see StoppableTask
 */
public final class StoppableThread extends Thread {
	/**
	 * Read by run() on this thread and written by stopTask() on the caller's thread.
	 */
	private volatile boolean stopRequested = false;
	private final StoppableTask task;
	
	/**
	 *	Create a new StoppableThread to run the specified task.
	 *	@param theTask the task to run
	 *	@throws IllegalArgumentException if theTask is null
	 */
	public StoppableThread( StoppableTask theTask ) {
		super( );
		
		if ( theTask == null ) throw new IllegalArgumentException( "Task may not be null" );
		
		task = theTask;
	}
	
	/**
	 *	Request that the StoppableThread stop running the task.
	 */
	public synchronized void stopTask( ) {
		stopRequested = true;
		// Wakes a task blocked in sleep or wait. The flag is checked only between performTask()
		// calls, so a task that is running finishes its current pass first.
		interrupt( );
	}
	
	/**
	 *	Continually perform the task until someone calls stopTask().
	 */
	public void run( ) {
		while ( !stopRequested ) {
			task.performTask( );
		}
	}
	
	public String toString( ) {
		StringBuffer sb = new StringBuffer( );
		sb.append( "StoppableThread : " );
		sb.append( task );
		return sb.toString( );
	}
}
