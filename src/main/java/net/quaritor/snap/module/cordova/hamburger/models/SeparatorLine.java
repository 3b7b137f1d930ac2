package net.quaritor.snap.module.cordova.hamburger.models;

/**
 * Gson-bound separator-line settings of the menu list (MenuDetails "showSeparatorLineLine").
 * Nothing reads its values yet, so it holds none.
 */
public class SeparatorLine {
}
