/*
 * Combines GroupDividerMenu with SubMenu, so one type offers both submenu behaviour and the
 * group-divider toggle.
 */
package menu.compat;

import android.view.SubMenu;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface GroupDividerSubMenu extends GroupDividerMenu, SubMenu {
}
