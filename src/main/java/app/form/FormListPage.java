/*
 * Takes FormPage's widget and entry lists unchanged under a list-page type.
 */
package app.form;

public class FormListPage extends FormPage
{

}
