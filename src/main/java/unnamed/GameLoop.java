/*
 * Runs tick repeatedly on its own thread, sleeping 10 ms between ticks. start, pause and stop only
 * set volatile flags, which the loop checks on each pass.
 */
package unnamed;

public abstract class GameLoop implements Runnable{
	private Thread thread;
	private volatile boolean running = false;
	private volatile boolean paused = false;

	public final void run() {
		try {
			while (this.running) {
				if(!paused){
					tick();
					Thread.yield();
					delay(10);
					
				} else {
					// While paused, the loop keeps spinning with only yield, so the thread stays
					// alive for a later start.
					Thread.yield();
					
				}
			}
			
		} catch (NullPointerException e){
			
		}
	}

	public final void start() {
		this.running=true;
		this.paused=false;
		if (thread==null) this.thread=new Thread(this);
		if (!this.thread.isAlive()) this.thread.start();
	}
	
	abstract public void tick();
	
	public final void pause() {
		Thread.yield();
		this.paused=true;
		
	}

	
	public final void delay(long ms) {
		Thread.yield();
		try {
			Thread.sleep(ms);
			
		} catch (InterruptedException ex) {

		}
	}

	
	
	public final void stop() {
		this.paused=false;
		this.running=false;
		// Dropping the reference makes the next start create a new thread.
		this.thread=null;
	
	}
	
	
}
