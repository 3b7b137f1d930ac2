package dialogs;

/**
 * Look of a dialog shown by DialogHelper: the app's own style, or the style of the running web
 * app (its theme colours and fonts).
 */
public enum DialogStyle {
    DEFAULT,
    APP_LEVEL
}
