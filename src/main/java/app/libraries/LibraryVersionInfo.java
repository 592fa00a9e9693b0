/*
 * Describes the libraries in use as a space-separated list of name/version tokens. The constructor
 * joins the set it is given once and keeps the string. getDescription appends the registry's
 * current entries, read under a lock on the registry's set, when that set is non-empty.
 */
package app.libraries;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class LibraryVersionInfo implements LibraryInfoSource {

    public final String libraries;
    public final LibraryRegistry registry;

    public LibraryVersionInfo(Set<LibraryVersionBase> libraryVersions, LibraryRegistry registry) {
        libraries = joinLibraries(libraryVersions);
        this.registry = registry;
    }

    /**
     * Joins in iteration order, e.g. {a/1, b/2} gives "a/1 b/2". A space is added only between
     * entries, so an empty set gives an empty string.
     */
    public static String joinLibraries(Set<LibraryVersionBase> libraryVersions) {
        StringBuilder stringBuilder = new StringBuilder();

        Iterator<LibraryVersionBase> iterator = libraryVersions.iterator();
        while (iterator.hasNext()) {
            LibraryVersionBase libraryVersion = iterator.next();
            stringBuilder.append(libraryVersion.getLibraryName())
                    .append('/')
                    .append(libraryVersion.getVersion());
            if (iterator.hasNext()) {
                stringBuilder.append(' ');
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public String getDescription() {
        LibraryRegistry registry = this.registry;
        Set<LibraryVersionBase> registered;
        synchronized (registry.libraryVersions) {
            registered = Collections.unmodifiableSet(registry.libraryVersions);
        }
        // With no registered entries, the string joined at construction is returned unchanged.
        if (registered.isEmpty()) {
            return libraries;
        } else {
            LibraryRegistry currentRegistry = this.registry;
            Set<LibraryVersionBase> current;
            // Copies the registry set under its lock, so the join iterates a snapshot rather than
            // the live set.
            synchronized (currentRegistry.libraryVersions) {
                current = new LinkedHashSet<LibraryVersionBase>(currentRegistry.libraryVersions);
            }
            // E.g. libraries "a/1" with registry {c/3} gives "a/1 c/3".
            return libraries + ' ' + joinLibraries(current);
        }
    }
}
