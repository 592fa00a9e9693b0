/*
 * Holds the current user's profile and session values in one lazily created shared instance.
 * Fields start as empty strings, and reads and writes go through methods that synchronize on the
 * instance. The fields are also public, so direct access bypasses that locking. Some setters store
 * nothing.
 */
package app.session;

public class SessionInfo
{
    // singleton
    public static SessionInfo instance = null;

    public String userName = "";
    public String mobileNo = "";
    public String serialNo = "";
    public String email = "";
    public String birthDate = "";
    public String grade = "";
    public String address = "";
    public String sidoCode = "";
    public String areaCode = "";
    public String areaName = "";
    public String expiry = "";
    public String sessionToken = "";
    public int retryCount = 0;
    public String cardNumber = "";
    public String agreeFlag = "";
    public String verifiedYn = "";

    /**
     * Locking inside the constructor does nothing useful, because no other thread can see the
     * object yet; the resets repeat the field initializers for seven of the fields.
     */
    public SessionInfo()
    {
        synchronized(this)
        {
            this.userName = "";
            this.mobileNo = "";
            this.serialNo = "";
            this.email = "";
            this.birthDate = "";
            this.grade = "";
            this.address = "";
        }
    }
    /**
     * Creation happens under the class lock, so concurrent first calls still share one instance.
     */
    public static SessionInfo getInstance()
    {
        synchronized(SessionInfo.class)
        {
            if(true == (null == SessionInfo.instance))
            {
                SessionInfo.instance = new SessionInfo();
            }
        }
        return SessionInfo.instance;
    }


    synchronized public String getAreaCode()
    {
        return this.areaCode;
    }
    synchronized public String getSidoCode()
    {
        return this.sidoCode;
    }
    synchronized public String getSessionToken()
    {
        return this.sessionToken;
    }
    synchronized public String getAddress()
    {
        return this.address;
    }
    synchronized public String getGrade()
    {
        return this.grade;
    }
    /**
     * The literal comes first, so a null agreeFlag gives false instead of throwing; any value
     * other than exactly "Y", including "y", counts as not agreed.
     */
    synchronized public boolean isAgreed()
    {
        return "Y".equals(this.agreeFlag);
    }

    /**
     * A null or empty cardNumber counts as absent; any other string, even whitespace, counts as
     * present.
     */
    synchronized public boolean hasCardNumber()
    {
        if( (null != this.cardNumber) && (0 < this.cardNumber.length()) )
        {
            return true;
        }
        return false;
    }

    synchronized public void setLoginToken(String value)
    {
        this.areaName=value;
        this.sessionToken=value;
    }
    synchronized public void setTimeoutMillis(long value)
    {
    }
    synchronized public void setRetryMillis(long value)
    {
    }
    synchronized public void setSerialNo(String value)
    {
        this.serialNo = value;
    }
    synchronized public void setBirthDate(String value)
    {
        this.birthDate = value;
    }
    synchronized public void setAddress(String value)
    {
        this.address = value;
    }
    synchronized public void setMobileNo(String value)
    {
        this.mobileNo = value;
    }
    synchronized public void setEmail(String value)
    {
        this.email = value;
    }
    synchronized public void setGrade(String value)
    {
        this.grade = value;
    }
}
