/*
 * Runs Robolectric tests on CallDao against a real SQLite file, and checks how the stored data
 * reaches CallInfo, SafeTnoChecker and GroupRegistry. Each test reuses the CallDao singleton, with
 * a fresh helper set in openDatabase. The singletons keep their state between tests, so a test
 * that changes a registry restores it.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.adapter.AreaInfo;
import app.adapter.CallInfo;
import app.adapter.QuickCallItem;
import app.map.overlay.CallRecord;
import app.session.GroupRegistry;
import app.session.SafeTnoChecker;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallDaoTest {

    CallDao dao;

    @Before
    public void openDatabase() {
        dao = CallDao.getInstance();
        dao.helper = new CallDao.CallDbOpenHelper(RuntimeEnvironment.getApplication(), "call.db", null, 1);
    }

    /**
     * Only id, type, state and rating vary; every other field is fixed. The fourth argument, "3",
     * is the callSeq shown in the waiting text.
     */
    static CallInfo call(String id, String type, String state, String point) {
        return new CallInfo(id, type, "N", "3", "20261215093000", state, "", "창원시", "경상남도청", "128.69", "35.23",
                "창원역", "128.60", "35.25", "", "", "", "", "", "", "", "", "", "", point);
    }

    /**
     * Only the name varies, so two items with the same name count as duplicates in saveQuickCall.
     */
    static QuickCallItem quickCall(String name) {
        return new QuickCallItem("0", "48", "48120", "창원시", name, "경상남도", "창원시 의창구", "중앙대로", "300", "",
                "128.69", "35.23", "창원역", "경상남도", "창원시 의창구", "의창대로", "1", "", "128.60", "35.25");
    }

    @Test
    public void recentStartsAreNewestFirstDeletedOneByOneAndTrimmedPast20() {
        SQLiteDatabase db = dao.helper.getWritableDatabase();
        // The rows are inserted with raw SQL so that each gets a distinct timestamp, seconds 00 to
        // 24, which fixes the newest-first order.
        for (int i = 0; i < 25; i++) {
            db.execSQL("INSERT INTO CALL_START VALUES(?, '경상남도', '창원시', '중앙대로', '300', '', '128.69', '35.23', ?)",
                    new Object[] {"place" + i, String.format("2026-12-01 10:00:%02d", i)});
        }
        // The connection is closed before the DAO opens its own.
        db.close();
        ArrayList<CallRecord> starts = dao.getStarts();
        // getStarts caps the result at 20 rows even though 25 are stored, with the newest,
        // place24, first.
        assertEquals(20, starts.size());
        assertEquals("place24", starts.get(0).name);
        assertEquals("창원시", starts.get(0).middleAddrName);

        CallRecord newest = starts.get(0);
        dao.deleteStart(newest.name, newest.upperAddrName, newest.middleAddrName, newest.roadName,
                newest.buildingNo1, newest.buildingNo2, newest.longitude, newest.latitude);
        assertEquals("place23", dao.getStarts().get(0).name);

        // After the delete, 24 rows remain. Trimming keeps the 20 newest, place23 down to place4,
        // so index 19 is place4.
        dao.trimStarts();
        db = dao.helper.getReadableDatabase();
        android.database.Cursor count = db.rawQuery("SELECT COUNT(*) FROM CALL_START", null);
        count.moveToFirst();
        assertEquals(20, count.getInt(0));
        db.close();
        assertEquals("place4", dao.getStarts().get(19).name);
        assertTrue(dao.getArrivals().isEmpty());
    }

    @Test
    public void aQuickCallIsSavedOnceListedDeletedAndTrimmedPast100() {
        // The first save returns true, and a second save of an identical item returns false
        // without adding a row.
        assertTrue(dao.saveQuickCall(quickCall("경상남도청")));
        assertFalse(dao.saveQuickCall(quickCall("경상남도청")));
        assertEquals(1, dao.getQuickCalls().size());
        dao.deleteQuickCall(quickCall("경상남도청"));
        assertTrue(dao.getQuickCalls().isEmpty());

        // 105 distinct items are saved, and trimQuickCalls cuts the table back to 100.
        for (int i = 0; i < 105; i++) {
            dao.saveQuickCall(quickCall("place" + i));
        }
        dao.trimQuickCalls();
        SQLiteDatabase db = dao.helper.getReadableDatabase();
        android.database.Cursor count = db.rawQuery("SELECT COUNT(*) FROM QUICK_CALL", null);
        count.moveToFirst();
        assertEquals(100, count.getInt(0));
        db.close();
    }

    @Test
    public void theNotifyListReachesSafeTnoCheckerEnabledOnlyForUse() {
        SafeTnoChecker checker = SafeTnoChecker.getInstance();
        // The last argument enables use. After loadNotifyList, the checker is enabled and holds
        // exactly the stored number.
        dao.updateNotifyList("엄마", "01011112222", "", "", "", "", true);
        dao.loadNotifyList();
        assertTrue(checker.isEnabled());
        assertEquals(1, checker.copySafeTnos().size());
        assertEquals("01011112222", checker.copySafeTnos().get(0).number);
        assertTrue(checker.matchesSafeTnos("01011112222", "", "", "", "", ""));
        assertFalse(checker.matchesSafeTnos("01099998888", "", "", "", "", ""));

        // With use disabled, the checker acts as if it had no numbers: the stored one no longer
        // matches, while all-empty arguments do.
        dao.updateNotifyList("엄마", "01011112222", "", "", "", "", false);
        dao.loadNotifyList();
        assertFalse(checker.isEnabled());
        assertFalse(checker.matchesSafeTnos("01011112222", "", "", "", "", ""));
        assertTrue(checker.matchesSafeTnos("", "", "", "", "", ""));
    }

    @Test
    public void callsAreInsertedThenUpdatedFilteredByStateAndRated() {
        // Saving C1 a second time updates its state to 2 rather than inserting, so only two calls
        // exist. An empty state filter returns them all.
        dao.saveCallContent(call("C1", "0", "0", ""));
        dao.saveCallContent(call("C2", "0", "4", ""));
        dao.saveCallContent(call("C1", "0", "2", ""));
        assertEquals("2", dao.getCallState("C1"));
        assertEquals(2, dao.getCallsByState("").size());

        // A state-4 call with an empty rating needs a driver rating. Once updateCallDrvPoint
        // stores "5", it no longer does.
        ArrayList<CallInfo> dropped = dao.getCallsByState("4");
        assertEquals(1, dropped.size());
        assertTrue(dropped.get(0).needsDrvPoint());
        CallInfo rated = dropped.get(0);
        rated.custDrvPoint = "5";
        dao.updateCallDrvPoint(rated);
        assertEquals("5", dao.getCallsByState("4").get(0).custDrvPoint);
        assertFalse(dao.getCallsByState("4").get(0).needsDrvPoint());
    }

    @Test
    public void everyQueryClosesItsCursor() {
        ArrayList<android.database.Cursor> cursors = new ArrayList<>();
        // Every cursor opened through the databases below passes through this factory, so the test
        // can check that each one was closed.
        SQLiteDatabase.CursorFactory tracking = (db, driver, table, query) -> {
            android.database.Cursor c = new android.database.sqlite.SQLiteCursor(driver, table, query);
            cursors.add(c);
            return c;
        };
        dao.helper = new CallDao.CallDbOpenHelper(RuntimeEnvironment.getApplication(), "call.db", null, 1) {
            @Override
            public SQLiteDatabase getWritableDatabase() {
                // Opening and closing the helper's own database first creates the schema. Each
                // call then opens a fresh connection that uses the tracking factory.
                super.getWritableDatabase().close();
                return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("call.db").getPath(),
                        tracking, SQLiteDatabase.OPEN_READWRITE);
            }

            @Override
            public SQLiteDatabase getReadableDatabase() {
                // Reads go through the same tracked path.
                return getWritableDatabase();
            }
        };
        dao.saveCallContent(call("C1", "0", "0", ""));
        dao.saveCallContent(call("C1", "0", "2", ""));
        dao.getCallsByState("");
        dao.getCallState("C1");
        dao.saveQuickCall(quickCall("경상남도청"));
        dao.saveQuickCall(quickCall("경상남도청"));
        dao.getQuickCalls();
        dao.trimQuickCalls();
        dao.getStarts();
        dao.trimStarts();
        dao.getArrivals();
        dao.trimArrivals();
        dao.loadNotifyList();
        // The queries issued by the DAO calls above add up to 13 cursors. Adding or removing a
        // query in any of these methods changes this count.
        assertEquals(13, cursors.size());
        for (int i = 0; i < cursors.size(); i++) {
            assertTrue("cursor " + i + " left open", cursors.get(i).isClosed());
        }
    }

    @Test
    public void callStatesGiveTheirTextsAndCancelRules() {
        // For example, the first row, type 0 and state 0, gives the waiting text with callSeq 3
        // from call(). State 21 gives texts only for type 1; with type 0 it gives empty texts and
        // no cancel. For state 4, rating "0" and rating "3" give different status texts.
        String[][] cases = {
                // type, state, point, status text, detail, cancellable
                {"0", "0", "", "대기 3번", "", "true"},
                {"1", "0", "", "예약요청중", "확정이 되어야 예약됩니다.", "true"},
                {"1", "21", "", "예약확정", "예약되었습니다.", "true"},
                {"2", "0", "", "배차중", "", "true"},
                {"0", "1", "", "배차중", "", "true"},
                {"0", "2", "", "고객에게 이동중", "차량 위치보기", "true"},
                {"0", "3", "", "승차중", "현재 위치보기", "false"},
                {"0", "4", "0", "기사평가", "", "false"},
                {"0", "4", "3", "하차완료", "", "false"},
                {"0", "5", "", "배차실패", "", "false"},
                {"1", "58", "", "예약거부", "해당시간 예약마감", "false"},
                {"0", "52", "", "콜 취소됨", "", "false"},
                {"0", "21", "", "", "", "false"},
        };
        for (String[] c : cases) {
            CallInfo info = call("C", c[0], c[1], c[2]);
            String label = Arrays.toString(c);
            assertEquals(label, c[3], info.getStatusText());
            assertEquals(label, c[4], info.getStatusDetail());
            assertEquals(label, Boolean.parseBoolean(c[5]), info.isCancellable());
        }
    }

    @Test
    public void anAreaIsFoundByTheNameInADistrict() {
        // findByNameIn matches an area whose name appears in the given text, so "창원시 의창구" finds
        // 창원시. A name with no match, or null, returns null.
        GroupRegistry registry = GroupRegistry.getInstance();
        registry.entries = new ArrayList<>(Arrays.asList(
                new AreaInfo("48", "48120", "창원시", "0", "0", "0", "0", "0", "0"),
                new AreaInfo("48", "48250", "김해시", "0", "0", "0", "0", "0", "0")));
        assertEquals("48250", registry.findByNameIn("김해시").areaCode);
        assertEquals("48120", registry.findByNameIn("창원시 의창구").areaCode);
        assertNull(registry.findByNameIn("거제시"));
        assertNull(registry.findByNameIn(null));
        // The shared registry is cleared so that later tests do not see these areas.
        registry.entries = null;
    }
}
