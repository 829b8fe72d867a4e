package com.mathworks.mwswing.text;

import com.mathworks.util.IntBuffer;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

/**
 * <p> This class is a {@link DefaultStyledDocument} that keeps track
 *     of line start positions.  Insertions and removals post undoable
 *     edits so that the line starts are kept up to date when those
 *     actions are undone or redone.  Lines are separated by LFs.</p>
 */
public class LinedStyledDocument extends DefaultStyledDocument {
   private static final int DEFAULT_LINE_CAPACITY = 16;
   private static final int DEFAULT_LINE_INCREMENT = 256;

   /** The array of character positions, indexed by line number, that
    *  correspond to the start of each line. */
   protected IntBuffer fLineStarts;
   /** The last line we computed for, in order to minimize 
    *  searches as the same line is computed later. */
   protected int fLineCache;

   /**
    *  Constructs an empty <code>LinedStyledDocument</code>
    *  with the {@link StyleContext StyleContext.getDefaultStyleContext}
    *  style storage.
    */
   public LinedStyledDocument() {
      super();
      initLineStarts();
   }

   /**
    * Constructor for <code>LinedStyledDocument</code>.  This creates
    *  a document with the specified styles in it.
    */
   public LinedStyledDocument(StyleContext styles) {
      super(styles);
      initLineStarts();
   }

   /**
    * Constructs a <code>LinedStyledDocument</code> with
    * the given <code>content</code> storage and <code>styles</code>.
    */
   public LinedStyledDocument(AbstractDocument.Content content, StyleContext styles) {
      super(content, styles);
      initLineStarts();
   }

   /**
    * Every constructor calls this. The single entry 0 means there is always at least one line,
    * which lineFromOffset and getLineEnd rely on.
    */
   private void initLineStarts() {
      fLineStarts = new IntBuffer(DEFAULT_LINE_CAPACITY, DEFAULT_LINE_INCREMENT);
      fLineStarts.setGrowthMode(4);
      fLineStarts.append(0); // The first line begins at offset zero. 
   }

   /**
    * Get the number of lines of text in this document.  There is always
    *     at least one line, and every line feed adds a line.
    * @return the current number of lines of text in this document
    */
   public int getLineCount() {
      return fLineStarts.length();
   }

   /**
    * Get a document position corresponding to the start of a given
    *     document line.
    * @param lineNum the 0-based number
    * @return the start position of the line with <code>lineNum</code>,
    *     or the document length if <code>lineNum</code> is beyond the
    *     last line.
    */
   public int getLineStart(int lineNum) {
      if (lineNum < fLineStarts.length()) {
         return fLineStarts.getAt(lineNum);
      } else {
         return getLength();
      }
   }

   /**
    * Get a document position corresponding to the end of a given
    *     document line.
    * @param lineNum the 0-based number
    * @return the end position (1 more than the offset of the last
    *     character, or the offset of the LF) of the line with
    *     <code>lineNum</code>, or the document length if
     *    <code>lineNum</code> is the last line or beyond it.
    */
   public int getLineEnd(int lineNum) {
      // Example: with starts [0, 7], line 0 ends at 6, the offset of its LF. Line 1 is the last
      // line and ends at getLength().
      lineNum++;
      if (lineNum < fLineStarts.length()) {
         return fLineStarts.getAt(lineNum) - 1;
      } else {
         return getLength();
      }
   }

   /**
    * Get the length of a given line, not including the terminating LF.
    * @param lineNum the 0-based number
    * @return the number of characters precedingthe LF in the line with
    *     <code>lineNum</code>, the document length minus the line
    *     start for the last line, or 0 if <code>lineNum</code> is beyond
    *     the last line.
    */
   public int getLineLength(int lineNum) {
      // Beyond the last line, both ends equal getLength(), which gives 0.
      return getLineEnd(lineNum) - getLineStart(lineNum);
   }

   /**
    * Return the content of a single line.
    * @param lineNum the 0-based number
    * @return the String, not including the terminating LF, for the line
    *    with <code>lineNum</code>, or an empty String if
     *   <code>lineNum</code> is beyond the last line.
    */
   public String getLineText(int lineNum) throws BadLocationException {
      return getText(getLineStart(lineNum), getLineLength(lineNum));
   }

