/*
 * An empty package-private class with no fields or methods.
 */
package com.mathworks.mwswing;

class MJPopupMenu$1 {
}
