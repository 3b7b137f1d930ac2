package options;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The value of a dropdown or dynamic dropdown widget sent to the workflow server: its options. */
public class AppMetaInfo {
    @SerializedName("options")
    private List<SelectOption> options = new ArrayList<>();

    public void setOptions(List<SelectOption> options) {
        this.options = options;
    }
}
