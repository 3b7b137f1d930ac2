/*
 * Declares no members of its own; all behavior comes from BaseModel.
 */
package app.widget2;

import app.model.BaseModel;

public class GeolocationWidgetValue extends BaseModel {
}
