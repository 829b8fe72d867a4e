package com.mathworks.mwswing.api;

import com.mathworks.mwswing.FileExtensionFilter;

import java.util.Collection;
import java.util.List;

/**
 * Contributes file dialog filters and product file extensions. Implementors are found on the
 * class path.
 */
public interface FileExtensionFilterContributor {
    /**
     * Core products are listed before the others.
     */
    enum FileFilterPriority {
        CORE_PRODUCT, OTHER_PRODUCT
    }

    List<FileExtensionFilter> getDialogFilters();

    FileFilterPriority getPriority();

    /**
     * @return the extensions, without a dot, that the product filter accepts
     */
    Collection<String> getProductFilterExtensions();
}
