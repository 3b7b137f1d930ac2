package net.quaritor.snap.module.cordova.hamburger.models;

/**
 * Gson-bound "events" block of a hamburger configuration. The open, close and click events reach
 * the web app through HamburgerPlugin's callbacks, so nothing reads values from here.
 */
public class Events {
}
