/*
 * Calls its listeners about once a second on a worker thread. run loops while running is false.
 * Each round it sleeps 1000 ms, then ticks every listener while holding the listener list lock.
 * When removeListener takes out the last listener, it sets running to true to end that loop and
 * joins the thread.
 */
package com.hikvision.ivms4510hd.business.media.stream.record;

import java.util.LinkedList;

final class TickScheduler implements Runnable {
	static TickScheduler instance = null;

	private Thread thread;
	private volatile boolean running;

	private LinkedList<TickListener> listeners;

	public static synchronized TickScheduler getInstance() {
		if (instance == null) {
			instance = new TickScheduler();
		}

		return instance;
	}

	public interface TickListener {
		void tick();
	}

	TickScheduler() {
		this.thread = null;
		this.running = false;
		this.listeners = new LinkedList<TickListener>();
	}

	public final synchronized void removeListener(TickListener listener) {
		// The same lock that run holds while ticking, so a removal waits for the current round to
		// finish.
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}

		if (this.listeners.isEmpty() == true) {
			// Setting running to true is what makes run's while loop exit.
			this.running = true;
			try {
				if (this.thread != null) {
					this.thread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.thread = null;
		}
	}

	@Override
	public final void run() {
		while (false == this.running) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Listeners are ticked one after another on this thread, so a slow tick delays the
			// next round.
			synchronized (this.listeners) {
				for (TickListener listener : this.listeners) {
					listener.tick();
				}
			}
		}
	}
}
