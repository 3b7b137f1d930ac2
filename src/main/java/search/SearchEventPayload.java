package search;

import com.google.gson.annotations.SerializedName;

/**
 * What the search toolbar sends to the web app's onSearchEvent callback: whether the search bar
 * is open and the text typed in it.
 */
public class SearchEventPayload {

    @SerializedName("isSearchEnabled")
    private boolean isSearchEnabled;

    @SerializedName("searchText")
    private String searchText;

    public void setSearchEnabled(boolean searchEnabled) {
        this.isSearchEnabled = searchEnabled;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
