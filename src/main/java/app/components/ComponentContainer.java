package app.components;

import java.util.Set;

/** A Component that holds every registered value of a type. */
public interface ComponentContainer extends Component {

    <T> Set<T> setOf(Class<T> type);
}
