package workflowform;

import app.form.FormAssetValue;

/** An asset of an audio widget in a workflow form; only the class tells it from the other asset values. */
public class FormAudioValue extends FormAssetValue {
}
