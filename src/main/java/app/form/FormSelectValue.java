/*
 * Reuses the id and value pair of FormIdValue unchanged under a select type.
 */
package app.form;

public class FormSelectValue extends FormIdValue
{

}
