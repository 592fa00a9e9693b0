/*
 * Pairs a drawable resource id with a menu row name; id 0 means no image.
 */
package app.adapter;

public class MenuItem {
	public int imageResId = 0;
	public String name = "";
	public MenuItem(int imageResId, String name)
	{
		this.imageResId = imageResId;
		this.name = name;
	}
}
