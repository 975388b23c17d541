package org.miridor.is.api.data;

/** Usage figures of the search (filled by the statistic service). */
public class Statistic {
}
