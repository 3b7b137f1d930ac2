/*
 * Room entity for the "DeviceLocalStorageEntity" table, a document store in which each row holds a
 * document id, a type string and the document body as JSON text. The constructor sets all three
 * columns, and the getters and setters give Room access to the private fields.
 */
package app.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * The unique index on DocId matches the primary key, so each document id can occur only once.
 */
@Entity(
        tableName = DeviceLocalStorageEntity.TABLE_NAME,
        indices = {
            @Index(
                    unique = true,
                    value = DeviceLocalStorageEntity.DOC_ID
            )
        }
)
public class DeviceLocalStorageEntity {

    public static final String TABLE_NAME = "DeviceLocalStorageEntity";
    public static final String DOC_ID = "DocId";
    public static final String DOC_TYPE = "DocType";
    public static final String JSON = "Json";

    // The document id alone identifies a row, so the same id cannot be used for documents of two
    // different types.
    @ColumnInfo(name = DOC_ID)
    @PrimaryKey
    @NotNull
    private String docId;

    // The type string is a separate column so that queries can select documents by type without
    // parsing the JSON.
    @ColumnInfo(name = DOC_TYPE)
    @NotNull
    private String docType;

    @ColumnInfo(name = JSON)
    @NotNull
    private String json;

    // Copies the three values into the fields without checks.
    @Inject
    public DeviceLocalStorageEntity(@NotNull String docId, @NotNull String docType, @NotNull String json) {
        this.docId = docId;
        this.docType = docType;
        this.json = json;
    }

    @NotNull
    public String getDocId() {
        return docId;
    }

    public void setDocId(@NotNull String docId) {
        this.docId = docId;
    }

    @NotNull
    public String getDocType() {
        return docType;
    }

    public void setDocType(@NotNull String docType) {
        this.docType = docType;
    }

    @NotNull
    public String getJson() {
        return json;
    }

    public void setJson(@NotNull String json) {
        this.json = json;
    }

}
