/*
 * Builds the filters offered in file dialogs. Fixed filters cover M, MAT, FIG, Simscape and
 * code-generation extensions. Product-specific filters come from the
 * FileExtensionFilterContributor implementations found by ClasspathOSGiManager.
 * sortFileExtensionFilters splits the contributors' filter lists into core and other groups and
 * sorts each group. It then puts a combined product filter first, built by
 * createMatlabProductFilter from the extensions of every contributor.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.api.FileExtensionFilterContributor;
import com.mathworks.util.osgi.ClasspathOSGiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileExtensionFilterUtils {
    private final static FileExtensionFilter M_FILE_FILTER 
            = new FileExtensionFilter(MJUtilities.intlString("filter.MFiles"), "m", true);
    private final static FileExtensionFilter MAT_FILE_FILTER 
            = new FileExtensionFilter(MJUtilities.intlString("filter.Mat"), "mat", true);
    private final static FileExtensionFilter FIG_FILE_FILTER 
            = new FileExtensionFilter(MJUtilities.intlString("filter.Fig"), "fig", true);
    private final static FileExtensionFilter SIMSCAPE_FILE_FILTER
            = new FileExtensionFilter(MJUtilities.intlString("filter.Simscape"), "ssc", true);
    /**
     * A single filter that matches any of the nine listed code-generation extensions.
     */
    private final static FileExtensionFilter RTW_FILTER
            = new FileExtensionFilter(MJUtilities.intlString("filter.RTW"), 
                                      Arrays.asList("rtw", "tlc", "tmf", "c", "cpp", "h", "mk", "vhd", "v"), true);

    /**
     * Only static members, so the class is never instantiated.
     */
    private FileExtensionFilterUtils() {}

    public static FileExtensionFilter getMatlabProductFilter() {
        // An empty priority set means no contributor is excluded, so the filter unions the product
        // extensions of every contributor.
        return createMatlabProductFilter(getFileExtensionContributors(), Collections.<FileExtensionFilterContributor.FileFilterPriority>emptySet());
    }
    
    public static FileExtensionFilter getCoreMatlabProductFilter() {
        // Restricts the union to contributors whose priority is CORE_PRODUCT.
        return createMatlabProductFilter(getFileExtensionContributors(), 
                                         Collections.singleton(FileExtensionFilterContributor.FileFilterPriority.CORE_PRODUCT));
    }

    private static Collection<FileExtensionFilterContributor> getFileExtensionContributors() {
        return ClasspathOSGiManager.getInstance().getImplementors(FileExtensionFilterContributor.class);
    }

    /**
     * Returns a collection of all the file dialog filters. The ones contributed by core products are listed first, and
     * then other product-contributed filters are listed below the core ones. The list starts with a MATLAB product
     * filter holding the extensions contributed by all products.
     * @return List of all file dialog filters
     */
    public static List<FileExtensionFilter> getFileExtensionFilters() {
        return sortFileExtensionFilters(getFileExtensionContributors());
    }

    public static List<FileExtensionFilter> sortFileExtensionFilters(Collection<FileExtensionFilterContributor> contributors) {
        List<List<FileExtensionFilter>> coreFileFilterLists = new ArrayList<List<FileExtensionFilter>>();
        List<List<FileExtensionFilter>> fileFilterLists = new ArrayList<List<FileExtensionFilter>>();

        for (FileExtensionFilterContributor contributor : contributors) {
            // Contributors with no dialog filters are skipped. This keeps every collected list
            // non-empty, which the comparator's get(0) relies on.
            if (!contributor.getDialogFilters().isEmpty()) {
                if (contributor.getPriority() == FileExtensionFilterContributor.FileFilterPriority.CORE_PRODUCT) {
                    coreFileFilterLists.add(contributor.getDialogFilters());
                } else {
                    fileFilterLists.add(contributor.getDialogFilters());
                }
            }
        }

        // Lists are ordered by the description of their first filter only. For example, a list
        // starting with "Simulink" sorts after one starting with "Code". Filters within a list
        // keep the contributor's order.
        Collections.sort(coreFileFilterLists, createFileExtensionFilterListComparator());
        Collections.sort(fileFilterLists, createFileExtensionFilterListComparator());

        List<FileExtensionFilter> sortedList = new ArrayList<FileExtensionFilter>();
        // The leading product filter is built from getFileExtensionContributors(), not from the
        // contributors argument, so it covers every contributor found on the classpath.
        sortedList.add(getMatlabProductFilter());
        for (List<FileExtensionFilter> filterList : coreFileFilterLists) {
            sortedList.addAll(filterList);
        }
        for (List<FileExtensionFilter> filterList : fileFilterLists) {
            sortedList.addAll(filterList);
        }
        return sortedList;
    }

    public static FileExtensionFilter getMatlabFileFilter() {
        return M_FILE_FILTER;
    }

    public static FileExtensionFilter getSimscapeFileFilter() {
        return SIMSCAPE_FILE_FILTER;
    }

    public static FileExtensionFilter getMatFileFilter() {
        return MAT_FILE_FILTER;
    }

    public static FileExtensionFilter getFigFileFilter() {
        return FIG_FILE_FILTER;
    }

    public static FileExtensionFilter getCodeGenFileFilter() {
        return RTW_FILTER;
    }
    
    private static Comparator<List<FileExtensionFilter>> createFileExtensionFilterListComparator() { 
        return new Comparator<List<FileExtensionFilter>> () { 
            @Override
            public int compare(List<FileExtensionFilter> o1, List<FileExtensionFilter> o2) {
                // String.compareTo is case-sensitive, so an uppercase description sorts before any
                // lowercase one, e.g. "Zeta" before "alpha".
                return o1.get(0).getDescription().compareTo(o2.get(0).getDescription());
            } 
        }; 
    } 
    
    public static FileExtensionFilter createMatlabProductFilter(Collection<FileExtensionFilterContributor> contributors,
                                                                 Set<FileExtensionFilterContributor.FileFilterPriority> priorities) {
        // The HashSet drops duplicate extensions, so the resulting list has each extension once,
        // in no guaranteed order.
        Set<String> extensions = new HashSet<String>();

        for (FileExtensionFilterContributor contributor : contributors) {
            // Example: contributor A is CORE_PRODUCT with {m, mlx} and contributor B has another
            // priority with {m, slx}. With priorities {CORE_PRODUCT} only A passes, giving {m,
            // mlx}. With an empty set both pass, giving {m, mlx, slx}.
            if (!priorities.isEmpty() && !priorities.contains(contributor.getPriority())) {
                continue;
            }
            extensions.addAll(contributor.getProductFilterExtensions());
        }

        List<String> extensionList = new ArrayList<String>(extensions);

        // The third argument is true only when the contributors were restricted by priority.
        return new FileExtensionFilter(MJUtilities.intlString("filter.MATLAB"), extensionList, !priorities.isEmpty());
    }
}
