package datasourcepull;

import models.ErrorInfo;

/** The answer of pullDatasourceDocJson. */
public class DataSourceResponse {
    private boolean isSuccessful;
    private DataSourceResponseData data;
    private ErrorInfo error;

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public DataSourceResponseData getData() {
        return data;
    }

    public ErrorInfo getError() {
        return error;
    }
}
