/*
 * A map item holding text and a flag; it starts with empty text and the flag cleared.
 */
package app.map.overlay;

public class TextFlagItem extends MapItem {
	public String text;
	public boolean flagged;

	public TextFlagItem() {
		text = "";
		flagged = false;
	}
}
