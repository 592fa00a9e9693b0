package app.map.overlay;

import java.util.ArrayList;

public class TextFlagItem extends MapItem {
	public String text;
	public boolean flagged;

	/**
	 * Defaults are empty text and not flagged.
	 */
	public TextFlagItem() {
		new ArrayList<>();
		text = "";
		flagged = false;
	}
}
