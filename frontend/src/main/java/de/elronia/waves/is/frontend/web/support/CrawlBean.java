package de.elronia.waves.is.frontend.web.support;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.osgi.CrawlManagerService;

/**
 * <p/>
 * CrawlBean starts and stops single crawls and lists all crawls with their
 * status.
 */
public class CrawlBean {

	private CrawlManagerService crawlManagerService;

	private static Logger logger = LoggerFactory.getLogger(SearchBean.class);

	/**
	 * start crawl
	 *
	 * @return navigation outcome for crawl page
	 */
	public String actionStart() {
		// The id comes from the crawlId request parameter, not a bound property. It is parsed
		// outside the try, so a missing or non-numeric value propagates as NumberFormatException
		// instead of being logged.
		int crawlId = Integer.parseInt(FacesContext
				.getCurrentInstance().getExternalContext()
				.getRequestParameterMap().get("crawlId"));
		try {

			// Any failure of the service is only logged. The crawl page is returned either way, so
			// the user sees no error.
			crawlManagerService.crawl(crawlId);
		} catch (Exception e) {
			logger.info("crawl with id " + crawlId + " could not be started.");
		}
		return "crawl";
	}

	/**
	 * Stop crawl
	 *
	 * @return navigation outcome for crawl page
	 */
	public String actionStop() {
		// Same rule as in actionStart: parse errors are not caught, only failures of the stop
		// call.
		int crawlId = Integer.parseInt(FacesContext
				.getCurrentInstance().getExternalContext()
				.getRequestParameterMap().get("crawlId"));

		try {

			crawlManagerService.stop(crawlId);
		} catch (Exception e) {
			logger.info("crawl with id " + crawlId + " could not be Stoped!");
		}
		return "crawl";
	}

	/**
	 * Set crawl Manager service used to manage crawls
	 *
	 * @param crawlManagerService
	 */
	public void setCrawlManagerService(CrawlManagerService crawlManagerService) {
		this.crawlManagerService = crawlManagerService;
	}

	/**
	 * provide a list of all crawls with status
	 *
	 * @return list of all crawls, empty if they could not be read
	 */
	public List<CrawlInfo> getCrawls() {
		// Only FileException is caught here. The empty list lets the page render a table even when
		// crawls cannot be read.
		try {
			return crawlManagerService.getCrawlInfos();
		} catch (FileException e) {
			logger.warn("FileException while accessing Crawls: "
					+ e.getMessage());
		}
		return new ArrayList<CrawlInfo>();
	}
}
