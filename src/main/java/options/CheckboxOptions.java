package options;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.radio.RadioOption;

/** The value of a checkbox widget sent to the workflow server: the checked options. */
public class CheckboxOptions {
    @SerializedName("options")
    private List<RadioOption> options = new ArrayList<>();

    public void setOptions(List<RadioOption> options) {
        this.options = options;
    }
}
