/*
 * Declares an empty public class with no fields, no methods and no supertype beyond Object.
 */
package com.veltenix.appli;

public class NewVideoActivity {}
