package net.quaritor.snap.controllers.impl;

import com.google.inject.Inject;

import contract.ContractManager;
import net.quaritor.snap.module.listview.ListViewHandler;
import net.quaritor.snap.module.listview.ListViewHandlerV1;

/**
 * Provider for new ListViewHandler to be consumed by different versions.
 */
public class ListViewHandlerProvider {
    private final ContractManager contractManager;
    private final ListViewHandlerV1 listViewHandlerV1;

    /**
     * Constructor
     * @param contractManager - ContractManager instance
     * @param listViewHandlerV1 - ListViewHandlerV1 instance
     */
    @Inject
    public ListViewHandlerProvider(ContractManager contractManager, ListViewHandlerV1 listViewHandlerV1) {
        this.contractManager = contractManager;
        this.listViewHandlerV1 = listViewHandlerV1;
    }

    /**
     * Get ListViewHandler instance
     * @param deviceId - Id of the selected device.
     * @param appId - Unique identifier of an application.
     * @param environmentId - Id of the environment
     * @return - ListViewHandler
     */
    public ListViewHandler getListViewHandler(final String deviceId, final int appId, final String environmentId) {
        // Every contract version receives the same injected ListViewHandlerV1 instance.
        contractManager.getContractVersion(deviceId, appId, environmentId);
        return listViewHandlerV1;
    }

}
