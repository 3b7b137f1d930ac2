/*
 * Takes FormPage's widget and entry lists unchanged under a section-page type.
 */
package app.form;

public class FormSectionPage extends FormPage
{

}
