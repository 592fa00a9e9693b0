/*
 * Holds an immutable pair of library name and version, and rejects null for either at
 * construction. Equality accepts any LibraryVersionBase with a matching name and version, and the
 * hash mixes both fields.
 */
package app.libraries;

import javax.annotation.Nonnull;

public final class LibraryVersion extends LibraryVersionBase {
    public final String libraryName;
    public final String version;

    /**
     * Each argument is checked before its field is set, so a null name fails before the version is
     * looked at.
     */
    public LibraryVersion(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    @Nonnull
    public String getLibraryName() {
        return libraryName;
    }

    @Override
    @Nonnull
    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The comparison goes through the base type's getters, so another LibraryVersionBase
        // implementation with the same name and version counts as equal.
        if (o instanceof LibraryVersionBase) {
            LibraryVersionBase other = (LibraryVersionBase) o;
            return libraryName.equals(other.getLibraryName()) && version.equals(other.getVersion());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies the name hash by 1000003 and XORs in the version hash, so two LibraryVersion
        // objects with the same name and version get the same hash.
        return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }
}
