package com.cybenex.api.internal;

public class Tool {


	private static final String TAG = "Tool";

	/**
	 * A negative input gives the result for its absolute value, e.g. -6 gives 8.
	 */
	public static int fibonacci(int number) {
	    if (number < 0)
	    	number = - number;
	    // Integer.MIN_VALUE stays negative after negation and is returned as is
	    if (number < 2) {
	        return number;
	    } else {
	        return fibonacci(number - 1) + fibonacci(number - 2);
	    }
	}



}
