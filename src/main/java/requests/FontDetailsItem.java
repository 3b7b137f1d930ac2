package requests;

import com.google.gson.annotations.SerializedName;

/** One font file whose download address is asked of the server (device/apps/fontFaces). */
public class FontDetailsItem {

    @SerializedName("fontName")
    private final String fontName;
    @SerializedName("fileName")
    private final String fileName;

    public FontDetailsItem(String fontName, String fileName) {
        this.fontName = fontName;
        this.fileName = fileName;
    }
}
