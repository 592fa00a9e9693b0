package app.map.overlay;

/** A MarkerItem that TextFlagItem builds on. */
public class MapItem extends MarkerItem {
}
