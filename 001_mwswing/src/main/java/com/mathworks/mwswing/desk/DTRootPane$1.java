/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mwswing.desk;

class DTRootPane$1 {}
