package exceptions;

/** A command for an app that can't be formed or has no handler. */
public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }
}
