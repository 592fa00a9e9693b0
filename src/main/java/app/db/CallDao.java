/*
 * CallDao keeps a local SQLite store for call history, recently used start and arrival places,
 * saved quick-call routes and one row of notification contacts. Callers reach one shared object
 * through getInstance. Every instance method is synchronized on that object. Each one opens a
 * database through the shared helper, runs SQL built as strings (most values go through escape),
 * and closes the database when done. Reads are capped with LIMIT and ordered newest first by a
 * timestamp column. The trim methods delete up to ten rows just past those caps. loadNotifyList
 * returns nothing; it pushes the stored contacts and an enabled flag into SafeTnoChecker.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.adapter.CallInfo;
import app.adapter.NotifyItem;
import app.adapter.QuickCallItem;
import app.session.SafeTnoChecker;
import app.map.overlay.CallRecord;

import java.util.ArrayList;

public class CallDao {

    /**
     * Shared object, created by the first getInstance call and returned unchanged afterwards.
     */
    public static CallDao instance;

    /**
     * Must be assigned before any query method runs, because every method dereferences it to open
     * a database; all methods share this one helper.
     */
    public CallDbOpenHelper helper = null;

    public static CallDao getInstance()
    {
        // Locking on the class object means two threads calling this at the same moment cannot
        // each construct their own CallDao.
        synchronized(CallDao.class)
        {
            if(instance == null)
            {
                instance = new CallDao();
            }
        }
        return instance;
    }

    // Doubles single quotes so a value can sit inside an SQL string literal; null stays "null".
    private static String escape(String value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Creates the five tables the first time the database file is opened; the DAO's column indexes
     * depend on the column order declared here.
     */
    public static class CallDbOpenHelper extends SQLiteOpenHelper {

        public CallDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            // The factory argument is ignored and null is passed up, so the default cursor type is
            // always used.
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            try
            {
                if (null != db)
                {
                    // Column order matters because readers use positions: m_strState is index 5,
                    // m_strCust_drvpoint is 24, and INSERT_DT is 25, which no reader maps. With
                    // m_strCallId as the primary key, there can be at most one row per call id.
                    db.execSQL("CREATE TABLE CallListContent (m_strCallId TEXT PRIMARY KEY, m_strCallType TEXT, m_strRsvYn TEXT, m_strCallSeq TEXT, m_strAcar_dt TEXT, m_strState TEXT, m_strStateMsg TEXT, m_strAreaNm TEXT, m_strStNm TEXT, m_strStPosX TEXT, m_strStPosY TEXT, m_strEdNm TEXT, m_strEdPosX TEXT, m_strEdPosY TEXT, m_strCarModel TEXT, m_strCarNo TEXT, m_strDrvNm TEXT, m_strDrvTNo TEXT, m_strPosX TEXT, m_strPosY TEXT, m_strTakeon_time TEXT, m_strTakeoff_time TEXT, m_strMemo1 TEXT, m_strMemo2 TEXT, m_strCust_drvpoint TEXT, INSERT_DT DATETIME);");
                    // CALL_START and CALL_ARRIVE share the same layout, so getStarts and
                    // getArrivals map positions 0 to 7 identically and the trim queries can read
                    // them the same way.
                    db.execSQL("CREATE TABLE CALL_START (NAME TEXT, SIDO TEXT, GUGUN TEXT, DONG TEXT, JIBUN TEXT, JIBUN2 TEXT, LONGITUDE TEXT, LATITUDE TEXT, UPDATE_DT DATETIME);");
                    db.execSQL("CREATE TABLE CALL_ARRIVE (NAME TEXT, SIDO TEXT, GUGUN TEXT, DONG TEXT, JIBUN TEXT, JIBUN2 TEXT, LONGITUDE TEXT, LATITUDE TEXT, UPDATE_DT DATETIME);");
                    // QUICK_CALL has no key; identical routes are kept unique only by
                    // saveQuickCall, which looks up all twenty value columns before inserting.
                    db.execSQL("CREATE TABLE QUICK_CALL (CALLTYPE TEXT, SIDOCD TEXT, AREACD TEXT, AREANAME TEXT,NAME TEXT, SIDO TEXT, GUGUN TEXT, DONG TEXT, JIBUN TEXT, JIBUN2 TEXT, LONGITUDE TEXT, LATITUDE TEXT,NAME_A TEXT, SIDO_A TEXT, GUGUN_A TEXT, DONG_A TEXT, JIBUN_A TEXT, JIBUN2_A TEXT, LONGITUDE_A TEXT, LATITUDE_A TEXT, UPDATE_DT DATETIME);");
                    // NOTIFY_LIST is meant to hold exactly one row with _ID 1, three name and
                    // number pairs, and a NOTI_USE flag.
                    db.execSQL("CREATE TABLE NOTIFY_LIST (_ID INTEGER PRIMARY KEY, NAME1 TEXT, NUMBER1 TEXT, NAME2 TEXT, NUMBER2 TEXT, NAME3 TEXT, NUMBER3 TEXT, NOTI_USE TEXT);");
                    // Seeds that single row with empty strings. updateNotifyList only ever issues
                    // an UPDATE, so without this row its writes would match nothing.
                    db.execSQL("INSERT INTO NOTIFY_LIST VALUES(1, '', '', '', '', '', '', '');");
                }
            } catch (SQLException e)
            {
                // Statements run in order, so a failure is only logged: tables created before it
                // remain and the statements after it are not run.
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }


    }

    /**
     * Upserts one call keyed on callId: a stored row gets its progress columns refreshed,
     * otherwise a full row is inserted with the current local time.
     */
    public synchronized void saveCallContent( CallInfo info)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        if( null != db )
        {
            String strQuery = "SELECT * FROM CallListContent WHERE m_strCallId='" + escape(info.callId) + "';";

            Cursor cursor = db.rawQuery( strQuery , null );
            // A row found here means this call id was saved before, so only its changing fields
            // are rewritten.
            if( null != cursor && true == cursor.moveToFirst() && 0 < cursor.getCount())
            {
                //update.
                StringBuilder sb = new StringBuilder();
                // The update leaves call type, reservation flag, sequence, area, route, position,
                // memo columns and INSERT_DT untouched. The row therefore keeps its first values
                // and its place in getCallsByState's ordering.
                sb.append("UPDATE CallListContent SET ");
                sb.append("m_strAcar_dt='").append(escape(info.acarDt)).append("',");
                sb.append("m_strState='").append(escape(info.state)).append("',");
                sb.append("m_strStateMsg='").append(escape(info.stateMsg)).append("',");
                sb.append("m_strCarModel='").append(escape(info.carModel)).append("',");
                sb.append("m_strCarNo='").append(escape(info.carNo)).append("',");
                sb.append("m_strDrvNm='").append(escape(info.drvName)).append("',");
                sb.append("m_strDrvTNo='").append(escape(info.drvTelNo)).append("',");
                sb.append("m_strTakeon_time='").append(escape(info.takeonTime)).append("',");
                sb.append("m_strTakeoff_time='").append(escape(info.takeoffTime)).append("',");
                sb.append("m_strCust_drvpoint='").append(escape(info.custDrvPoint));
                // The opening of this append supplies the closing quote for the m_strCust_drvpoint
                // value begun on the line above.
                sb.append("' WHERE  m_strCallId='" + escape(info.callId) + "';");
                db.execSQL(sb.toString());
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                // The column list names all twenty-six columns in table order, and the VALUES list
                // below must follow the same order.
                sb.append("INSERT INTO CallListContent (m_strCallId, m_strCallType, m_strRsvYn, m_strCallSeq, m_strAcar_dt, m_strState, m_strStateMsg, m_strAreaNm, m_strStNm, m_strStPosX, m_strStPosY, m_strEdNm, m_strEdPosX, m_strEdPosY, m_strCarModel, m_strCarNo, m_strDrvNm, m_strDrvTNo, m_strPosX, m_strPosY, m_strTakeon_time, m_strTakeoff_time, m_strMemo1, m_strMemo2, m_strCust_drvpoint, INSERT_DT) ");
                sb.append("VALUES('").append(escape(info.callId)).append("', '").append(escape(info.callType)).append("', '").append(escape(info.rsvYn)).append("', '").append(escape(info.callSeq)).append("', '").append(escape(info.acarDt)).append("', '").append(escape(info.state)).append("', '")
                        .append(escape(info.stateMsg)).append("', '").append(escape(info.areaName)).append("', '").append(escape(info.startName)).append("', '").append(escape(info.startPosX)).append("', '").append(escape(info.startPosY)).append("', '")
                        .append(escape(info.arriveName)).append("', '").append(escape(info.arrivePosX)).append("', '").append(escape(info.arrivePosY)).append("', '").append(escape(info.carModel)).append("', '").append(escape(info.carNo)).append("', '")
                        .append(escape(info.drvName)).append("', '").append(escape(info.drvTelNo)).append("', '").append(escape(info.posX)).append("', '").append(escape(info.posY)).append("', '").append(escape(info.takeonTime)).append("', '")
                        .append(escape(info.takeoffTime)).append("', '").append(escape(info.memo1)).append("', '").append(escape(info.memo2)).append("', '").append(escape(info.custDrvPoint)).append("', ").append("datetime('now','localtime'));");
                db.execSQL(sb.toString());
            }
            // The cursor is closed before the database in both branches.
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns calls for one state, or all of them when state is empty; state must not be null
     * because its length is read.
     */
    public synchronized ArrayList<CallInfo> getCallsByState(String state)
    {
        ArrayList<CallInfo> records = new ArrayList<CallInfo>();

        SQLiteDatabase db = helper.getReadableDatabase();
        if( null != db )
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append("CallListContent");
            // The cap is applied before the state filter. Example: with 150 stored calls where
            // only the 120 oldest have state X, asking for X returns an empty list.
            sb.append(" ORDER BY INSERT_DT DESC LIMIT 100");

            Cursor c = db.rawQuery(sb.toString(), null);
            while (c.moveToNext())
            {
                // 날짜 필터링 없이,
                // State로 사용자가 조회할 수 있도록 하자
                if ( state.length() == 0 || true == state.equals(c.getString(5) ) )
                {
                    // Arguments follow schema positions 0 to 24, so the CallInfo constructor's
                    // parameter order must match the CREATE TABLE column order; INSERT_DT is not
                    // passed.
                    CallInfo item = new CallInfo(
                            c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                            c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11),
                            c.getString(12), c.getString(13), c.getString(14), c.getString(15), c.getString(16), c.getString(17),
                            c.getString(18), c.getString(19), c.getString(20), c.getString(21), c.getString(22), c.getString(23),
                            c.getString(24));
                    records.add(item);
                }
            }
            c.close();
            db.close();
        }
        return records;
    }

    /**
     * Deletes the row with this call id; an id with no row changes nothing, and SQL errors are
     * logged, not thrown.
     */
    public synchronized void deleteCallContent(String callId)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        if( null != db )
        {
            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE FROM CallListContent WHERE m_strCallId='").append(escape(callId)).append("';");
                db.execSQL(sb.toString());
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * Returns the stored m_strState for the call, or an empty string when no row has that id or
     * the database could not be opened.
     */
    public synchronized String getCallState(String callId)
    {
        String state = "";
        SQLiteDatabase db = helper.getWritableDatabase();
        if( null != db )
        {
            String query = "SELECT * FROM CallListContent WHERE m_strCallId='" + escape(callId) + "';";
            Cursor cursor = db.rawQuery(query, null );
            if( null != cursor && true == cursor.moveToFirst() && 0 < cursor.getCount())
            {
                //findout..
                state = cursor.getString(5);
            }
            cursor.close();
            db.close();
        }
        return state;
    }

    /**
     * Returns up to 100 saved routes, most recently saved or reused first.
     */
    public synchronized ArrayList<QuickCallItem> getQuickCalls()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<QuickCallItem> quickCallList = new ArrayList<QuickCallItem>();
        if(db != null)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            // Columns are named explicitly so UPDATE_DT is left out and indexes 0 to 19 line up
            // with the QuickCallItem constructor.
            sb.append("CALLTYPE, SIDOCD, AREACD, AREANAME, NAME, SIDO, GUGUN, DONG, JIBUN, JIBUN2, LONGITUDE, LATITUDE, ");
            sb.append("NAME_A, SIDO_A, GUGUN_A, DONG_A, JIBUN_A, JIBUN2_A, LONGITUDE_A, LATITUDE_A");
            sb.append(" FROM ").append("QUICK_CALL").append(" ORDER BY UPDATE_DT DESC LIMIT 100");

            Cursor cursor = db.rawQuery(sb.toString(), null);
            while (cursor.moveToNext())
            {
                quickCallList.add(new QuickCallItem(
                        cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11),
                        cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17),
                        cursor.getString(18), cursor.getString(19)
                ));
            }
            cursor.close();
            db.close();
        }
        return quickCallList;
    }

    /**
     * Saves a route, or, if an identical one exists, only bumps its UPDATE_DT so it rises to the
     * top of getQuickCalls. Returns true only when a new row was inserted; it returns false on a
     * refresh or when no database could be opened.
     */
    public synchronized boolean saveQuickCall(QuickCallItem item)
    {
        boolean result = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        if( null != db )
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append("QUICK_CALL").append(" WHERE ");
            // Matching uses every value column. Because escape writes a null field as the text
            // null, an item with a null field matches a row stored from the same null.
            sb.append("CALLTYPE=").append("'").append(escape(item.callType)).append("'");
            sb.append(" AND ").append("SIDOCD=").append("'").append(escape(item.sidoCode)).append("'");
            sb.append(" AND ").append("AREACD=").append("'").append(escape(item.areaCode)).append("'");
            sb.append(" AND ").append("AREANAME=").append("'").append(escape(item.areaName)).append("'");
            sb.append(" AND ").append("NAME=").append("'").append(escape(item.startName)).append("'");
            sb.append(" AND ").append("SIDO=").append("'").append(escape(item.startSido)).append("'");
            sb.append(" AND ").append("GUGUN=").append("'").append(escape(item.startGugun)).append("'");
            sb.append(" AND ").append("DONG=").append("'").append(escape(item.startDong)).append("'");
            sb.append(" AND ").append("JIBUN=").append("'").append(escape(item.startJibun)).append("'");
            sb.append(" AND ").append("JIBUN2=").append("'").append(escape(item.startJibun2)).append("'");
            sb.append(" AND ").append("LONGITUDE=").append("'").append(escape(item.startLongitude)).append("'");
            sb.append(" AND ").append("LATITUDE=").append("'").append(escape(item.startLatitude)).append("'");

            sb.append(" AND ").append("NAME_A=").append("'").append(escape(item.arriveName)).append("'");
            sb.append(" AND ").append("SIDO_A=").append("'").append(escape(item.arriveSido)).append("'");
            sb.append(" AND ").append("GUGUN_A=").append("'").append(escape(item.arriveGugun)).append("'");
            sb.append(" AND ").append("DONG_A=").append("'").append(escape(item.arriveDong)).append("'");
            sb.append(" AND ").append("JIBUN_A=").append("'").append(escape(item.arriveJibun)).append("'");
            sb.append(" AND ").append("JIBUN2_A=").append("'").append(escape(item.arriveJibun2)).append("'");
            sb.append(" AND ").append("LONGITUDE_A=").append("'").append(escape(item.arriveLongitude)).append("'");
            sb.append(" AND ").append("LATITUDE_A=").append("'").append(escape(item.arriveLatitude)).append("';");

            Cursor cursor = db.rawQuery(sb.toString(), null);
            if( null != cursor && true == cursor.moveToFirst() && 0 < cursor.getCount())
            {
                // UPDATE UPDATE_DT
                // SET UPDATE_DT=DATETIME WHERE ..
                sb = new StringBuilder();
                // The WHERE clause repeats the lookup's twenty conditions, so every identical row
                // gets the new timestamp.
                sb.append("UPDATE ").append("QUICK_CALL");
                sb.append(" SET ").append("UPDATE_DT=datetime('now','localtime')");
                sb.append(" WHERE ");
                sb.append(" CALLTYPE=").append("'").append(escape(item.callType)).append("'");
                sb.append(" AND ").append("SIDOCD=").append("'").append(escape(item.sidoCode)).append("'");
                sb.append(" AND ").append("AREACD=").append("'").append(escape(item.areaCode)).append("'");
                sb.append(" AND ").append("AREANAME=").append("'").append(escape(item.areaName)).append("'");
                sb.append(" AND ").append("NAME=").append("'").append(escape(item.startName)).append("'");
                sb.append(" AND ").append("SIDO=").append("'").append(escape(item.startSido)).append("'");
                sb.append(" AND ").append("GUGUN=").append("'").append(escape(item.startGugun)).append("'");
                sb.append(" AND ").append("DONG=").append("'").append(escape(item.startDong)).append("'");
                sb.append(" AND ").append("JIBUN=").append("'").append(escape(item.startJibun)).append("'");
                sb.append(" AND ").append("JIBUN2=").append("'").append(escape(item.startJibun2)).append("'");
                sb.append(" AND ").append("LONGITUDE=").append("'").append(escape(item.startLongitude)).append("'");
                sb.append(" AND ").append("LATITUDE=").append("'").append(escape(item.startLatitude)).append("'");

                sb.append(" AND ").append("NAME_A=").append("'").append(escape(item.arriveName)).append("'");
                sb.append(" AND ").append("SIDO_A=").append("'").append(escape(item.arriveSido)).append("'");
                sb.append(" AND ").append("GUGUN_A=").append("'").append(escape(item.arriveGugun)).append("'");
                sb.append(" AND ").append("DONG_A=").append("'").append(escape(item.arriveDong)).append("'");
                sb.append(" AND ").append("JIBUN_A=").append("'").append(escape(item.arriveJibun)).append("'");
                sb.append(" AND ").append("JIBUN2_A=").append("'").append(escape(item.arriveJibun2)).append("'");
                sb.append(" AND ").append("LONGITUDE_A=").append("'").append(escape(item.arriveLongitude)).append("'");
                sb.append(" AND ").append("LATITUDE_A=").append("'").append(escape(item.arriveLatitude)).append("';");
                db.execSQL(sb.toString());
            }
            else
            {
                //add.
                sb = new StringBuilder();
                // No identical route exists, so the route is stored as a new row stamped with the
                // current local time.
                sb.append("INSERT INTO ").append("QUICK_CALL");
                sb.append(" (");
                sb.append("CALLTYPE, SIDOCD, AREACD, AREANAME, NAME, SIDO, ");
                sb.append("GUGUN, DONG, JIBUN, JIBUN2, LONGITUDE, LATITUDE, ");
                sb.append("NAME_A, SIDO_A, GUGUN_A, DONG_A, JIBUN_A, JIBUN2_A, ");
                sb.append("LONGITUDE_A, LATITUDE_A, UPDATE_DT");
                sb.append(") VALUES(");
                sb.append("'").append(escape(item.callType)).append("', '");
                sb.append(escape(item.sidoCode)).append("', '");
                sb.append(escape(item.areaCode)).append("', '");
                sb.append(escape(item.areaName)).append("', '");
                sb.append(escape(item.startName)).append("', '");
                sb.append(escape(item.startSido)).append("', '");
                sb.append(escape(item.startGugun)).append("', '");
                sb.append(escape(item.startDong)).append("', '");
                sb.append(escape(item.startJibun)).append("', '");
                sb.append(escape(item.startJibun2)).append("', '");
                sb.append(escape(item.startLongitude)).append("', '");
                sb.append(escape(item.startLatitude)).append("', '");

                sb.append(escape(item.arriveName)).append("', '");
                sb.append(escape(item.arriveSido)).append("', '");
                sb.append(escape(item.arriveGugun)).append("', '");
                sb.append(escape(item.arriveDong)).append("', '");
                sb.append(escape(item.arriveJibun)).append("', '");
                sb.append(escape(item.arriveJibun2)).append("', '");
                sb.append(escape(item.arriveLongitude)).append("', '");
                sb.append(escape(item.arriveLatitude)).append("', ").append("datetime('now','localtime'));");
                db.execSQL(sb.toString());
                // true when a new row was inserted
                result = true;
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Deletes every row whose twenty value columns all equal the item's fields; UPDATE_DT is not
     * compared, so identical rows are removed together.
     */
    public synchronized void deleteQuickCall(QuickCallItem item)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        if( null != db )
        {
            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE FROM ").append("QUICK_CALL");
                sb.append(" WHERE ");
                sb.append("CALLTYPE=").append("'").append(escape(item.callType)).append("'");
                sb.append(" AND ").append("SIDOCD=").append("'").append(escape(item.sidoCode)).append("'");
                sb.append(" AND ").append("AREACD=").append("'").append(escape(item.areaCode)).append("'");
                sb.append(" AND ").append("AREANAME=").append("'").append(escape(item.areaName)).append("'");
                sb.append(" AND ").append("NAME=").append("'").append(escape(item.startName)).append("'");
                sb.append(" AND ").append("SIDO=").append("'").append(escape(item.startSido)).append("'");
                sb.append(" AND ").append("GUGUN=").append("'").append(escape(item.startGugun)).append("'");
                sb.append(" AND ").append("DONG=").append("'").append(escape(item.startDong)).append("'");
                sb.append(" AND ").append("JIBUN=").append("'").append(escape(item.startJibun)).append("'");
                sb.append(" AND ").append("JIBUN2=").append("'").append(escape(item.startJibun2)).append("'");
                sb.append(" AND ").append("LONGITUDE=").append("'").append(escape(item.startLongitude)).append("'");
                sb.append(" AND ").append("LATITUDE=").append("'").append(escape(item.startLatitude)).append("'");

                sb.append(" AND ").append("NAME_A=").append("'").append(escape(item.arriveName)).append("'");
                sb.append(" AND ").append("SIDO_A=").append("'").append(escape(item.arriveSido)).append("'");
                sb.append(" AND ").append("GUGUN_A=").append("'").append(escape(item.arriveGugun)).append("'");
                sb.append(" AND ").append("DONG_A=").append("'").append(escape(item.arriveDong)).append("'");
                sb.append(" AND ").append("JIBUN_A=").append("'").append(escape(item.arriveJibun)).append("'");
                sb.append(" AND ").append("JIBUN2_A=").append("'").append(escape(item.arriveJibun2)).append("'");
                sb.append(" AND ").append("LONGITUDE_A=").append("'").append(escape(item.arriveLongitude)).append("'");
                sb.append(" AND ").append("LATITUDE_A=").append("'").append(escape(item.arriveLatitude)).append("';");
                db.execSQL(sb.toString());
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * Removes routes ranked 101 to 110 by UPDATE_DT, newest first. Example: with 115 distinct
     * rows, ten are deleted and 105 remain; a second call removes the last five over the cap.
     */
    public synchronized void trimQuickCalls()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        if (null != db)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT CALLTYPE, SIDOCD, AREACD, AREANAME, NAME, SIDO, GUGUN, DONG, JIBUN, JIBUN2, LONGITUDE, LATITUDE, ");
            sb.append("NAME_A, SIDO_A, GUGUN_A, DONG_A, JIBUN_A, JIBUN2_A, LONGITUDE_A, LATITUDE_A FROM ");
            sb.append("QUICK_CALL").append(" ORDER BY UPDATE_DT DESC LIMIT 10 OFFSET 100");
            Cursor cursor = db.rawQuery(sb.toString(), null);
            while(cursor.moveToNext())
            {
                // Deletes by value through deleteQuickCall while this cursor is still being read.
                // That nested call re-enters this object's lock, which Java allows for the same
                // thread.
                deleteQuickCall(new QuickCallItem(
                        cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11),
                        cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17),
                        cursor.getString(18), cursor.getString(19)
                ));
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns up to 20 recent start places, newest first.
     */
    public synchronized ArrayList<CallRecord> getStarts()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<CallRecord> startList = new ArrayList<CallRecord>();
        if (null != db)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append("CALL_START").append(" ORDER BY UPDATE_DT DESC LIMIT 20");
            Cursor cursor = db.rawQuery(sb.toString(), null);
            while(cursor.moveToNext())
            {
                CallRecord call = new CallRecord();
                call.name = cursor.getString(0);
                // Maps the columns by position: SIDO to upperAddrName, GUGUN to middleAddrName,
                // DONG to roadName, and JIBUN and JIBUN2 to the two building numbers.
                call.upperAddrName = cursor.getString(1);
                call.middleAddrName = cursor.getString(2);
                call.roadName = cursor.getString(3);
                call.buildingNo1 = cursor.getString(4);
                call.buildingNo2 = cursor.getString(5);
                call.longitude = cursor.getString(6);
                call.latitude = cursor.getString(7);
                startList.add(call);
            }
            cursor.close();
            db.close();
        }
        return startList;
    }

    /**
     * Deletes every CALL_START row whose eight value columns all equal the arguments; UPDATE_DT
     * plays no part in the match.
     */
    public synchronized void deleteStart(String name, String sido, String gugun, String dong, String jibun, String jibun2, String longitude, String latitude)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (null != db)
        {
            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE FROM ").append("CALL_START");
                sb.append(" WHERE ");
                sb.append("NAME=").append("'").append(escape(name)).append("'");
                sb.append(" AND ").append("SIDO=").append("'").append(escape(sido)).append("'");
                sb.append(" AND ").append("GUGUN=").append("'").append(escape(gugun)).append("'");
                sb.append(" AND ").append("DONG=").append("'").append(escape(dong)).append("'");
                sb.append(" AND ").append("JIBUN=").append("'").append(escape(jibun)).append("'");
                sb.append(" AND ").append("JIBUN2=").append("'").append(escape(jibun2)).append("'");
                sb.append(" AND ").append("LONGITUDE=").append("'").append(escape(longitude)).append("'");
                sb.append(" AND ").append("LATITUDE=").append("'").append(escape(latitude)).append("';");
                db.execSQL(sb.toString());
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * Removes start places ranked 21 to 30 by UPDATE_DT. Example: with 25 rows, the five oldest
     * are deleted and 20 remain, which matches getStarts' cap.
     */
    public synchronized void trimStarts()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        if (null != db)
        {
            StringBuilder sb = new StringBuilder();
            // UPDATE_DT is selected as column 8 but only columns 0 to 7 are passed on, in
            // deleteStart's parameter order.
            sb.append("SELECT NAME, SIDO, GUGUN, DONG, JIBUN, JIBUN2, LONGITUDE, LATITUDE, UPDATE_DT FROM ");
            sb.append("CALL_START").append(" ORDER BY UPDATE_DT DESC LIMIT 10 OFFSET 20");
            Cursor cursor = db.rawQuery(sb.toString(), null);
            while(cursor.moveToNext())
            {
                deleteStart(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7));
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns up to 20 recent arrival places, newest first, mapped exactly as getStarts maps
     * CALL_START.
     */
    public synchronized ArrayList<CallRecord> getArrivals()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<CallRecord> arriveList = new ArrayList<CallRecord>();
        if (null != db)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append("CALL_ARRIVE").append(" ORDER BY UPDATE_DT DESC LIMIT 20");
            Cursor cursor = db.rawQuery(sb.toString(), null);
            while (cursor.moveToNext())
            {
                CallRecord call = new CallRecord();
                call.name = cursor.getString(0);
                call.upperAddrName = cursor.getString(1);
                call.middleAddrName = cursor.getString(2);
                call.roadName = cursor.getString(3);
                call.buildingNo1 = cursor.getString(4);
                call.buildingNo2 = cursor.getString(5);
                call.longitude = cursor.getString(6);
                call.latitude = cursor.getString(7);
                arriveList.add(call);
            }
            cursor.close();
            db.close();
        }
        return arriveList;
    }

    /**
     * Deletes every CALL_ARRIVE row equal to the arguments in all eight value columns; errors are
     * logged.
     */
    public synchronized void deleteArrive(String name, String sido, String gugun, String dong, String jibun, String jibun2, String longitude, String latitude)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (null != db)
        {
            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE FROM ").append("CALL_ARRIVE");
                sb.append(" WHERE ");
                sb.append("NAME=").append("'").append(escape(name)).append("'");
                sb.append(" AND ").append("SIDO=").append("'").append(escape(sido)).append("'");
                sb.append(" AND ").append("GUGUN=").append("'").append(escape(gugun)).append("'");
                sb.append(" AND ").append("DONG=").append("'").append(escape(dong)).append("'");
                sb.append(" AND ").append("JIBUN=").append("'").append(escape(jibun)).append("'");
                sb.append(" AND ").append("JIBUN2=").append("'").append(escape(jibun2)).append("'");
                sb.append(" AND ").append("LONGITUDE=").append("'").append(escape(longitude)).append("'");
                sb.append(" AND ").append("LATITUDE=").append("'").append(escape(latitude)).append("';");
                db.execSQL(sb.toString());
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * Removes arrival places ranked 21 to 30 by UPDATE_DT through deleteArrive, keeping
     * CALL_ARRIVE near getArrivals' cap of 20.
     */
    public synchronized void trimArrivals()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        if (null != db)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT NAME, SIDO, GUGUN, DONG, JIBUN, JIBUN2, LONGITUDE, LATITUDE, UPDATE_DT FROM ");
            sb.append("CALL_ARRIVE").append(" ORDER BY UPDATE_DT DESC LIMIT 10 OFFSET 20");
            Cursor cursor = db.rawQuery(sb.toString(), null);
            while(cursor.moveToNext())
            {
                deleteArrive(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7));
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Overwrites the single seeded row with three name and number pairs and the enabled flag.
     * Nothing is inserted, so the row with _ID 1 must already exist.
     */
    public synchronized void updateNotifyList(
            String name1, String number1,
            String name2, String number2,
            String name3, String number3,
            boolean listUse)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        if( null != db)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append("NOTIFY_LIST").append(" SET ");
            sb.append("NAME1=").append("'").append(escape(name1)).append("'").append(",");
            sb.append("NUMBER1=").append("'").append(escape(number1)).append("'").append(",");

            sb.append("NAME2=").append("'").append(escape(name2)).append("'").append(",");
            sb.append("NUMBER2=").append("'").append(escape(number2)).append("'").append(",");

            sb.append("NAME3=").append("'").append(escape(name3)).append("'").append(", ");
            sb.append("NUMBER3=").append("'").append(escape(number3)).append("'").append(", ");

            // The flag is stored as the text USE or as an empty string; loadNotifyList treats only
            // USE as enabled.
            if( true == listUse)
            {
                sb.append("NOTI_USE=").append("'USE'");
            }
            else
            {
                sb.append("NOTI_USE=").append("''");
            }
            // The text '1' still matches the integer key, because SQLite gives it the integer
            // column's affinity before comparing.
            sb.append(" WHERE _ID = '1';");
            db.execSQL(sb.toString());
            db.close();
        }
    }

    /**
     * Reads the contact rows and hands them to SafeTnoChecker instead of returning them; the
     * enabled flag is also set there.
     */
    public synchronized void loadNotifyList()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        if( null != db)
        {
            ArrayList<NotifyItem> alerts = new ArrayList<NotifyItem>() ;

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append("NOTIFY_LIST");
            Cursor cursor = db.rawQuery(sb.toString(), null);
            // Normally runs once for the seeded row; if more rows existed, each would add its
            // three contacts and the last row's flag would win.
            while(cursor.moveToNext())
            {
                String name1 = cursor.getString(1);
                String number1 = cursor.getString(2);
                String name2 = cursor.getString(3);
                String number2 = cursor.getString(4);
                String name3 = cursor.getString(5);
                String number3 = cursor.getString(6);
                String noti_use = cursor.getString(7);

                // Empty pairs are added as well, so the checker receives three entries per row
                // whether or not every slot is filled.
                alerts.add(new NotifyItem(name1, number1));
                alerts.add(new NotifyItem(name2, number2));
                alerts.add(new NotifyItem(name3, number3));

                SafeTnoChecker safeTnoChecker = SafeTnoChecker.getInstance();
                // Only the exact text USE enables checking; the empty string that onCreate seeds
                // and that updateNotifyList writes when listUse is false disables it.
                boolean enabled = noti_use.equals("USE");
                safeTnoChecker.setEnabled(enabled);
            }
            // With the seeded row present, the list holds three items; null is passed only when
            // NOTIFY_LIST has no rows at all.
            if( alerts.size() > 0)
            {
                SafeTnoChecker safeTnoChecker = SafeTnoChecker.getInstance();
                safeTnoChecker.setSafeTnos(alerts);
            }
            else
            {
                SafeTnoChecker safeTnoChecker = SafeTnoChecker.getInstance();
                safeTnoChecker.setSafeTnos(null);
            }
            cursor.close();
            db.close();
        }
    }

    /** Stores the customer's rating of the driver for the call. */
    public synchronized void updateCallDrvPoint(CallInfo info)
    {
        // Unlike the other writes, this one binds its values as arguments instead of passing them
        // through escape. A null rating is therefore stored as SQL NULL rather than the text null.
        // A callId with no row changes nothing.
        SQLiteDatabase db = helper.getWritableDatabase();
        if( null != db )
        {
            db.execSQL("UPDATE CallListContent SET m_strCust_drvpoint=? WHERE m_strCallId=?;",
                    new Object[]{info.custDrvPoint, info.callId});
            db.close();
        }
    }

}
