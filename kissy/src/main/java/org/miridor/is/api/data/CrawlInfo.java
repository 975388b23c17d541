package org.miridor.is.api.data;

/** One configured crawl and its state. */
public class CrawlInfo {

	/**
	 * The state words the crawl page shows in its state cell.
	 */
	public static final String IDLE = "idle";
	public static final String RUNNING = "running";
	public static final String FINISHED = "finished";
	public static final String STOPPED = "stopped";
	public static final String FAILED = "failed";

	private int id;
	private String name;
	// set by the crawl's thread, read by the crawl page
	private volatile String state = IDLE;

	public CrawlInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
