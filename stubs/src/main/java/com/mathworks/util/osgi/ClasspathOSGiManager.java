// Stand-in for the maker's plug-in library: finds the implementors of a service on the class
// path with java.util.ServiceLoader (META-INF/services entries).
package com.mathworks.util.osgi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ServiceLoader;

/**
 * Finds the classes that implement a service interface.
 */
public final class ClasspathOSGiManager {
    private static final ClasspathOSGiManager sInstance = new ClasspathOSGiManager();

    private ClasspathOSGiManager() { }

    public static ClasspathOSGiManager getInstance() {
        return sInstance;
    }

    /** One new instance of each implementor registered for the type; empty when there is none. */
    public <T> Collection<T> getImplementors(Class<T> type) {
        Collection<T> implementors = new ArrayList<T>();
        for (T implementor : ServiceLoader.load(type)) {
            implementors.add(implementor);
        }
        return implementors;
    }
}
