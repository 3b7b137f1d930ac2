/*
 * Mutable description of one replication batch: an id, a type string, and lists of parent and
 * asset document ids. It also holds the ReplicationMeta of its run and an error slot. Getters
 * return the stored lists themselves, so a caller that adds to them changes the batch.
 */
package app.replication2;

import java.util.ArrayList;
import java.util.List;

public class ReplicationBatch {

	private String batchId;
	private List<String> parentDocs;
	private List<String> assetDocs;
	private String batchType;
	private ReplicationMeta customReplicationMeta;
	private ReplicationError customReplicationError;

	/**
	 * Only the two lists are created here. batchId, batchType, meta and error stay null until set,
	 * so readers of those four must allow for null.
	 */
	public ReplicationBatch() {
		this.parentDocs = new ArrayList();
		this.assetDocs = new ArrayList();
	}

	public List<String> getAssetDocs() {
		return this.assetDocs;
	}

	public String getBatchId() {
		return this.batchId;
	}

	public String getBatchType() {
		return this.batchType;
	}

	public ReplicationError getError() {
		return this.customReplicationError;
	}

	public ReplicationMeta getMeta() {
		return this.customReplicationMeta;
	}

	public List<String> getParentDocs() {
		return this.parentDocs;
	}

	public void setAssetDocs(List<String> assetDocs) {
		this.assetDocs = assetDocs;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public void setBatchType(String batchType) {
		this.batchType = batchType;
	}

	public void setError(ReplicationError customReplicationError) {
		this.customReplicationError = customReplicationError;
	}

	public void setMeta(ReplicationMeta customReplicationMeta) {
		this.customReplicationMeta = customReplicationMeta;
	}

	public void setParentDocs(List<String> parentDocs) {
		this.parentDocs = parentDocs;
	}
}
