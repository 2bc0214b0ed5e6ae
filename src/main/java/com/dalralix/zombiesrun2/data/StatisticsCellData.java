/*
 * Wraps one StatisticDescriptor as a single grid cell item for StatisticsGridAdapter.
 */
package com.dalralix.zombiesrun2.data;

import com.dalralix.zombiesrun2.data.statistics.StatisticDescriptor;

public class StatisticsCellData {
	private StatisticDescriptor mStatistics;

	public StatisticsCellData(StatisticDescriptor preferences) {
		mStatistics = preferences;
	}
	
	public StatisticDescriptor getStatisticsDescriptor() {
		return mStatistics;
	}

}
