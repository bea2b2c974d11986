/*
 * Background thread that, every pause milliseconds, passes the current time to the game's tick
 * until setRun(false) is called.
 */
package com.dalrano.oiltycoon;

class ProgressTracker extends Thread {
    private GameHolder gh;
    private long time, pause;
    /**
     * volatile so that a false written from another thread is seen by the loop.
     */
    private volatile boolean run = true;
    public ProgressTracker (GameHolder gh, long time, long pause) {
    	this.gh = gh;
    	this.time = time;
    	this.pause = pause;
    }
    public void setRun (boolean run) {
    	this.run = run;
    }
    public void run() {
    	while(run) {
    		try {
    			sleep(pause);
    			time = System.currentTimeMillis();
    			gh.tick(time);
    		} catch (InterruptedException e) {}
    	}
    }
};
