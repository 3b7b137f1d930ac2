/*
 * Declares an empty final class with no members or behavior.
 */
package net.quaritor.snap.module.cordova.businessapps;

public final class BusinessAppsUtils {
}
