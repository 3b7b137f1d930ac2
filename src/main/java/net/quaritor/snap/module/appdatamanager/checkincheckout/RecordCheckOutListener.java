/*
 * Callback contract for the end of a record checkout request.
 */
package net.quaritor.snap.module.appdatamanager.checkincheckout;

public interface RecordCheckOutListener {
    void checkOutFailed(int errorCode, String error, String message);

    void checkOutSucceeded();
}
