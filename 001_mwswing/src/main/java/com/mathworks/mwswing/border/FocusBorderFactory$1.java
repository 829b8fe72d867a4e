/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mwswing.border;

class FocusBorderFactory$1 {}
