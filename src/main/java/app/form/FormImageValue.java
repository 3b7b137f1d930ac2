/*
 * Reuses FormAssetValue's asset ID and caption unchanged under an image type.
 */
package app.form;

public class FormImageValue extends FormAssetValue
{
}
