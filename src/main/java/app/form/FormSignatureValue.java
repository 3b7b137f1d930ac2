/*
 * Reuses FormAssetValue's asset ID and caption unchanged under a signature type.
 */
package app.form;

public class FormSignatureValue extends FormAssetValue
{

}
