/*
 * Returns the larger or smaller of three ints by comparing the first two, then checking the third
 * against that result; ties keep the earlier value.
 */
package com.torvevan.modfuts.crop;

public class MathUtil {

    public static int max3(int first, int second, int third) {
        int max = second > first ? second : first;
        if (third > max) {
            return third;
        }
        return max;
    }

    public static int min3(int first, int second, int third) {
        int min = second < first ? second : first;
        if (third < min) {
            return third;
        }
        return min;
    }
}
