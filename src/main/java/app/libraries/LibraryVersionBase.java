/*
 * Abstract pair of getters for a library's name and version text.
 */
package app.libraries;

/** A library's name and version; LibraryVersion is the value class. */
public abstract class LibraryVersionBase {

    public abstract String getLibraryName();

    public abstract String getVersion();
}
