/*
 * Plain holder of address text fields with no behaviour; every field starts null.
 */
package app.map.overlay;

/** One reverse-geocoding answer: the full address, its parts and the building at the point. */
public class AddressInfo {

	public String fullAddress;
	public String cityDo;
	public String guGun;
	public String roadName;
	public String buildingIndex;
	public String buildingName;
}
