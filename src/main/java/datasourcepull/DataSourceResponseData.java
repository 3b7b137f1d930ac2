package datasourcepull;

import java.util.ArrayList;
import java.util.List;

import app.datasource.document.DataSourceDocument;

/** The data-source documents sent back, and the ids of those deleted on the server. */
public class DataSourceResponseData {
    private List<DataSourceDocument> documents = new ArrayList<>();
    private List<String> deletedDocs = new ArrayList<>();

    public List<DataSourceDocument> getDocuments() {
        return documents;
    }

    public List<String> getDeletedDocs() {
        return deletedDocs;
    }
}
