/*
 * Maps support-library menu items and submenus to framework wrappers. Each wrapper is cached by
 * its support object, so repeated lookups return the same wrapper instance. Both caches are
 * created lazily on the first lookup. removeGroup and removeItem drop item entries as items leave
 * the menu, while submenu entries are cleared only by clearCache.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

abstract class MenuWrapper {
  final Context context;
  private SimpleArrayMap<SupportMenuItem, MenuItem> menuItemCache;
  private SimpleArrayMap<SupportSubMenu, SubMenu> subMenuCache;

  MenuWrapper(Context context) {
    this.context = context;
  }

  /**
   * Items that are not SupportMenuItem are returned unchanged. The cache is created only on first
   * use.
   */
  final MenuItem getMenuItemWrapper(MenuItem item) {
    if ((item instanceof SupportMenuItem)) {
      SupportMenuItem baseItem = (SupportMenuItem) item;
      if (this.menuItemCache == null) {
        this.menuItemCache = new SimpleArrayMap<>();
      }
      // On a miss a wrapper is built once and stored, so later calls for the same item return that
      // instance.
      MenuItem wrapper = this.menuItemCache.get(item);
      if (wrapper == null) {
        wrapper = new MenuItemWrapperICS(this.context, baseItem);
        this.menuItemCache.put(baseItem, wrapper);
        return wrapper;
      }
      return wrapper;
    }
    return item;
  }

  /**
   * Menus that are not SupportSubMenu are returned unchanged. The cache is created only on first use.
   */
  final SubMenu getSubMenuWrapper(SubMenu menu) {
    if ((menu instanceof SupportSubMenu)) {
      SupportSubMenu baseMenu = (SupportSubMenu) menu;
      if (this.subMenuCache == null) {
        this.subMenuCache = new SimpleArrayMap<>();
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

  final void removeGroup(int groupId) {
    // With no cache nothing was ever wrapped, so there is nothing to remove.
    if (this.menuItemCache == null) {
      return;
    }
    int i = 0;
    for (; ; ) {
      if (i >= this.menuItemCache.size()) {
        return;
      }
      if (this.menuItemCache.keyAt(i).getGroupId() == groupId) {
        this.menuItemCache.removeAt(i);
        // removeAt shifts later entries down one slot, so the index steps back to check that slot
        // again. For example, removing at 2 moves the old entry 3 into slot 2.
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
      if (this.menuItemCache.keyAt(i).getItemId() == itemId) {
        this.menuItemCache.removeAt(i);
        // Only the first cached entry with this id is removed.
        return;
      }
      i += 1;
    }
  }
}
