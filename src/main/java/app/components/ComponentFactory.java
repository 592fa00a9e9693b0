/*
 * Declares one factory method that turns a Component into an object.
 */
package app.components;

/** Builds a component from what the container holds. */
public interface ComponentFactory {

    Object createComponent(Component component);
}
