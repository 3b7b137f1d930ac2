/*
 * Holds the state and injected helpers shared by the pull, pull-meta and push executors. The
 * constructor creates an empty ReplicationStatusData and fills the injected fields through the
 * service locator's injector, so subclasses can use the parser, network, JSON, DAO, preference,
 * storage and contract helpers right away. Callers supply the ReplicationMeta, the
 * ReplicationBatch and the callback a subclass reports to through the setters before execute,
 * because the subclasses read meta's filter while building requests.
 */
package net.quaritor.snap.module.datasyncengine.syncexecutors;

import javax.inject.Inject;

import app.replication2.ReplicationBatch;
import app.replication2.ReplicationMeta;
import app.replication2.ReplicationStatusData;

import sqlite.SqLiteContractManager;

import callbacks.ReplicationPullExecutorCallback;
import callbacks.ReplicationPullMetaExecutorCallback;
import callbacks.ReplicationPushExecutorCallback;

import preferences.AppSharedPreferences;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.datasyncengine.parsers.CustomReplicationRecordsParser;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.StorageHelper;

import app.records.RecordContract;

public class ReplicationExecutorBase {

	@Inject
	CustomReplicationRecordsParser parser;
	@Inject
	NetworkHelper networkHelper;
	@Inject
	GsonHelper jsonUtils;
	@Inject
	CustomReplicationDao dbHelper;
	@Inject
	AppSharedPreferences appSharedPreferences;
    @Inject
    protected StorageHelper storageHelper;
    @Inject
    protected SqLiteContractManager sqLiteContractManager;

	/**
	 * Package-private so subclasses read it directly; its filter supplies the device, app and
	 * environment ids used for requests and local writes.
	 */
	ReplicationMeta meta;
	ReplicationBatch batch;
	/**
	 * There are three callback slots, but each subclass notifies only its own, so the other two
	 * may stay null.
	 */
	ReplicationPushExecutorCallback pushCallback;
	ReplicationPullExecutorCallback pullCallback;
	ReplicationPullMetaExecutorCallback pullMetaCallback;
	/**
	 * Set by cancel in each subclass and checked in its network callbacks.
	 */
	boolean cancelled;
	ReplicationStatusData statusData;

	/**
	 * Package-private, so only classes in this package can create executors through it.
	 */
	ReplicationExecutorBase() {
        statusData = new ReplicationStatusData();
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

	public ReplicationBatch getBatch() {
		return batch;
	}

	public ReplicationMeta getMeta() {
		return meta;
	}

	public CustomReplicationRecordsParser getParser() {
		return parser;
	}

	public ReplicationStatusData getStatusData() {
		return statusData;
	}

	/**
	 * Returns the contract SqLiteContractManager holds for the device. The pull executors cast it
	 * to RecordDeleteHelper, so that contract must implement it.
	 */
	protected RecordContract getRecordContract(String deviceId) {
        return sqLiteContractManager.getContract(deviceId);
    }

	public NetworkHelper getNetworkHelper() {
		return networkHelper;
	}

	public void setPullCallback(ReplicationPullExecutorCallback pullCallback) {
		this.pullCallback = pullCallback;
	}

	public void setPullMetaCallback(ReplicationPullMetaExecutorCallback pullMetaCallback) {
		this.pullMetaCallback = pullMetaCallback;
	}

	public void setPushCallback(ReplicationPushExecutorCallback pushCallback) {
		this.pushCallback = pushCallback;
	}

	public void setBatch(ReplicationBatch batch) {
		this.batch = batch;
	}

	public void setMeta(ReplicationMeta meta) {
		this.meta = meta;
	}

	public void setParser(CustomReplicationRecordsParser parser) {
		this.parser = parser;
	}

	public void setStatusData(ReplicationStatusData statusData) {
		this.statusData = statusData;
	}

	public void setNetworkHelper(NetworkHelper networkHelper) {
		this.networkHelper = networkHelper;
	}
}
