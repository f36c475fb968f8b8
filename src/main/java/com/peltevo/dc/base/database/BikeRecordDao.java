package com.peltevo.dc.base.database;

import com.peltevo.dc.base.model.BikeRecordBean;

import java.util.List;

/**
 * Local store of the lock's ride records that are not yet accepted by the server.
 */
public interface BikeRecordDao {

    /** Inserts the record, replacing one with the same record id. */
    void saveRecord(BikeRecordBean record);

    void deleteRecord(String recordId);

    /** Stores the record's new tag. */
    void updateRecordTag(BikeRecordBean record);

    /** The account's stored records, oldest first. */
    List<BikeRecordBean> getRecordsByAccount(String accountId);
}
