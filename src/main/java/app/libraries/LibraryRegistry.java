/*
 * Holds one process-wide registry through a volatile static field, together with a mutable set of
 * library versions.
 */
package app.libraries;

import java.util.HashSet;
import java.util.Set;

/** The shared set of library versions registered at run time; callers lock the set. */
public class LibraryRegistry {

    public static volatile LibraryRegistry instance;

    public final Set<LibraryVersionBase> libraryVersions = new HashSet<>();

    public LibraryRegistry() {
    }
}
