/*
 * Keeps one shared list of AreaInfo entries behind a lazily created singleton and looks entries up
 * by area name or by area code and name. The list is a public field that stays null until a caller
 * assigns it, and every reader treats null as empty. All lookups and copies synchronize on the
 * registry, so they see a consistent list only if writers also lock on it.
 */
package app.session;

import app.adapter.AreaInfo;

import java.util.ArrayList;

public class GroupRegistry
{
    public static GroupRegistry instance = null;
    public ArrayList<AreaInfo> entries = null;
    public GroupRegistry()
    {
        this.entries = null;
    }
    public static GroupRegistry getInstance()
    {
        // The null check and the creation share the class lock, so concurrent first calls still
        // create only one registry.
        synchronized(GroupRegistry.class)
        {
            if(true == (null == GroupRegistry.instance))
            {
                GroupRegistry.instance = new GroupRegistry();
            }
        }
        return GroupRegistry.instance;
    }
    /**
     * Returns a new list holding a new AreaInfo built from each entry, so callers can walk it
     * without holding the registry's lock; a null list gives an empty result.
     */
    public synchronized ArrayList<AreaInfo> copyEntries()
    {
        ArrayList<AreaInfo> ret;
        ret = new ArrayList<AreaInfo>();
        if(false == (null == this.entries))
        {
            for(int i=0; i < this.entries.size(); i++)
            {
                ret.add(new AreaInfo(this.entries.get(i)));
            }
        }
        return ret;
    }
    /**
     * Matches by containment, not equality: an entry matches when its areaName appears anywhere
     * inside sz, and the first one in list order wins. For example, sz "North District Office"
     * matches an entry named "North District". An entry with an empty areaName matches any sz,
     * because indexOf of an empty string is 0.
     */
    public synchronized AreaInfo findByNameIn(String sz)
    {
        AreaInfo ret;
        ret = null;
        if(false == ((null == this.entries) || (null == sz)))
        {
            for(int i=0; i < this.entries.size(); i++)
            {
                if(true == (-1 != sz.indexOf(this.entries.get(i).areaName)))
                {
                    ret=this.entries.get(i);
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * Both arguments must be non-null, since equals is called on them directly; returns the first
     * entry whose code and name both match exactly, or null.
     */
    public synchronized AreaInfo findByPair(String areaCode,String areaName)
    {
        AreaInfo ret;
        ret = null;
        if(false == (null == this.entries))
        {
            for(int i=0; i < this.entries.size(); i++)
            {
                if(true == (true == areaCode.equals(this.entries.get(i).areaCode) && (true == areaName.equals(this.entries.get(i).areaName))))
                {
                    ret=this.entries.get(i);
                    break;
                }
            }
        }
        return ret;
    }
};
