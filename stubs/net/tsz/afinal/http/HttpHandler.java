// Stand-in for the Afinal library (net.tsz.afinal), written for this project.
package net.tsz.afinal.http;

import java.util.concurrent.Future;

/** Handle of a running FinalHttp request. */
public class HttpHandler<T> {
	private final Future<?> future;
	private volatile boolean stopped;

	public HttpHandler(Future<?> future) {
		this.future = future;
	}

	/** Cancels the request; no further callbacks are delivered. */
	public void stop() {
		stopped = true;
		future.cancel(true);
	}

	public boolean isStop() {
		return stopped;
	}
}
