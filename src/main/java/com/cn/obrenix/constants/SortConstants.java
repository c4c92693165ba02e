/*
 * Holds the key for the sort type and its three values: fast food, easy and fruits.
 */
package com.cn.obrenix.constants;

public class SortConstants {
	/**sortType分为三种，快餐为0。简易为1。水果为2*/
	public static final String SORT_TYPE = "sortType";
	public static final int SORT_TYPE_FAST_FOOD = 0;
	public static final int SORT_TYPE_EASY = 1;
	public static final int SORT_TYPE_FRUITS = 2;
}
