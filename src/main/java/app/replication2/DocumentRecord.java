/*
 * Plain mutable record holding its own id, its parent's id and a type string. Each field is null
 * until its setter runs.
 */
package app.replication2;

public class DocumentRecord {

	private String recordId;
	/**
	 * Stored as given; nothing here checks that it names an existing record.
	 */
	private String parentRecordId;
	private String recordType;

	public String getParentRecordId() {
		return this.parentRecordId;
	}

	public String getRecordId() {
		return this.recordId;
	}

	public String getRecordType() {
		return this.recordType;
	}

	public void setParentRecordId(String parentRecordId) {
		this.parentRecordId = parentRecordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
}
