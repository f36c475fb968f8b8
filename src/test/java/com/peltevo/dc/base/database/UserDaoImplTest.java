/*
 * Saves two users through the singleton UserDao, updates one of them and reads both back. The
 * update must change only its own row. A missing id must read as null. Saving an existing id again
 * must replace the whole row.
 */
package com.peltevo.dc.base.database;

import com.peltevo.dc.base.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The local user table: one row per account id, updated in place by the lock module. */
@RunWith(RobolectricTestRunner.class)
public class UserDaoImplTest {

    @Test
    public void rowsAreKeyedByAccountAndUpdatedInPlace() {
        UserDao dao = UserDaoImpl.getInstance(RuntimeEnvironment.getApplication());
        UserModel a = new UserModel("1001", "Ann");
        a.bikeCode = "B1";
        dao.saveUser(a);
        dao.saveUser(new UserModel("1002", "Bob"));

        a.bType = 2;
        a.oType = 1;
        a.beginTime = "1700000000";
        a.name = "Ann's name";
        dao.updateUser(a);

        UserModel read = dao.getUser("1001");
        assertEquals(2, read.bType);
        assertEquals(1, read.oType);
        assertEquals("B1", read.bikeCode);
        assertEquals("1700000000", read.beginTime);
        assertEquals("Ann's name", read.name);
        assertEquals("Bob", dao.getUser("1002").name);
        assertEquals(0, dao.getUser("1002").bType);
        assertNull(dao.getUser("1003"));

        // Saving a fresh model under 1001 brings bType back to 0, so saveUser replaces the row
        // rather than merging into it.
        dao.saveUser(new UserModel("1001", "Ann"));
        assertEquals(0, dao.getUser("1001").bType);
    }
}
