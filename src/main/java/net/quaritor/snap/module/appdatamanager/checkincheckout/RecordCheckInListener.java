/*
 * Callback contract for the end of a record check-in request.
 */
package net.quaritor.snap.module.appdatamanager.checkincheckout;

public interface RecordCheckInListener {
    void checkInSucceeded();

    void checkInFailed(int errorCode,String error,String message);
}
