/*
 * Holds a public list of CallInfo items that stays null until a caller assigns it.
 */
package app.session;

import app.adapter.CallInfo;

import java.util.ArrayList;

public class GroupList
{
    public ArrayList<CallInfo> items = null;
    public GroupList()
    {
        this.items = null;
    }
}
