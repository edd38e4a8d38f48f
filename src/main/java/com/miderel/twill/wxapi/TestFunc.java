/*
 * Static helper returning the sum of two ints, where overflow wraps as usual for Java int
 * arithmetic.
 */
package com.miderel.twill.wxapi;

public class TestFunc {
    public static int add(int a, int b){
        return a + b;
    }
}
