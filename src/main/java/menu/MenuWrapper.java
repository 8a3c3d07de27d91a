package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.collection.g_2;

import supportmenu.MenuItemBase;
import supportmenu.SubMenuBase;

/**
 * Caches one wrapper per underlying item or sub-menu, so repeated lookups return the same wrapper
 * object.
 */
abstract class MenuWrapper {
  final Context context;
  private g_2<MenuItemBase, MenuItem> menuItemCache;
  private g_2<SubMenuBase, SubMenu> subMenuCache;

  MenuWrapper(Context context) {
    this.context = context;
  }

  /**
   * Items that are not MenuItemBase are returned unchanged. The cache is created only on first
   * use.
   */
  final MenuItem getMenuItemWrapper(MenuItem item) {
    if ((item instanceof MenuItemBase)) {
      MenuItemBase baseItem = (MenuItemBase) item;
      if (this.menuItemCache == null) {
        this.menuItemCache = new g_2<>();
      }
      MenuItem wrapper = this.menuItemCache.get(item);
      if (wrapper == null) {
        wrapper = new MenuItemWrapper(this.context, baseItem);
        this.menuItemCache.put(baseItem, wrapper);
        return wrapper;
      }
      return wrapper;
    }
    return item;
  }

  /**
   * Menus that are not SubMenuBase are returned unchanged. The cache is created only on first use.
   */
  final SubMenu getSubMenuWrapper(SubMenu menu) {
    if ((menu instanceof SubMenuBase)) {
      SubMenuBase baseMenu = (SubMenuBase) menu;
      if (this.subMenuCache == null) {
        this.subMenuCache = new g_2<>();
      }
      SubMenu wrapper = this.subMenuCache.get(baseMenu);
      if (wrapper == null) {
        wrapper = new SubMenuWrapper(this.context, baseMenu);
        this.subMenuCache.put(baseMenu, wrapper);
        return wrapper;
      }
      return wrapper;
    }
    return menu;
  }

  final void clearCache() {
    if (this.menuItemCache != null) {
      this.menuItemCache.clear();
    }
    if (this.subMenuCache != null) {
      this.subMenuCache.clear();
    }
  }

  /**
   * Only the item cache is affected; sub-menu wrappers stay cached.
   */
  final void removeGroup(int groupId) {
    if (this.menuItemCache == null) {
      return;
    }
    int i = 0;
    for (; ; ) {
      if (i >= this.menuItemCache.size()) {
        return;
      }
      if (this.menuItemCache.k(i).getGroupId() == groupId) {
        this.menuItemCache.m(i);
        // After a match the index steps back, so the same position is examined again on the next
        // pass.
        i -= 1;
      }
      i += 1;
    }
  }

  final void removeItem(int itemId) {
    if (this.menuItemCache == null) {
      return;
    }
    int i = 0;
    for (; ; ) {
      if (i >= this.menuItemCache.size()) {
        return;
      }
      // Only the first entry with a matching id is handled, then the method returns.
      if (this.menuItemCache.k(i).getItemId() == itemId) {
        this.menuItemCache.m(i);
        return;
      }
      i += 1;
    }
  }
}
