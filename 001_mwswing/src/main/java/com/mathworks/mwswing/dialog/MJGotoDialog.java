/*
 * Asks the user for a line number in a dialog over a parent frame and keeps the answer for the
 * caller to read with getLineNumber. The constructor builds a label, a text field and OK and
 * Cancel buttons, positions the dialog against the frame and ends by showing it. actionPerformed
 * handles Enter in the field and both buttons: OK and Enter parse the text, and Cancel stores
 * NO_LINE. The dialog hides only once a value is stored. An inner document drops any insertion
 * that contains a non-digit character, so the field only ever holds digits.
 */
package com.mathworks.mwswing.dialog;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MJGotoDialog extends MJDialog implements ActionListener
{
	/**
	 * Value stored when Cancel is pressed.
	 */
	public static final int NO_LINE = -1;
	
	private JTextField fText;
	/**
	 * Holds the line passed to the constructor until actionPerformed overwrites it with a parsed
	 * entry or NO_LINE.
	 */
	private int fLineNumber = 1;
	private Frame fFrame;
	private int fWidth;
	
	public MJGotoDialog(Frame parent)
	{
		this(parent, 1, null);
	}
	
	public MJGotoDialog(Frame parent, int line)
	{
		this(parent, line, null);
	}
	
	public MJGotoDialog(Frame parent, int line, Component comp)
	{
		super(parent, MJUtilities.intlString("labelGoto"), true);
		
		fFrame = parent;
		fLineNumber = line;
		
		JPanel panel = new MJPanel();
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder(7, 3, 3, 3));
		panel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 5, 3, 5);
		
		MJLabel l = new MJLabel(MJUtilities.intlString("labelLineNumber"));
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		
		panel.add(l, gbc);
		
		// Seeded with the starting line and fully selected, so typing replaces it.
		fText = new MJTextField(
			new PositiveNumberDocument(), String.valueOf(fLineNumber), 10);
		fText.selectAll();
		fText.addActionListener(this);
		
		fText.getAccessibleContext().setAccessibleName(MJUtilities.intlString("goto.text.acc"));
		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;		

		panel.add(fText, gbc);
		
		JButton button = new MJButton(MJUtilities.intlString("labelOK"));
		button.addActionListener(this);
		
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 0;
		
		panel.add(button, gbc);
		
		JButton cancelButton = new MJButton(MJUtilities.intlString("labelCancel"));
		cancelButton.addActionListener(this);
		
		gbc.gridx = 2;
		gbc.gridy = 1;
		
		panel.add(cancelButton, gbc);
		
		setFocusTarget(fText);
		catchPrematureKeyEvents(comp);
		getRootPane().setDefaultButton(button);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		
		pack();
		
		// Centres the dialog horizontally and puts its middle a third of the way down the frame.
		// With a 500x500 frame at (500,500) and a 200x80 dialog, x is 500+250-100=650 and y is
		// 500+166-40=626.
		Rectangle r = fFrame.getBounds();
		
		r.x = r.x + (r.width / 2 - getSize().width / 2);
		r.y = r.y + (r.height / 3 - getSize().height / 2);
		
		setLocation(r.x, r.y);
		
		setResizable(false);

		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Enter in the field has the text field as its source. The buttons are told apart by their
		// action command, matched against the same localized labels they were created with.
		if (e.getSource() instanceof JTextField)
		{
			String n = fText.getText();
			
			try
			{
				// Since only digits can be entered, parsing fails only on empty text or a number
				// above Integer.MAX_VALUE, such as 99999999999. The warning then leaves the dialog
				// open.
				fLineNumber = Integer.parseInt(n);
				setVisible(false);
			}
			catch (NumberFormatException ex)
			{
				MJOptionPane.showMessageDialog(
					fFrame,
					MJUtilities.intlString("labelError1"),
					MJUtilities.intlString("labelEditor"),
					MJOptionPane.WARNING_MESSAGE);
			}
		}
		else
		{
			String command = e.getActionCommand();
			
			if (command.equals(MJUtilities.intlString("labelOK")))
			{
				String n = fText.getText();
				
				try
				{
					fLineNumber = Integer.parseInt(n);
					setVisible(false);
				}
				catch (NumberFormatException ex)
				{
					MJOptionPane.showMessageDialog(
						fFrame,
						MJUtilities.intlString("labelError1"),
						MJUtilities.intlString("labelEditor"),
						MJOptionPane.WARNING_MESSAGE);
				}
			}
			else if (command.equals(MJUtilities.intlString("labelCancel")))
			{
				fLineNumber = NO_LINE;
				setVisible(false);
			}
		}
	}
	
	public int getLineNumber()
	{
		return(fLineNumber);
	}
	
	class PositiveNumberDocument extends PlainDocument
	{
		public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException
		{
			// One bad character discards the whole insertion, so pasting "12a" inserts nothing.
			for (int i = 0; i < str.length(); i++)
			{
				if (!Character.isDigit(str.charAt(i)))
				{
					return;
				}
			}
			
			super.insertString(offs, str, a);
		}
	}
	
	/**
	 * Shows the dialog over a 500x500 frame.
	 */
	public static void main(String[] args)
	{
		Frame f = new Frame("MATLAB Editor");
		f.setVisible(true);
		f.setBounds(500, 500, 500, 500);
		new MJGotoDialog(f);
	}
}
