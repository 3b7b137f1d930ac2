/*
 * Categories that LogWriter switches on to choose the agent, tenant or app log file.
 */
package net.quaritor.snap.module.logging;

public enum LogCategory {
    AGENT,
    TENANT,
    APP
}
