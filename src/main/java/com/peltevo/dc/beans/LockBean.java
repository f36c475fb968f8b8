/*
 * Holds lock and bike identifiers, the lock state and the rent permission as received, and exposes
 * canRent as a boolean.
 */
package com.peltevo.dc.beans;

import java.io.Serializable;

public class LockBean implements Serializable {

    private String bikeId;
    private String lockId;
    private String lockState;
    /**
     * "1" 表示可以租车
     */
    private String canRent;

    public String getBikeId() {
        return bikeId;
    }

    /**
     * True only for the exact string "1"; null, "0" or " 1" give false, and putting the constant
     * first avoids a null dereference.
     */
    public boolean getCanRent() {
        return "1".equals(canRent);
    }

    public String getLockId() {
        return lockId;
    }

    public String getLockState() {
        return lockState;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setCanRent(String canRent) {
        this.canRent = canRent;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public void setLockState(String lockState) {
        this.lockState = lockState;
    }

    @Override
    public String toString() {
        // Prints canRent as its raw string, not as the boolean that getCanRent returns.
        return "LockBean{" +
                "bikeId='" + bikeId + '\'' +
                ", lockId='" + lockId + '\'' +
                ", lockState='" + lockState + '\'' +
                ", canRent='" + canRent + '\'' +
                '}';
    }
}
