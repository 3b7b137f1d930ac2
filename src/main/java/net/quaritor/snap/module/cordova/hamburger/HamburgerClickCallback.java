/*
 * Receives the action string of a tapped hamburger menu entry.
 */
package net.quaritor.snap.module.cordova.hamburger;

public interface HamburgerClickCallback {
    void onHamburgerClick(String action);
}
