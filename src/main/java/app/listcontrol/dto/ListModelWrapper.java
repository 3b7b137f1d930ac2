/*
 * Wraps a map from string keys to values of type T, so Gson writes or reads the whole map under
 * the single JSON key listModel.
 */
package app.listcontrol.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * This class wraps list model of type generic
 */
public class ListModelWrapper<T> {

    @SerializedName("listModel")
    private final Map<String, T> listModel;

    public ListModelWrapper(final Map<String, T> listModel) {
        this.listModel = listModel;
    }

    public Map<String, T> getListModel() {
        return listModel;
    }
}
