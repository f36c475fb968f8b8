package com.peltevo.dc.base.database;

import com.peltevo.dc.base.model.UserModel;

/**
 * Local user table, one row per account id.
 */
public interface UserDao {

    /** The stored row for this account, or null when there is none. */
    UserModel getUser(String accountId);

    /** Inserts the row, replacing a row with the same account id. */
    void saveUser(UserModel user);

    /** Updates the row with the user's account id. */
    void updateUser(UserModel user);
}
