package menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

/**
 * Shows a SupportSubMenu as a framework SubMenu: the menu calls go through MenuWrapperICS, the
 * sub-menu calls straight to the wrapped sub-menu.
 */
class SubMenuWrapper extends MenuWrapperICS implements SubMenu {
  private final Context context;
  private final SupportSubMenu subMenu;

  SubMenuWrapper(Context context, SupportSubMenu subMenu) {
    super(context, subMenu);
    this.context = context;
    this.subMenu = subMenu;
  }

  @Override
  public SubMenu setHeaderTitle(int titleRes) {
    this.subMenu.setHeaderTitle(titleRes);
    return this;
  }

  @Override
  public SubMenu setHeaderTitle(CharSequence title) {
    this.subMenu.setHeaderTitle(title);
    return this;
  }

  @Override
  public SubMenu setHeaderIcon(int iconRes) {
    this.subMenu.setHeaderIcon(iconRes);
    return this;
  }

  @Override
  public SubMenu setHeaderIcon(Drawable icon) {
    this.subMenu.setHeaderIcon(icon);
    return this;
  }

  @Override
  public SubMenu setHeaderView(View view) {
    this.subMenu.setHeaderView(view);
    return this;
  }

  @Override
  public void clearHeader() {
    this.subMenu.clearHeader();
  }

  @Override
  public SubMenu setIcon(int iconRes) {
    this.subMenu.setIcon(iconRes);
    return this;
  }

  @Override
  public SubMenu setIcon(Drawable icon) {
    this.subMenu.setIcon(icon);
    return this;
  }

  /**
   * The item is wrapped like MenuWrapper wraps items; one that is not a SupportMenuItem is
   * returned as it is.
   */
  @Override
  public MenuItem getItem() {
    MenuItem item = this.subMenu.getItem();
    if (item instanceof SupportMenuItem) {
      return new MenuItemWrapperICS(this.context, (SupportMenuItem) item);
    }
    return item;
  }
}
