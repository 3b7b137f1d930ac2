/*
 * Gson-mapped value of a rating widget. It holds the kind, the current and maximum rating, filled
 * and empty icon strings, a size, a click setting and a dataGeny link, with plain getters and
 * setters.
 */
package app.widget3;

import com.google.gson.annotations.SerializedName;

public class RatingValue {

    @SerializedName("type")
    private String type;

    /**
     * value and maxRating are primitive ints, so a missing key reads as 0, the same as an explicit
     * 0. Nothing in this class ties value to maxRating.
     */
    @SerializedName("value")
    private int value;

    @SerializedName("maxRating")
    private int maxRating;

    @SerializedName("filledIcon")
    private String filledIcon;

    @SerializedName("emptyIcon")
    private String emptyIcon;

    @SerializedName("size")
    private String size;

    @SerializedName("click")
    private String click;

    /**
     * The JSON key is dataGeny, while the field and its accessors use dataGenyId.
     */
    @SerializedName("dataGeny")
    private String dataGenyId;

    public String getClick() {
        return click;
    }

    public String getDataGenyId() {
        return dataGenyId;
    }

    public String getEmptyIcon() {
        return emptyIcon;
    }

    public String getFilledIcon() {
        return filledIcon;
    }

    public int getMaxRating() {
        return maxRating;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the same value field that getValue returns.
     */
    public int getRating() {
        return value;
    }

    public int getValue() {
        return value;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public void setDataGenyId(String dataGenyId) {
        this.dataGenyId = dataGenyId;
    }

    public void setEmptyIcon(String emptyIcon) {
        this.emptyIcon = emptyIcon;
    }

    public void setFilledIcon(String filledIcon) {
        this.filledIcon = filledIcon;
    }

    public void setMaxRating(int maxRating) {
        this.maxRating = maxRating;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
