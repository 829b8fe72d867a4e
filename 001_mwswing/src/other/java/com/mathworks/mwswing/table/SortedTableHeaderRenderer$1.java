/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mwswing.table;

class SortedTableHeaderRenderer$1 {
}
