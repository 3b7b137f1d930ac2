/*
 * Reuses FormAssetValue's asset ID and caption unchanged under a file type.
 */
package app.form;

public class FormFileValue extends FormAssetValue
{
}
