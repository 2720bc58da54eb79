/*
 * Computes Fibonacci numbers recursively on the input's absolute value; fibonacci(-5) returns 5.
 */
package com.cybenex.api2;

public class Tool {

    private static final String TAG = "Tool";

    public static int fibonacci(int n) {
        n = Math.abs(n);
        if (n < 2) {
            return n;
        } else {
            return fibonacci(n - 1) + fibonacci(n - 2);
        }
    }
}
