/*
 * Reuses the id and value pair of FormIdValue unchanged under a choice type.
 */
package app.form;

public class FormChoiceValue extends FormIdValue
{

}
