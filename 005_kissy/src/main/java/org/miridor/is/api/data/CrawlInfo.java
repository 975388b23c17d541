package org.miridor.is.api.data;

/** One configured crawl and its state. */
public class CrawlInfo {
}
