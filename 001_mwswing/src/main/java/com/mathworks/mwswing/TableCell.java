package com.mathworks.mwswing;

/**
 * A table cell by view row and column. Two cells are equal when row and column are.
 */
public final class TableCell
{

    private final int fRow;
    private final int fColumn;

    public TableCell(int row, int column)
    {
        fRow = row;
        fColumn = column;
    }

    public int getRow()
    {
        return fRow;
    }

    public int getColumn()
    {
        return fColumn;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TableCell && ((TableCell) obj).fRow == fRow && ((TableCell) obj).fColumn == fColumn;
    }

    @Override
    public int hashCode()
    {
        return fRow * 31 + fColumn;
    }
}
