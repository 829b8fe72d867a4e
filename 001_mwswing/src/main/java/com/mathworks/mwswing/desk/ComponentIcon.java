/*
 * Produces small preview images of Swing controls, one enum constant per control type. A constant
 * built with a resource name (the combo box and spinner constants on Macintosh only) loads that
 * image from the desk resources folder through IconEnumerationUtils on every getIcon call. Every
 * other constant builds a fresh component whose preferred size is held near the 40 by 20 pixel
 * limits. getIcon then paints that component offscreen once through createIcon and caches the
 * image in the constant. createIcon is public and accepts any component.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * Generic framework for retrieving icons (images of components - not a
 * list of pre-made icon images) by enumeration.
 *
 */
public enum ComponentIcon implements IconContainer {

    CHECK_BOX {
        JComponent createComponent() {
                JCheckBox checkBox = new JCheckBox();
                // The control is shown checked and non-opaque, so only the box and its mark land
                // in the ARGB image and the rest stays transparent.
                checkBox.setSelected(true);
                checkBox.setOpaque(false);

                return checkBox;

        }
    },

    /**
     * On Macintosh the name is non-null, so getIcon returns the named resource image and this
     * createComponent is never called there.
     */
    COMBO_BOX(PlatformInfo.isMacintosh() ? "maccombobox" : null) {
        JComponent createComponent() {
                JComboBox<Object> comboBox = new JComboBox<Object>();

                Dimension dim = comboBox.getPreferredSize();
                // Height is only capped while width is always forced to the limit, so a preferred
                // 120x24 box becomes 40x20 and a 30x18 box becomes 40x18.
                if (dim.height > HEIGHT_LIMIT) {
                    dim.height = HEIGHT_LIMIT;
                }
                dim.width = WIDTH_LIMIT;
                comboBox.setPreferredSize(dim);

                return comboBox;

        }
    },


    EDITABLE_COMBO_BOX(PlatformInfo.isMacintosh() ? "maceditcombobox" : null) {
        JComponent createComponent() {
                JComboBox<Object> comboBox = new JComboBox<Object>();
                comboBox.setEditable(true);

                Dimension dim = comboBox.getPreferredSize();
                if (dim.height > HEIGHT_LIMIT) {
                    dim.height = HEIGHT_LIMIT;
                }
                dim.width = WIDTH_LIMIT;
                comboBox.setPreferredSize(dim);

                return comboBox;
        }
    },

    RADIO_BUTTON {
        JComponent createComponent() {

                JRadioButton radioButton = new JRadioButton();
                radioButton.setSelected(true);
                radioButton.setOpaque(false);

                return radioButton;
        }
    },

    SLIDER {
        JComponent createComponent() {

                JSlider slider = new JSlider();
                Dimension dim = slider.getPreferredSize();

                // Unlike the combo boxes, width is only capped, never widened, and height keeps
                // its preferred value.
                if (dim.width > WIDTH_LIMIT) {
                    dim.width = WIDTH_LIMIT;
                }
                slider.setPreferredSize(dim);
                slider.setOpaque(false);

                return slider;
        }
    },

    SEPARATOR {
        JComponent createComponent() {

                // The fixed 12x16 size is also set as the preferred size, because createIcon sizes
                // the image from getPreferredSize.
                Dimension dim = new Dimension(12,16);
                JComponent size = new MJToolBar.VisibleSeparator(JSeparator.HORIZONTAL, dim);
                size.setPreferredSize(dim);
                return size;
        }
    },


    SPINNER(PlatformInfo.isMacintosh() ? "macspinner" : null) {
        JComponent createComponent() {

                JSpinner spinner = new JSpinner();

                Dimension dim = spinner.getPreferredSize();

                dim.width = WIDTH_LIMIT;
                spinner.setPreferredSize(dim);

                return spinner;
        }
    },

    EDITABLE_SPINNER(PlatformInfo.isMacintosh() ? "maceditspinner" : null) {
        JComponent createComponent() {

                JSpinner spinner = new JSpinner();
                // A one-column text field replaces the spinner's default editor before the
                // preferred size is read, so the measured height reflects that editor.
                JTextField field = new JTextField(1);
                spinner.setEditor(field);

                Dimension dim = spinner.getPreferredSize();

                dim.width = WIDTH_LIMIT;
                spinner.setPreferredSize(dim);

                return spinner;
        }
    },

    TEXT_FIELD {
        JComponent createComponent() {

                JTextField field = new JTextField(2);
                Dimension dim = field.getPreferredSize();
                // The preferred size is set only when the height is over the limit; otherwise the
                // field keeps its natural two-column size.
                if (dim.height > HEIGHT_LIMIT) {
                    dim.height = HEIGHT_LIMIT;
                    field.setPreferredSize(dim);
                }

                return field;
        }
    };

    /**
     * Pixel bounds applied to preferred sizes, which createIcon then uses as the image dimensions.
     */
    private final static int WIDTH_LIMIT  = 40;
    private final static int HEIGHT_LIMIT = 20;


    /**
     * Must return a new component with a non-zero preferred size, since that size becomes the
     * image size; getIcon calls it at most once per constant while nothing is cached.
     */
    abstract JComponent createComponent();


    /**
     * Lazily filled cache used only when fName is null; fName is set only by the named
     * constructor.
     */
    private ImageIcon fIcon;
    private String fName;

    ComponentIcon() { }

    ComponentIcon(String name) {
        fName = name;
    }

    /**
     * A name takes priority over the cache, so named constants load the resource on every call and
     * never fill fIcon.
     */
    public ImageIcon getIcon() {
        if (fName != null) {
            return IconEnumerationUtils.getIcon("/com/mathworks/mwswing/desk/resources/", fName);
        }

        if (fIcon == null) {
            fIcon = createIcon(createComponent());
        }

        return fIcon;
    }

    /**
     * The image takes the component's preferred size, so a zero width or height makes the
     * BufferedImage constructor throw IllegalArgumentException.
     */
    public static ImageIcon createIcon(JComponent comp) {
        Dimension dim = comp.getPreferredSize();
        BufferedImage image = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)image.getGraphics();
        g.setColor(comp.getForeground());
        g.setFont(comp.getFont());

        // Giving the component bounds and laying it out before painting places child parts such as
        // arrow buttons and editors; without this they keep zero size and do not appear in the
        // image.
        comp.setSize(dim);
        comp.validate();
        comp.doLayout();

        comp.paint(g);
        g.dispose();

        return new ImageIcon(image);

    }


}
