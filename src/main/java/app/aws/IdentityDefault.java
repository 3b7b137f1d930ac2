package app.aws;

/**
 * The "Default" entry of the IdentityManager section; it carries no settings.
 */
public class IdentityDefault {
}
