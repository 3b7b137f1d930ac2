/*
 * Drag direction a drawer has locked into; NONE means no direction is fixed yet.
 */
package net.quaritor.snap.ui.activities.lockdown;

enum LockdownDrawerDirection {
    DOWNWARDS,
    UPWARDS,
    NONE
}
