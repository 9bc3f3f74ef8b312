/*
 * Holds delay and cancellation figures for an airport in three windows: recent, today and
 * yesterday. The recent window adds a delay index and an average delay to the percentage and
 * quantity blocks that all three share. Each getter returns 0, 0f or "" when its window or block
 * is missing, so callers get plain values without null checks.
 */
package com.dalrevio.google.entity;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AirportBoardAirportStats {

	public AirportBoardAirportStatsRecent recent;
	public AirportBoardAirportStatsTodayYesterday today;
	public AirportBoardAirportStatsTodayYesterday yesterday;

	/**
	 * Recent window; the only block that has delayIndex and delayAvg.
	 */
	public class AirportBoardAirportStatsRecent {
		public AirportBoardAirportStatsPercentage percentage;
		public AirportBoardAirportStatusQuantity quantity;
		public float delayIndex;
		public int delayAvg;
	}

	/**
	 * Counts of delayed, canceled and on-time flights; no getter here reads onTime.
	 */
	public class AirportBoardAirportStatusQuantity {
		public int delayed;
		public int canceled;
		public int onTime;
	}

	public class AirportBoardAirportStatsPercentage {
		public float delayed;
		public float canceled;
		public String trend;
	}

	/**
	 * Shape shared by today and yesterday; it lacks the index and average found in the recent
	 * window.
	 */
	public class AirportBoardAirportStatsTodayYesterday {
		public AirportBoardAirportStatsPercentage percentage;
		public AirportBoardAirportStatusQuantity quantity;
	}

	/**
	 * Rounds delayIndex to one decimal, half up, through a BigDecimal of the float's exact binary
	 * value: 2.25f gives 2.3, but 1.15f is stored as 1.1499999761… and gives 1.1.
	 */
	public float getRecentDelayIndex() {
		return recent != null ? new BigDecimal(recent.delayIndex).setScale(1, RoundingMode.HALF_UP).floatValue() : 0f;
	}

	public int getRecentDelayAvg() {
		return recent != null ? recent.delayAvg : 0;
	}

	/**
	 * Each percentage and quantity getter needs both the window and its block present; a recent
	 * window with no percentage block yields 0f here even if quantity exists.
	 */
	public float getRecentDelayedPercent() {
		return recent != null && recent.percentage != null ? recent.percentage.delayed : 0f;
	}

	public int getRecentDelayedQuantity() {
		return recent != null && recent.quantity != null ? recent.quantity.delayed : 0;
	}

	public float getRecentCanceledPercent() {
		return recent != null && recent.percentage != null ? recent.percentage.canceled : 0f;
	}

	public int getRecentCanceledQuantity() {
		return recent != null && recent.quantity != null ? recent.quantity.canceled : 0;
	}

	/**
	 * Trend is a free string passed through as received, or "" when absent.
	 */
	public String getRecentTrend() {
		return recent != null && recent.percentage != null && recent.percentage.trend != null ? recent.percentage.trend : "";
	}

	public float getTodayDelayedPercent() {
		return today != null && today.percentage != null ? today.percentage.delayed : 0f;
	}

	public int getTodayDelayedQuantity() {
		return today != null && today.quantity != null ? today.quantity.delayed : 0;
	}

	public float getTodayCanceledPercent() {
		return today != null && today.percentage != null ? today.percentage.canceled : 0f;
	}

	public int getTodayCanceledQuantity() {
		return today != null && today.quantity != null ? today.quantity.canceled : 0;
	}

	public String getTodayTrend() {
		return today != null && today.percentage != null && today.percentage.trend != null ? today.percentage.trend : "";
	}

	public float getYesterdayDelayedPercent() {
		return yesterday != null && yesterday.percentage != null ? yesterday.percentage.delayed : 0f;
	}

	public int getYesterdayDelayedQuantity() {
		return yesterday != null && yesterday.quantity != null ? yesterday.quantity.delayed : 0;
	}

	public float getYesterdayCanceledPercent() {
		return yesterday != null && yesterday.percentage != null ? yesterday.percentage.canceled : 0f;
	}

	public int getYesterdayCanceledQuantity() {
		return yesterday != null && yesterday.quantity != null ? yesterday.quantity.canceled : 0;
	}

	public String getYesterdayTrend() {
		return yesterday != null && yesterday.percentage != null && yesterday.percentage.trend != null ? yesterday.percentage.trend : "";
	}

}
