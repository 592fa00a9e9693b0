package app.map.overlay;

/** The map settings a MapView holds (see MapConfigStore.MapConfigImpl). */
public interface MapConfig {
}
