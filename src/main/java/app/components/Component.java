package app.components;

/** What a ComponentFactory is handed to build its component from. */
public interface Component {
}
