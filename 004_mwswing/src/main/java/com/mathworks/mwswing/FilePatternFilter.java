package com.mathworks.mwswing;

/**
 * A file filter given by a description and file name patterns such as "*.m".
 */
public interface FilePatternFilter {
    String getDescription();

    String[] getPatterns();
}