   /**
    * Get the line number for a given offset.  If the offset is past
    *    the last line, return the index of the last line.  O(log N)
    *    operation when the cached line does not match.
    * @param offset the 0-based document offset
    * @return the line offset containing the given offset, or the
    *    last possible line if it exceeds the document length.
    */
   public int lineFromOffset(int offset) {
      int count;
      int lineNum;

      // The cache hits when the offset lies in the remembered line's range. The last line has no
      // upper bound, so offsets past the end map to it.
      count = getLineCount();
      // Try the cache before the binary search...
      if ((fLineCache < count) &&
            (offset >= getLineStart(fLineCache)) &&
            ((fLineCache == count - 1) ||
             (offset < getLineStart(fLineCache + 1)))) {
         return fLineCache;
      }

      // Binary search the line offsets.
      lineNum = -1;
      int low = 0;
      int high = count;
      // Invariant: the answer lies in [low, high), and line starts ascend. Example: with starts
      // [0, 7, 13] and offset 9, the first probe is line 1; 9 >= 7 and 9 < 13, so the result is 1.
      // A negative offset ends at line 0.
      while (low < high) {
         lineNum = (low + high) / 2;
         if (offset < getLineStart(lineNum)) {
            // Too high - try lower...
            high = lineNum;
         } else if (lineNum == count - 1) {
            // Last line
            break;
         } else if (offset < getLineStart(lineNum + 1)) {
            // Found it.
            break;
         } else {
            // Too low - try higher...
            low = lineNum + 1;
         }
      }

      // Remember the result.
      fLineCache = lineNum;
      return lineNum;
   }

   /**
    * Inserts a string of content.
    *
    * @exception BadLocationException the given insert position is not a valid
    *   position within the document
    */
   public void insertString(int offs, String str, AttributeSet a) throws
         BadLocationException {
      // str must not be null.
      int len = str.length();
      // An empty insert changes nothing and posts no edit.
      if (len == 0) {
         return;
      }
      int numLines = countLines(str);
      // Taken from the line table before the content changes.
      int lineStartIndex = lineFromOffset(offs);

      // Set up for undo.
      UndoableInsertion undo = new UndoableInsertion(lineStartIndex, len, numLines);

      // Shift the following lines by the inserted length.
      bump(lineStartIndex + 1, len);

      // For the case where the insertion included embedded line feeds,
      // put them in their places.  O(k) where k is the number of 
      // inserted lines.
      if (numLines > 0) {
         // Example: with starts [0, 10], inserting "a\nb" at 5 first bumps to [0, 13]. A slot then
         // opens at index 1, and the LF at i = 1 fills it with 5 + 1 + 1 = 7, giving [0, 7, 13].
         // The bump runs before the slot opens, so the new starts, already final, are not shifted.
         lineStartIndex++;
         fLineStarts.insertSpace(lineStartIndex, numLines);
         for (int i = 0; i < len; i++) {
            if (str.charAt(i) == '\n') {
               // A line starts one past its LF.
               fLineStarts.setAt(lineStartIndex++, offs + i + 1);
            }
         }
      }

      // Do the actual content insertion.
      super.insertString(offs, str, a);
      
      // Tell anyone listening.
      fireUndoableEditUpdate(new UndoableEditEvent(this, undo));
   }

   /**
    * Removes a portion of the content.
    *
    * @exception BadLocationException the given remove position is not a valid
    *   position within the document
    */
   public void remove(int offs, int len) throws BadLocationException {
      // Prepare for the undo.
      int lineStartIndex = lineFromOffset(offs);
      // Count lines to be removed, and hold them so they can be undone.
      int after = lineStartIndex + 1;
      int max = getLineCount();
      int last = offs + len;
      int[] lineOffsets = null;
      // A line whose start is <= offs + len has its LF (at start - 1) inside the removed range, so
      // it goes. Example: with starts [0, 7, 13], remove(5, 3) gives last = 8, drops 7, and bumps
      // 13 to 10, giving [0, 10].
      while (after < max && fLineStarts.getAt(after) <= last) {
         after++;
      }
      if (after > lineStartIndex + 1) {
         int gap = (after - lineStartIndex) - 1;
         lineOffsets = new int[gap];
         // Saved in pre-removal offsets, so undo can reinsert them after bumping the rest back.
         fLineStarts.copyInto(lineStartIndex + 1, after, lineOffsets, 0);
         fLineStarts.delete(lineStartIndex + 1, after);
      }

      // Renumber all lines below the removal area.
      bump(lineStartIndex + 1, -len);

      // Remove the content, then tell the undo manager.
      super.remove(offs, len);
      // When the removal stays within one line, lineOffsets is null and the edit restores no
      // lines.
      fireUndoableEditUpdate(new UndoableEditEvent(this,
                                                   new UndoableRemoval(lineStartIndex, len, lineOffsets)));
   }

   /**
    * Counts LFs only; a CR is an ordinary character.
    */
   private int countLines(String str) {
      int lines = 0;
      for (int i = 0, len = str.length(); i < len; i++) {
         if (str.charAt(i) == '\n') {
            lines++;
         }
      }
      return lines;
   }
   
