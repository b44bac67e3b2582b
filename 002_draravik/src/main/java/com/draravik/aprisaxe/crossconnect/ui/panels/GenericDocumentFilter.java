package com.draravik.aprisaxe.crossconnect.ui.panels;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * A document filter specifically for matching the contents
 * of the dialog panel's text field with a certain pattern.
 */
public abstract class GenericDocumentFilter extends DocumentFilter
{
    /**
     * This filter ensures that the string entered matches
     * with the pattern defined in the subclass.
     * @param text the prospective new string
     * @param offset the offset of the change
     * @throws BadLocationException if the data is invalid
     */
    abstract void checkInput(String text, int offset) throws BadLocationException;

    /** {@inheritDoc} */
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
    {
      // A null insert is dropped without a check. Every other insert goes through replace with
      // length 0, so checkInput sees every edit.
      if (string == null) return;
      else replace(fb, offset, 0, string, attr);
    }

    /** {@inheritDoc} */
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
    {
      // A removal is a replacement with empty text, so the result is checked as well
      this.replace(fb, offset, length, "", null);
    }

    /** {@inheritDoc} */
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
    {
      Document doc = fb.getDocument();
      int currentLength = doc.getLength();
      String currentContent = doc.getText(0, currentLength);
      // These lines build the text as it would be after the edit. For example, "10.0.1" with
      // offset 3, length 1 and "2" gives "10." + "2" + ".1" = "10.2.1".
      String before = currentContent.substring(0, offset);
      String after = currentContent.substring(length + offset, currentLength);
      String newValue = before + ((text == null) ? "" : text) + after;

      // check a few things about the input
      checkInput(newValue, offset);

      // This line is reached only if checkInput did not throw. A thrown exception rejects the edit
      // and leaves the document untouched. fb writes past this filter, so there is no recursion.
      fb.replace(offset, length, text, attrs);
    }
}
