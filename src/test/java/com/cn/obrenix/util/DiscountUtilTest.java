/*
 * Checks DiscountUtil's sale state and countdown text against times built from the current clock.
 */
package com.cn.obrenix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DiscountUtilTest {

	/**
	 * Formats now plus offset in milliseconds as "yyyy-MM-dd HH:mm:ss", the form that
	 * getDiscountType takes for its start and end.
	 */
	private static String at(long offset) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
	}

	@Test
	public void statusFollowsTheClockAndTheQuota() {
		long hour = 3600 * 1000L;
		// The codes checked: 1 when the start is ahead, 2 while running, 3 while running with the
		// flag true, and 4 once the end has passed.
		assertEquals(1, DiscountUtil.getDiscountType(at(hour), at(2 * hour), false));
		assertEquals(2, DiscountUtil.getDiscountType(at(-hour), at(hour), false));
		assertEquals(3, DiscountUtil.getDiscountType(at(-hour), at(hour), true));
		assertEquals(4, DiscountUtil.getDiscountType(at(-2 * hour), at(-hour), false));
	}

	@Test
	public void countdownIsZeroPaddedAndHoursDoNotWrap() {
		// 3725000 ms is 1 h 2 min 5 s. Hours go past 99 unwrapped, and 999 ms truncates to zero
		// seconds.
		assertEquals("01:02:05", DiscountUtil.getTime(3725000));
		assertEquals("100:00:00", DiscountUtil.getTime(100 * 3600 * 1000L));
		assertEquals("00:00:00", DiscountUtil.getTime(999));
	}
}