   /**
    * Shifts every start from startIndex to the end, in O(following lines). Callers pass the edited
    * line + 1 because the line holding the edit keeps its start.
    */
   private void bump(int startIndex, int amount) {
      for (int i = startIndex, limit = getLineCount(); i < limit; i++) {
         fLineStarts.setAt(i, fLineStarts.getAt(i) + amount);
      }
   }

   /** The undo/redo implementation common for both line creation (insert)
    *  and deletion (removal).  The line offsets of inserted or removed lines
    *  are held so that every other line can be bumped appropriately.
    *  After a removal, however, this forces a redo to remember the line
    *  offsets again. */
   private class UndoableLineEdit extends AbstractUndoableEdit {
      /** The index to the first inserted or removed line, i.e., the one
       *  containing the inserted or insertable characters, if it is
       *  an insertion.  */
      int fLine;
      /** The number of characters added or removed. */
      int fCharCount;
      /** The number of lines added or removed. */
      int fLineCount;
      /** The array of line offsets if lines were removed. */
      int[] fStarts;

      /**
       * Discard the line offsets.
       */
      public void die() {
         fStarts = null;
      }

      /**
       * Return a presentation name.
       * @return the presentation name for the action that querried it.
       */
      public String getPresentationName() {
         return "line renumbering";
      }

      /**
       * Perform removal of lines and bumping of other lines
       * by the character length of the removed lines.
       */
      protected void doRemove() {
         // Remove the lines (if any were added) after the base line.
         if (fLineCount > 0) {
            // An insertion arrives with no saved starts. They are read here, still holding the
            // inserted values, so a later doInsert can put them back.
            if (fStarts == null) {
               // Remember the line offsets for this next redo.
               fStarts = new int[fLineCount];
               for (int i = 0; i < fLineCount; i++) {
                  fStarts[i] = fLineStarts.getAt(fLine + i + 1);
               }
            }

            // Delete first so the bump below touches only the lines that remain.
            fLineStarts.delete(fLine + 1, fLine + fLineCount + 1);
         }

         // Bump the following lines based on how many characters were
         // removed.
         bump(fLine + 1, -fCharCount);
      }

      /**
       * Perform insertion of lines and bumping of other lines
       * by the character length of the inserted lines.
       */
      protected void doInsert() {
         // Bump first, then insert: the saved starts are already final offsets and must not be
         // shifted.
         bump(fLine + 1, fCharCount);
         if (fLineCount > 0) {
            fLineStarts.insert(fLine + 1, fStarts);
         }
      }
   }

   /** The implementation for an insertion. */
   private class UndoableInsertion extends UndoableLineEdit {
      /**
       * Constructor for <code>LinedStyledDocument.UndoableInsertion</code>.
       * It needs the start, length and number of lines inserted, to undo and
       * redo.
       */
      public UndoableInsertion(int startIndex, int len, int numLines) {
         super();
         fLine = startIndex;
         fCharCount = len;
         fLineCount = numLines;
      }

      /**
       * Undo the insertion
       * @exception CannotUndoException if undo was prohibited or not possible
       */
      public void undo() throws CannotUndoException {
         // super.undo() throws CannotUndoException when undo isn't allowed, leaving the line table
         // untouched.
         super.undo();
         doRemove();
      }

      /**
       * Redo the base class, re-assert the insertion.
       * @exception CannotUndoException if redo was prohibited or not possible
       */
      public void redo() throws CannotUndoException {
         // super.redo() throws first if redo isn't allowed, so the table changes only on success.
         super.redo();
         doInsert();
      }
   }

   /** The implementation for a removal. */
   private class UndoableRemoval extends UndoableLineEdit {
      /**
       * Constructor for <code>LinedStyledDocument.UndoableRemoval</code>.
       * The line, char length, and line offset array are needed for
       * undo/redo.
       */
      public UndoableRemoval(int startIndex, int len, int[] lineOffsets) {
         super();
         fLine = startIndex;
         fCharCount = len;
         // A removal within one line has zero lines to restore.
         fLineCount = (lineOffsets == null) ? 0 : lineOffsets.length;
         fStarts = lineOffsets;
      }

      /**
       * Undo the removal.
       * @exception CannotUndoException if undo was prohibited or not possible
       */
      public void undo() throws CannotUndoException {
         // The check in super.undo() runs before the line table is restored.
         super.undo();
         doInsert();
      }

      /**
       * Reassert the removal.
       * @exception CannotUndoException if redo was prohibited or not possible
       */
      public void redo() throws CannotUndoException {
         super.redo();
         doRemove();
      }
   }
}
