/*
 * Holds a name and number pair that NotifyListAdapter shows per row.
 */
package app.adapter;

public class NotifyItem {

    public String name = "";
    public String number = "";

    public NotifyItem(String aName, String aNumber){

        name = aName;
        number = aNumber;
    }

}
