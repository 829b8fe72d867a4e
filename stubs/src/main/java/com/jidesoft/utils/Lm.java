// Stand-in for the licence check of JIDE's commercial jars, which is not in the open-source
// jide-oss. No commercial licence is held, so the check always refuses.
package com.jidesoft.utils;

/**
 * The JIDE licence check.
 */
public final class Lm {

    private Lm() { }

    /**
     * Verifies a JIDE licence. No licence can be verified here, so this always refuses by throwing:
     * the caller does not go on to install the JIDE extensions.
     *
     * @throws IllegalStateException always
     */
    public static void verifyLicense(String companyName, String projectName, String licenseKey) {
        throw new IllegalStateException("The JIDE licence for " + projectName + " could not be verified");
    }
}
