/*
 * Declares a factory for replications of specific documents, one method per direction, each built
 * from details identifying the app, device, form and replication.
 */
package net.quaritor.snap.module.datasyncengine.handlers;

import net.quaritor.snap.module.datasyncengine.replications.specificdoc.CustomSpecificPullReplication;
import net.quaritor.snap.module.datasyncengine.replications.specificdoc.CustomSpecificPushReplication;
import lockdocs.CustomSpecificReplicationDetails;

public interface SpecificDocReplicationHandler {
    CustomSpecificPushReplication createSpecificPushReplication(CustomSpecificReplicationDetails replicationDetails);

    CustomSpecificPullReplication createSpecificPullReplication(CustomSpecificReplicationDetails replicationDetails);
}
