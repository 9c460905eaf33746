package com.quavidor.classic;

/**
 * The class BR.
 */
public class BR {
 /**
 	* the all id
 	*/
	public static final int _all = 0;

 /**
 	* the presenter id
 	*/
	public static final int presenter = 1;
}
