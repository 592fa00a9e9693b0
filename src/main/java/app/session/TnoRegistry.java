/*
 * Keeps a shared list of NoticeItems in a lazily created singleton, with synchronized replace,
 * copy and first-title reads. A null list is treated as empty.
 */
package app.session;

import app.adapter.NoticeItem;

import java.util.ArrayList;

public class TnoRegistry
{
    public static TnoRegistry instance = null;
    public ArrayList<NoticeItem> items = null;
    public TnoRegistry()
    {
        this.items = null;
    }
    public static TnoRegistry getInstance()
    {
        synchronized(TnoRegistry.class)
        {
            if(true == (null == TnoRegistry.instance))
            {
                TnoRegistry.instance = new TnoRegistry();
            }
        }
        return TnoRegistry.instance;
    }
    /**
     * Stores the caller's list itself, so changes the caller makes afterward show through
     * copyItems and getFirstTitle.
     */
    public synchronized void setItems(ArrayList<NoticeItem> items)
    {
        this.items = items;
    }
    /**
     * Rebuilds each item from its four fields into a new list, so callers can iterate without
     * holding the registry's lock.
     */
    public synchronized ArrayList<NoticeItem> copyItems()
    {
        ArrayList<NoticeItem> ret;
        ret = new ArrayList<NoticeItem>();
        if(false == ( null == this.items))
        {
            for(int i = 0; i < this.items.size(); i++ )
            {
                ret.add(new NoticeItem(this.items.get(i).noticeId,this.items.get(i).date,this.items.get(i).title,this.items.get(i).url));
            }
        }
        return ret;
    }
    /**
     * Returns "" when the list is null or empty; otherwise returns the first item's title as
     * stored.
     */
    public synchronized String getFirstTitle()
    {
        if( false == ( null == this.items ) )
        {
            if( 0 < this.items.size() )
            {
                return this.items.get(0).title;
            }
        }
        return "";

    }
};
