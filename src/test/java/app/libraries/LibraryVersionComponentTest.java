/*
 * Checks the LibraryInfoSource that LibraryVersionComponent.INSTANCE builds from a container. Its
 * description is worked out again on every call: the container's LibraryVersion entries come
 * first, then the LibraryRegistry's, each as name/version, separated by spaces.
 */
package app.libraries;

import static org.junit.Assert.assertEquals;

import app.components.ComponentContainer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class LibraryVersionComponentTest {

    @Test
    public void descriptionJoinsTheContainersVersionsAndThenTheRegistrys() {
        // A LinkedHashSet keeps insertion order, so the expected text "a/1.0 b/2" does not depend
        // on hashing.
        final Set<LibraryVersionBase> versions = new LinkedHashSet<>();
        versions.add(new LibraryVersion("a", "1.0"));
        versions.add(new LibraryVersion("b", "2"));
        ComponentContainer container = new ComponentContainer() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> Set<T> setOf(Class<T> type) {
                return (Set<T>) versions;
            }
        };
        // The static registry is cleared first, so createComponent is the call that fills
        // LibraryRegistry.instance, and the later add relies on that. It is cleared again at the
        // end so other tests start without it.
        LibraryRegistry.instance = null;
        LibraryInfoSource info =
                (LibraryInfoSource) LibraryVersionComponent.INSTANCE.createComponent(container);
        assertEquals("a/1.0 b/2", info.getDescription());

        // An entry added to the registry after the component exists still appears in the next
        // description, which shows that the text is not cached.
        LibraryRegistry.instance.libraryVersions.add(new LibraryVersion("c", "3"));
        assertEquals("a/1.0 b/2 c/3", info.getDescription());
        LibraryRegistry.instance = null;
    }
}
