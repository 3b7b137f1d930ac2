/*
 * An empty final class that declares no constants, fields or methods.
 */
package net.quaritor.snap.module.lockdown.service;

@SuppressWarnings("unused")
public final class LockdownServiceConstants {
}
