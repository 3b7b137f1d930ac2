package datasourcepull;

import java.util.List;

/** The body of pullDatasourceDocJson: the ids of the data-source documents wanted. */
public class DataSourceDocsRequest {
    private List<String> docIds;

    public void setDocIds(List<String> docIds) {
        this.docIds = docIds;
    }
}
