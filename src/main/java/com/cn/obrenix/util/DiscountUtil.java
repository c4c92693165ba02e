/*
 * Turns a discount period and the current time into a numeric status, and formats a millisecond
 * duration as hours, minutes and seconds.
 */
package com.cn.obrenix.util;

import com.tortalor.engine.util.DateUtil;

public class DiscountUtil {
	public static int getDiscountType(String beginDate, String endDate,
			boolean isAllSale) {
		// Stays 0 if none of the branches below matches.
		int statue = 0;
		long currentTime = DateUtil.getCurrentTimeMillis();
		long begin = DateUtil.DateToTimeMilis(
				"yyyy-MM-dd HH:mm:ss", beginDate);
		long end = DateUtil.DateToTimeMilis(
				"yyyy-MM-dd HH:mm:ss", endDate);
		// 未开始
		if (currentTime < begin) {
			statue = 1;
		}
		// 已开始
		else if (currentTime > begin && currentTime < end) {
			// Within the period the flag picks 3 when true and 2 when false.
			if (isAllSale) {
				statue = 3;
			} else {
				statue = 2;
			}
		}
		// 已结束
		else if (currentTime > end) {
			statue = 4;
		}
		return statue;
	}

	/**
	 * Example: 3725000 ms becomes 3725 s, giving 1 hour, 2 minutes and 5 seconds, returned as
	 * "01:02:05"; hours are not wrapped, so 100 hours prints "100".
	 */
	public static String getTime(long time) {
		time = time / 1000;
		long shi = time / 3600;
		long fen = (time / 60) % 60;
		long miao = time % 60;
		String shis = "";
		if (shi < 10) {
			shis += 0;
		}
		shis += shi;
		String fens = "";
		if (fen < 10) {
			fens += 0;
		}
		fens += fen;
		String miaos = "";
		if (miao < 10) {
			miaos += 0;
		}
		miaos += miao;
		return shis + ":" + fens + ":" + miaos;
	}
}
