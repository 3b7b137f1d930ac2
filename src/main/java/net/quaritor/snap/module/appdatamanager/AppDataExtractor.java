package net.quaritor.snap.module.appdatamanager;

import listview.ListViewMetadata;

/** Reads stored records into list-view JSON; ExtractAppDataHandlerV1 is what does it. */
public interface AppDataExtractor extends ListDataHandler<ListViewMetadata> {
}
