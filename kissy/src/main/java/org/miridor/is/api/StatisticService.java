package org.miridor.is.api;

import org.miridor.is.api.data.Statistic;

/**
 * Statistics over the clicks and searches, for a time span and a top count.
 */
public interface StatisticService {

	/**
	 * @param seconds
	 *            the time span counted back from now, 0 for all time
	 * @param num
	 *            the number of top entries
	 */
	Statistic getStatistic(long seconds, int num);
}
