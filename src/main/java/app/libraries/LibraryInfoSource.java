/*
 * Declares one method that returns a text description of libraries.
 */
package app.libraries;

/** Describes the libraries in use. */
public interface LibraryInfoSource {

    String getDescription();
}
