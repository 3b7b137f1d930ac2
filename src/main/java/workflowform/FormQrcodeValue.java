package workflowform;

import app.form.FormAssetValue;

/** An asset of a QR code widget in a workflow form; only the class tells it from the other asset values. */
public class FormQrcodeValue extends FormAssetValue {
}
