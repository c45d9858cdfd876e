/*
 * Tests the starter's database subs against an in-memory H2 database in SQL Server mode, which is
 * seeded with three Users rows before each test, and each test gets an app started fresh through
 * AppStart. A test calls a starter sub and lets await pump the main looper until the sub's
 * complete event reports success or failure. It then checks the starter's fields and the log. The
 * system properties set before each test name the H2 driver and URL, and they are cleared after
 * it.
 */
package b4a.example3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
     * rows seeded in start are still there when the app connects later.
     */
    static final String URL = "jdbc:h2:mem:MOV2011;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    static Boolean completed;

    public static void complete(boolean success) {
        completed = success;
    }

    /** Runs the main looper until the sub raises its complete event; returns its Success. */
    static boolean await(Object sub) throws Exception {
        // Reset first, so a result left by an earlier call cannot end the loop at once.
        completed = null;
        // BA.raiseEvent gives an event to a waiting resumable sub first, and to htSubs only when
        // no sub waits for it, so a complete event lands in complete(boolean) here; put replaces
        // any sub already registered under that name.
        starter.processBA.htSubs.put("complete", DatabaseTest.class.getMethod("complete", boolean.class));
        // At most 1000 rounds of 10 ms, about 10 seconds; if no event arrives, completed stays
        // null and unboxing it on return throws NullPointerException, which fails the test.
        for (int i = 0; i < 1000 && completed == null; i++) {
            Thread.sleep(10);
            // Idling runs the events that background threads posted to the main looper during the
            // sleep.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return completed;
    }

    @Before
    public void start() throws Exception {
        System.setProperty("jdbc.driver", "org.h2.Driver");
        System.setProperty("jdbc.url", URL);
        try (Connection db = DriverManager.getConnection(URL, "sa", "<password>")) {
            // The table is dropped first because the named database outlives each test in this
            // JVM.
            db.createStatement().execute("DROP TABLE IF EXISTS Users; CREATE TABLE Users (idUsr INT, CodUsr VARCHAR(20), NomeUsr VARCHAR(50))");
            PreparedStatement insert = db.prepareStatement("INSERT INTO Users VALUES (?, ?, ?)");
            for (Object[] user : new Object[][] {{1, "ADMIN", "Administrador"}, {2, "0SYS", "Sistema"}, {3, "JOAO", "João"}}) {
                for (int i = 0; i < user.length; i++)
                    insert.setObject(i + 1, user[i]);
                insert.executeUpdate();
            }
        }
        // Started after seeding, so the app finds the table in place.
        AppStart.start();
    }

    @After
    public void clearSetting() {
        System.clearProperty("jdbc.driver");
        System.clearProperty("jdbc.url");
    }

    @Test
    public void connectOpensThenReportsOnline() throws Exception {
        assertTrue(await(starter._connect()));
        assertTrue(starter._online);
        assertEquals("Ligação estabelecida...", starter._mensagem);
        // A second connect while the connection is open still reports success and logs that the
        // link is working.
        assertTrue(await(starter._connect()));
        assertTrue(StarterTest.logged("Ligação operacional"));
    }

    @Test
    public void connectFailsOnClosedPort() throws Exception {
        // Port 1 on the loopback address refuses the connection, so the asynchronous open fails
        // and posts its ready event with false.
        starter._driver = "net.sourceforge.jtds.jdbc.Driver";
        starter._jdbcurl = "jdbc:jtds:sqlserver://127.0.0.1:1;databaseName=MOV2011";
        assertFalse(await(starter._connect()));
        assertFalse(starter._online);
        assertEquals("Check unfiltered logs for JDBC errors.", starter._mensagem);
    }

    @Test
    public void listaUsersMapsUsersFromA() throws Exception {
        assertTrue(await(starter._listausers()));
        // The expected map leaves out the 0SYS row seeded in start; Map.equals compares contents,
        // so the wrapped LinkedHashMap matches Map.of.
        assertEquals(Map.of("ADMIN", "Administrador", "JOAO", "João"), starter._usrmap.getObject());
        assertTrue(StarterTest.logged("Id: 3, Name: JOAO"));
    }

    @Test
    public void listaUsersFailsWithoutTable() throws Exception {
        try (Connection db = DriverManager.getConnection(URL, "sa", "<password>")) {
            // Without the table the query fails on its background thread, so its query-complete
            // event carries false.
            db.createStatement().execute("DROP TABLE Users");
        }
        assertFalse(await(starter._listausers()));
    }

    @Test
    public void closeConnectionCloses() throws Exception {
        await(starter._connect());
        starter._closeconnection();
        assertTrue(starter._mysql.getObject().isClosed());
        assertTrue(await(starter._listausers()));
    }
}
