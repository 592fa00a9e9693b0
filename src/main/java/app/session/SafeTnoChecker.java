/*
 * Stores up to three saved numbers, each with a name, and uses them in two ways. matchesSafeTnos
 * compares a set of given numbers against the stored ones. A background request thread sends the
 * stored numbers to a gateway as JSON. Both paths read only the first three stored items and turn
 * missing values into empty strings. The enabled flag chooses the matching rule and whether any
 * numbers are sent. The active flag, together with a null requestThread, controls whether
 * startRequestIfActive launches a request, and the thread clears requestThread itself when it
 * ends.
 */
package app.session;

import app.common.util.CommonUtil;

import app.region.RegionRegistry;
import app.adapter.NotifyItem;
import app.db.CallDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeTnoChecker
{
    // singleton
    public static SafeTnoChecker instance = null;

    /**
     * Non-null only while a request thread is running; reads and writes happen under this
     * checker's monitor, so at most one request is in flight.
     */
    public SafeTnoRequestThread requestThread = null;
    public ArrayList<NotifyItem> safeTnos = null;
    /**
     * enabled switches the matching rule and the request's content; active only decides whether
     * startRequestIfActive may start a thread.
     */
    public boolean enabled = false;
    public boolean active = false;

    public static SafeTnoChecker getInstance()
    {
        synchronized(SafeTnoChecker.class)
        {
            if(true == (null == SafeTnoChecker.instance))
            {
                SafeTnoChecker.instance = new SafeTnoChecker();
            }
        }
        return SafeTnoChecker.instance;
    }

    public synchronized void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Both conditions are checked and the thread is assigned inside one lock, so two concurrent
     * calls cannot start two threads.
     */
    public synchronized void startRequestIfActive()
    {
        if( (true == this.active) &&
                (null == this.requestThread) )
        {
            this.requestThread = new SafeTnoRequestThread();
            this.requestThread.start();
        }
    }
    /**
     * Holds this checker's lock while CallDao reloads its notify list, so the other synchronized
     * methods here wait until it returns.
     */
    public synchronized void resetAlerts()
    {
        CallDao.getInstance().loadNotifyList();
    }

    /**
     * tno1 to tno3 must be non-null, because their lengths are read directly; the names are read
     * only when matching is disabled.
     */
    synchronized public boolean matchesSafeTnos(String tno1,String name1,String tno2,String name2,String tno3,String name3)
    {
        boolean ret = false;
        String safeTnoA = "";
        String safeNameA = "";
        String safeTnoB = "";
        String safeNameB = "";
        String safeTnoC = "";
        String safeNameC = "";

        // Only the first three stored items count; a stored null number or name becomes "", so
        // later equals and length calls cannot fail on them.
        if(false == (null == this.safeTnos))
        {
            if(0 < this.safeTnos.size())
            {
                if(false == (null == this.safeTnos.get(0).number) )
                {
                    safeTnoA = this.safeTnos.get(0).number;
                }
                if(false == (null == this.safeTnos.get(0).name) )
                {
                    safeNameA = this.safeTnos.get(0).name;
                }
            }
            if(1 < this.safeTnos.size())
            {
                if(false == (null == this.safeTnos.get(1).number) )
                {
                    safeTnoB = this.safeTnos.get(1).number;
                }
                if(false == (null == this.safeTnos.get(1).name) )
                {
                    safeNameB = this.safeTnos.get(1).name;
                }
            }
            if(2 < this.safeTnos.size())
            {
                if(false == (null == this.safeTnos.get(2).number) )
                {
                    safeTnoC = this.safeTnos.get(2).number;
                }
                if(false == (null == this.safeTnos.get(2).name) )
                {
                    safeNameC = this.safeTnos.get(2).name;
                }
            }
        }

        // Counts the non-empty given numbers and the non-empty stored numbers, so the match also
        // requires both sides to hold the same number of values.
        int givenTnoCount = 0;
        int savedTnoCount = 0;
        if(0 < tno1.length())
        {
            givenTnoCount++;
        }
        if(0 < tno2.length())
        {
            givenTnoCount++;
        }
        if(0 < tno3.length())
        {
            givenTnoCount++;
        }

        if(0 < safeTnoA.length())
        {
            savedTnoCount++;
        }
        if(0 < safeTnoB.length())
        {
            savedTnoCount++;
        }
        if(0 < safeTnoC.length())
        {
            savedTnoCount++;
        }

        if(true == (this.isEnabled()))
        {

            // Each stored slot must equal one of the given numbers, in any order, and an empty
            // slot matches an empty given number. Example: stored "111", "222", "" and given
            // "222", "111", "" give counts 2 and 2, A matches tno2, B matches tno1, and C matches
            // tno3, so the result is true. If tno3 were "333", the counts would be 3 and 2 and the
            // result false.
            ret = (    (givenTnoCount == savedTnoCount) &&
                    ( (safeTnoA.equals(tno1)) || (safeTnoA.equals(tno2)) || (safeTnoA.equals(tno3)) ) &&
                    ( (safeTnoB.equals(tno1)) || (safeTnoB.equals(tno2)) || (safeTnoB.equals(tno3)) ) &&
                    ( (safeTnoC.equals(tno1)) || (safeTnoC.equals(tno2)) || (safeTnoC.equals(tno3)) ) );
        }
        else
        {
            // When matching is disabled, the result is true only if all six arguments are empty
            // strings.
            if( (0 >= tno1.length())     &&
                    (0 >= name1.length())&&
                    (0 >= tno2.length())    &&
                    (0 >= name2.length())&&
                    (0 >= tno3.length())&&
                    (0 >= name3.length()) )
            {
                ret=true;
            }
        }
        return ret;
    }

    synchronized public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
     * list are seen here.
     */
    synchronized public void setSafeTnos(ArrayList<NotifyItem> safeTnos)
    {
        this.safeTnos = safeTnos;
    }
    synchronized public boolean isEnabled()
    {
        return this.enabled;
    }
    /**
     * Each stored item's name and number must be non-null, since their lengths are read directly;
     * items where either is empty are left out, and the kept ones are rebuilt as new NotifyItems.
     */
    synchronized public ArrayList<NotifyItem> copySafeTnos()
    {
        ArrayList<NotifyItem> ret;
        ret = new ArrayList<NotifyItem>();
        if(false == (null == this.safeTnos))
        {
            for(int i=0; i<this.safeTnos.size(); i++)
            {
                if(false == ((0 == this.safeTnos.get(i).name.length()) || (0 == this.safeTnos.get(i).number.length())))
                {
                    ret.add(new NotifyItem(this.safeTnos.get(i).name, this.safeTnos.get(i).number));
                }
            }
        }
        return ret;
    }

    public class SafeTnoRequestThread extends Thread
    {
        /**
         * Copies the list and the flag under the checker's lock, then builds and posts the request
         * without holding it, so the network call does not block the synchronized methods.
         */
        public void run()
        {
            ArrayList<NotifyItem> safeTnos = SafeTnoChecker.this.copySafeTnos();

            boolean enabled = SafeTnoChecker.this.isEnabled();

            String safeTnoA = "";
            String safeNameA = "";
            String safeTnoB = "";
            String safeNameB = "";
            String safeTnoC = "";
            String safeNameC = "";

            // When matching is disabled, every slot stays empty, and the request goes out with an
            // empty safeTnoList.
            if(true == (true == enabled))
            {

                if(0 < safeTnos.size())
                {
                    if(false == (null == safeTnos.get(0).number))
                    {
                        safeTnoA = safeTnos.get(0).number;
                    }
                    if(false == (null == safeTnos.get(0).name))
                    {
                        safeNameA = safeTnos.get(0).name;
                    }
                }
                if(1 < safeTnos.size())
                {
                    if(false == (null == safeTnos.get(1).number))
                    {
                        safeTnoB = safeTnos.get(1).number;
                    }
                    if(false == (null == safeTnos.get(1).name))
                    {
                        safeNameB = safeTnos.get(1).name;
                    }
                }
                if(2 < safeTnos.size())
                {
                    if(false == (null == safeTnos.get(2).number))
                    {
                        safeTnoC = safeTnos.get(2).number;
                    }
                    if(false == (null == safeTnos.get(2).name))
                    {
                        safeNameC = safeTnos.get(2).name;
                    }
                }
            }

            try
            {
                // Builds the request as header.reqHeader with areaCd and uid, plus
                // body.reqSafeTnoInfo.safeTnoList holding up to three objects with tno and name
                // fields.
                JSONObject reqSafeTnoInfo = new JSONObject();
                {
                    JSONObject header = new JSONObject();
                    {
                        JSONObject reqHeader = new JSONObject();
                        {
                            reqHeader.put("areaCd","00001");
                            reqHeader.put("uid",RegionRegistry.getInstance().getUid());
                        }
                        header.put("reqHeader", reqHeader);
                    }
                    reqSafeTnoInfo.put("header", header);

                    JSONObject body = new JSONObject();
                    {
                        JSONObject safeTnoInfo = new JSONObject();
                        {
                            JSONArray safeTnoList = new JSONArray();
                            {
                                {
                                    JSONObject safeInfo = new JSONObject();
                                    // A slot is sent only when both its number and its name are
                                    // non-empty; copySafeTnos has already removed half-filled
                                    // items, so slots that are sent keep their list order.
                                    if( false == ( ( true == ( null == safeTnoA )) ||
                                            ( true == ( null == safeNameA )) ||
                                            ( 0    >= ( safeTnoA.length() )) ||
                                            ( 0    >= ( safeNameA.length() ))    ))
                                    {
                                        safeInfo.put("tno", safeTnoA );
                                        safeInfo.put("name", safeNameA);
                                        safeTnoList.put(safeInfo);

                                    }
                                }
                                {
                                    JSONObject safeInfo = new JSONObject();
                                    if( false == ( ( true == ( null == safeTnoB )) ||
                                            ( true == ( null == safeNameB )) ||
                                            ( 0    >= ( safeTnoB.length() )) ||
                                            ( 0    >= ( safeNameB.length() ))    ))
                                    {
                                        safeInfo.put("tno", safeTnoB);
                                        safeInfo.put("name", safeNameB);
                                        safeTnoList.put(safeInfo);

                                    }
                                }
                                {
                                    JSONObject safeInfo = new JSONObject();
                                    if( false == ( ( true == ( null == safeTnoC )) ||
                                            ( true == ( null == safeNameC )) ||
                                            ( 0    >= ( safeTnoC.length() )) ||
                                            ( 0    >= ( safeNameC.length() ))    ))
                                    {
                                        safeInfo.put("tno", safeTnoC);
                                        safeInfo.put("name", safeNameC);
                                        safeTnoList.put(safeInfo);
                                    }
                                }
                            }
                            safeTnoInfo.put("safeTnoList", safeTnoList);
                        }
                        body.put("reqSafeTnoInfo", safeTnoInfo);
                    }
                    reqSafeTnoInfo.put("body", body);
                }

                // CommonUtil.postJson sends the request; a null result is treated as "no response"
                // and skips parsing.
                String jsonString = CommonUtil.postJson(reqSafeTnoInfo,new StringBuilder().append("https://gateway.example:9200").append("/callappgw/SafeTnoInfo").toString());
                if(false == (null == jsonString))
                {
                    try
                    {
                        // The response must contain header, body and header.resHeader with
                        // resultCd and resultMsg, or a JSONException is thrown and silently
                        // dropped. The parsed values change no state.
                        JSONObject resSafeTnoInfo = new JSONObject(jsonString);
                        JSONObject header = resSafeTnoInfo.getJSONObject("header");
                        JSONObject body = resSafeTnoInfo.getJSONObject("body");
                        {
                            JSONObject resHeader = header.getJSONObject("resHeader");
                            String resultCd = resHeader.getString("resultCd");
                            {
                                String resultMsg = resHeader.getString("resultMsg");
                                if(true == ("\uc131\uacf5".equals(resultMsg)))
                                {
                                    // nop
                                }
                            }
                        }
                    }
                    catch(JSONException e)
                    {
                        // nop
                    }

                }
            }
            catch(JSONException e)
            {
                // nop
            }

            // Runs after the try blocks even when building or parsing fails with a JSONException,
            // clearing the slot under the same monitor so startRequestIfActive can launch the next
            // request.
            synchronized(SafeTnoChecker.this) { SafeTnoChecker.this.requestThread = null; }
        }

    }
}
