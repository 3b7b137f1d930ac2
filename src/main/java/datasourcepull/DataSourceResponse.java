/*
 * Holds a pull's outcome in three fields with getters only; isSuccessful() starts false, and data
 * and error start null until the fields are filled from outside.
 */
package datasourcepull;

import net.quaritor.snap.model.ErrorResponse;

/** The answer of pullDatasourceDocJson. */
public class DataSourceResponse {
    private boolean isSuccessful;
    private DataSourceResponseData data;
    private ErrorResponse error;

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public DataSourceResponseData getData() {
        return data;
    }

    public ErrorResponse getError() {
        return error;
    }
}
