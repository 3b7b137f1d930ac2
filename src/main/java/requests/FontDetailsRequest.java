package requests;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The body of device/apps/fontFaces: the font files whose download addresses are wanted. */
public class FontDetailsRequest {

    @SerializedName("fontDetails")
    private final List<FontDetailsItem> fontDetails;

    public FontDetailsRequest(List<FontDetailsItem> fontDetails) {
        this.fontDetails = fontDetails;
    }
}
