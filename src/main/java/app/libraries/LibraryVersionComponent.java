/*
 * Builds a LibraryVersionInfo from a component container. It gathers the container's set of
 * LibraryVersionBase entries and pairs them with one LibraryRegistry that is created on the first
 * call and reused afterwards.
 */
package app.libraries;

import app.components.Component;
import app.components.ComponentContainer;
import app.components.ComponentFactory;

import java.util.Set;

public final class LibraryVersionComponent implements ComponentFactory {

    public static final LibraryVersionComponent INSTANCE = new LibraryVersionComponent();

    @Override
    public Object createComponent(Component component) {
        // The component is cast to a container, so a component of another type throws
        // ClassCastException here.
        ComponentContainer container = (ComponentContainer) component;
        Set<LibraryVersionBase> libraryVersions = container.setOf(LibraryVersionBase.class);

        // lazily creates the shared registry
        LibraryRegistry libraryRegistry = LibraryRegistry.instance;
        // The field is read again under the class lock, so a thread that loses the race uses the
        // registry already stored instead of storing a second one.
        if (libraryRegistry == null) {
            synchronized (LibraryRegistry.class) {
                libraryRegistry = LibraryRegistry.instance;
                if (libraryRegistry == null) {
                    libraryRegistry = new LibraryRegistry();
                    LibraryRegistry.instance = libraryRegistry;
                }
            }
        }

        return new LibraryVersionInfo(
                libraryVersions,
                libraryRegistry);
    }
}
