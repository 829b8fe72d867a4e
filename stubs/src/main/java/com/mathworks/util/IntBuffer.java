// Stand-in for the maker's utility library: a growable array of ints.
package com.mathworks.util;

import java.util.Arrays;

/**
 * A growable array of ints with insertion and deletion in the middle.
 * <p>
 * When full, the buffer grows by at least the increment. A growth mode n greater than 0 makes it
 * grow by at least 1/n of its capacity as well, so large buffers do not grow in small steps.
 */
public class IntBuffer {
    private int[] fData;
    private int fLength = 0;
    private final int fIncrement;
    private int fGrowthMode = 0;

    public IntBuffer(int initialCapacity, int increment) {
        fData = new int[initialCapacity];
        fIncrement = Math.max(1, increment);
    }

    public void setGrowthMode(int mode) {
        fGrowthMode = mode;
    }

    public int length() {
        return fLength;
    }

    public int getAt(int index) {
        checkIndex(index);
        return fData[index];
    }

    public void setAt(int index, int value) {
        checkIndex(index);
        fData[index] = value;
    }

    public void append(int value) {
        ensureCapacity(fLength + 1);
        fData[fLength++] = value;
    }

    /** Opens count zero-filled slots at index, moving later values up. */
    public void insertSpace(int index, int count) {
        if (index < 0 || index > fLength || count < 0) {
            throw new IndexOutOfBoundsException("index " + index + ", count " + count + ", length " + fLength);
        }
        ensureCapacity(fLength + count);
        System.arraycopy(fData, index, fData, index + count, fLength - index);
        Arrays.fill(fData, index, index + count, 0);
        fLength += count;
    }

    /** Inserts all the values at index, moving later values up. */
    public void insert(int index, int[] values) {
        insertSpace(index, values.length);
        System.arraycopy(values, 0, fData, index, values.length);
    }

    /** Removes the values from begin (inclusive) to end (exclusive). */
    public void delete(int begin, int end) {
        if (begin < 0 || end > fLength || begin > end) {
            throw new IndexOutOfBoundsException("begin " + begin + ", end " + end + ", length " + fLength);
        }
        System.arraycopy(fData, end, fData, begin, fLength - end);
        fLength -= end - begin;
    }

    /** Copies the values from srcBegin (inclusive) to srcEnd (exclusive) into dst at dstBegin. */
    public void copyInto(int srcBegin, int srcEnd, int[] dst, int dstBegin) {
        if (srcBegin < 0 || srcEnd > fLength || srcBegin > srcEnd) {
            throw new IndexOutOfBoundsException("begin " + srcBegin + ", end " + srcEnd + ", length " + fLength);
        }
        System.arraycopy(fData, srcBegin, dst, dstBegin, srcEnd - srcBegin);
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= fLength) {
            throw new IndexOutOfBoundsException("index " + index + ", length " + fLength);
        }
    }

    private void ensureCapacity(int needed) {
        if (needed > fData.length) {
            int step = Math.max(fIncrement, fGrowthMode > 0 ? fData.length / fGrowthMode : 0);
            fData = Arrays.copyOf(fData, Math.max(needed, fData.length + step));
        }
    }
}
