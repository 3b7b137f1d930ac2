/*
 * Holds no members.
 */
package net.quaritor.snap.ui.activities.fragments;

public final class FragmentsHelper {
}
