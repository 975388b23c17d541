/*
 * Fetches two statistics from StatisticService on first access and caches them: one requested with
 * 0 and one with a 30-day span, each limited to num entries.
 */
package de.elronia.waves.is.frontend.web.support;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.StatisticService;
import org.miridor.is.api.data.Statistic;

public class StatisticBean {
	private StatisticService statisticService;
	private int num = 10;
	private int numLastDays = 30;
	private Statistic allTime;
	private Statistic lastDays;

	private static Logger logger = LoggerFactory.getLogger(StatisticBean.class);

	public Statistic getAllTime() {
		if (allTime == null) {
			allTime = statisticService.getStatistic(0L, num);
			logger.info("Requesting allTime Statistic.");
		}
		return allTime;
	}

	public Statistic getLastDays() {
		if (lastDays == null) {
			// 30 * 24 * 60 * 60 = 2592000, which is 30 days in seconds; fetched once, then reused.
			lastDays = statisticService.getStatistic(numLastDays * 24 * 60 * 60,
					num);
			logger.info("Requesting lastDays Statistic.");
		}
		return lastDays;
	}

	public int getNumLastDays() {
		return numLastDays;
	}

	public void setStatisticService(StatisticService statisticService) {
		this.statisticService = statisticService;
	}
}
