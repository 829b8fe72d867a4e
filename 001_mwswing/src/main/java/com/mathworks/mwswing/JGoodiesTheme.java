package com.mathworks.mwswing;

import com.jgoodies.looks.plastic.PlasticTheme;

/**
 * The Plastic theme installed with the Plastic 3D look and feel on X Windows. MJStartup loads it
 * by name. It keeps the default Plastic colours and fonts.
 */
public class JGoodiesTheme extends PlasticTheme {
    public String getName() {
        return "JGoodies";
    }
}
