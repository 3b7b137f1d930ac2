package net.quaritor.snap.module.cordova.workflow;

public interface SearchEventCallback {
    // isSearchEnabled- whether the search toolbar is visible or not
    // searchText- Entered text when the search toolbar is triggered
    void onSearch(boolean isSearchEnabled, String searchText);
}
