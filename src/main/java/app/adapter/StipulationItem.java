/*
 * Pairs a title with detail text; StipulationAdapter shows only the title.
 */
package app.adapter;

public class StipulationItem {

    public String title = "";
    public String detail = "";


    public StipulationItem(String aTitle, String aDetail){

        title = aTitle;
        detail = aDetail;
    }

}
