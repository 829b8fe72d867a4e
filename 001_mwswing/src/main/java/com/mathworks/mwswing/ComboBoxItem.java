package com.mathworks.mwswing;

import java.util.Objects;

/**
 * A combo box entry pairing a displayed label with a value.
 * 
 * ComboBoxItem.select(comboBox, value) selects the first item whose value
 * equals the given value.
 */
public class ComboBoxItem
{
    private final Object fValue;
    private final String fLabel;

    public ComboBoxItem( String label, Object value )
    {
        fLabel = label;
        fValue = value;
    }

    public Object getValue() {
        return fValue;
    }
    
    /**
     * @return the fLabel
     */
    public String toString()
    {
        return fLabel;
    }
    
    /**
     * Selects the first ComboBoxItem whose value equals the given value. Other item types are
     * skipped. When nothing matches, the selection is left unchanged.
     */
    public static void select( MJComboBox comboBox,Object value)
    {
        for ( int i = 0; i < comboBox.getItemCount(); i++ )
        {
            if ( ( comboBox.getItemAt(i) instanceof ComboBoxItem) &&
                 Objects.equals( ( (ComboBoxItem) comboBox.getItemAt(i)).getValue(), value ))
            {
                comboBox.setSelectedIndex( i );
                break;
            }
        }
    }
}
