package menu.compat;

import android.view.Menu;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface GroupDividerMenu extends Menu {

    int NONE = 0;

    /**
     * The lower 16 bits hold the user value; shift right by USER_SHIFT to read it.
     */
    int USER_MASK = 0x0000ffff;

    int USER_SHIFT = 0;

    int CATEGORY_MASK = 0xffff0000;

    int FLAG_GROUP_DIVIDER = 69647;

    int FLAG_ITEM_FLAGS = 0x00000004;

    @Override
    void setGroupDividerEnabled(boolean enabled);

}
