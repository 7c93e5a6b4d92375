/*
 * Realm model of navigation menu entries received as JSON. Each entry has a type, a target object
 * id or URL, a display name, a seen flag and a sort position. parseJsonResponseAndSaveToRealm
 * creates each entry under a fresh random id inside the caller's transaction and copies the fields
 * present in the JSON. Queries keep only types known to MenuType and order them by sortValue. The
 * menu count in shared prefs splits visible entries from hidden ones, which drives the hidden-item
 * checks. openMenuItem maps the entry's type to the screen it launches.
 */
package com.zenririx.android.zenririx.data.realm;

import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.services.posts.PostsService;
import com.zenririx.android.zenririx.ui.HtmlActivity;
import com.zenririx.android.zenririx.ui.articles.ArticlesActivity;
import com.zenririx.android.zenririx.ui.follow.FollowAuthorsThemesActivity;
import com.zenririx.android.zenririx.utils.RealmJsonImporter;
import com.zenririx.android.zenririx.utils.StringUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends RealmObject {

  @PrimaryKey
  public String id;
  public String objectId;
  public String url;
  public String name;
  public boolean seen;
  public String type;
  public int sortValue;

  public static final int DEFAULT_MENU_ITEMS_COUNT = 6;

  public interface ColumnNames {
    String MENU_SORT = "sortValue";
    String MENU_ID = "id";
    String MENU_TYPE = "type";
    String MENU_SEEN = "seen";
  }

  public enum JsonField {
    ID("id"),
    URL("url"),
    NAME("name"),
    TYPE("type");

    private String fieldName;

    JsonField(String fieldName) {
      this.fieldName = fieldName;
    }

    public String getFieldName() {
      return this.fieldName;
    }
  }

  public String getObjectId() {
    return objectId;
  }

  public String getUrl() {
    return url;
  }

  public String getName() {
    return StringUtils.unescape(name);
  }

  public String getTypeValue() {
    return type;
  }

  /**
   * Returns null for a type string that no MenuType matches.
   */
  public MenuType getType() {
    return MenuType.getMenuType(getTypeValue());
  }

  public boolean isSeen() {
    return seen;
  }

  public void openMenuItem(AppCompatActivity activity) {
    MenuType type = getType();
    // Entries with an unknown type do nothing when opened.
    if (type == null) {
      return;
    }
    switch (type) {
      case CATEGORY:
      case AUTHOR:
      case TAG:
        // Category, author and tag entries open a listing only when they carry an object id.
        if(!TextUtils.isEmpty(getObjectId())) {
          Intent intent = ArticlesActivity.getIntent(activity, this.getName(), this.getObjectId(), this.getTypeValue(), null, this.getUrl(), null);
          // REQUEST_CODE_ARTICLES is the request code the calling activity receives in its result.
          activity.startActivityForResult(intent, BaseActivity.REQUEST_CODE_ARTICLES);
        }
        break;
      case TAGS:
        FollowAuthorsThemesActivity.startActivityForTags(activity);
        break;
      case URL:
        if(!TextUtils.isEmpty(getUrl())) {
          HtmlActivity.startActivityForUrl(activity, getUrl());
        }
        break;
      case BLOGS:
        ArticlesActivity.startActivityForCustomListing(activity, getName(), PostsService.LoaderType.BLOGS, getUrl());
        break;
      case LATEST:
        ArticlesActivity.startActivityForCustomListing(activity, getName(), PostsService.LoaderType.LATEST, getUrl());
        break;
      case TRENDING:
        ArticlesActivity.startActivityForCustomListing(activity, getName(), PostsService.LoaderType.TRENDING, getUrl());
        break;
    }
  }

  /**
   * Concatenates the type with the object id, or with the URL for URL entries, skipping empty
   * parts. For example, type "tag" with object id "5" gives "tag5", and an entry with neither a
   * type nor an id gives "".
   */
  public String getUniqueIdentifier() {
    String value = "";
    if(!TextUtils.isEmpty(getTypeValue())) {
      value += getTypeValue();
    }

    // The null check adds no case: any type other than URL, including an unknown one, takes this
    // branch.
    if (getType() == null || getType() != MenuType.URL) {
      if(!TextUtils.isEmpty(getObjectId())) {
        value += getObjectId();
      }
      return value;
    }

    if(!TextUtils.isEmpty(getUrl())) {
      value += getUrl();
    }
    return value;
  }

  /**
   * Only sets the field, so for a stored entry the caller must be inside a write transaction.
   */
  public void markAsSeen() {
    seen = true;
  }

  public static Menu find(Realm realm, String menuId) {
    if (menuId == null) {
      return null;
    }
    return realm.where(Menu.class).equalTo(ColumnNames.MENU_ID, menuId).findFirst();
  }

  public static RealmResults<Menu> getAll(Realm realm) {
    return getSettingsMenu(realm, null);
  }

  public static RealmResults<Menu> getSettingsMenu(Realm realm, Integer limit) {
    RealmQuery<Menu> query = realm.where(Menu.class);
    // Entries whose type string is not one of the MenuType names are left out of all menu queries.
    query.in(ColumnNames.MENU_TYPE, MenuType.getTypes());
    query.sort(ColumnNames.MENU_SORT, Sort.ASCENDING);
    if (limit != null) {
      // The limit is applied after sorting, so it keeps the first N entries by sortValue.
      query.limit(limit);
    }
    return query.findAll();
  }

  public static boolean containsUnreadMenuItem(Realm realm) {
    RealmQuery<Menu> query = realm.where(Menu.class);
    query.in(ColumnNames.MENU_TYPE, MenuType.getTypes());
    query.equalTo(ColumnNames.MENU_SEEN, false);
    // Counts unseen entries across the whole menu, whether they are visible or hidden.
    return query.count() > 0;
  }

  public static boolean containsHiddenUnreadMenuItem(Realm realm) {
    RealmResults<Menu> menuList = Menu.getAll(realm);
    int menuToShowMaxCount = BaseApplication.getInstance().getSharedPrefsData().getMenuCount();
    if (menuList.size() > menuToShowMaxCount) {
      // Positions from the menu count onward are the hidden ones. For example, with a count of 6
      // and 9 entries, positions 6, 7 and 8 are checked.
      for (int i = menuToShowMaxCount; i < menuList.size(); i++) {
        if (!menuList.get(i).isSeen()) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean containsHiddenMenuItem(Realm realm) {
    RealmResults<Menu> menuList = Menu.getAll(realm);
    int maxMenuItemCount = BaseApplication.getInstance().getSharedPrefsData().getMenuCount();
    return menuList.size() > maxMenuItemCount;
  }

  public static Menu parseJsonResponseAndSaveToRealm(JSONObject item, Realm realm, int sortValue) throws JSONException {
    // A new random id means find almost always returns null, so each call adds a new record
    // instead of updating an earlier one.
    String menuId = UUID.randomUUID().toString();
    Menu menu = Menu.find(realm, menuId);
    if (menu == null) {
      try {
        menu = realm.createObject(Menu.class, menuId);
      } catch (RealmPrimaryKeyConstraintException e) {
        e.printStackTrace();
        menu = Menu.find(realm, menuId);
      }
    }

    RealmJsonImporter jsonHelper = new RealmJsonImporter(item);
    // sortValue comes from the caller, so menu order follows the order in which the caller imports
    // the items.
    menu.sortValue = sortValue;
    // A field missing from the JSON keeps the current value, which is null on a freshly created
    // record.
    menu.objectId = jsonHelper.parseStringIfPresentInJson(JsonField.ID.getFieldName(), menu.objectId);
    menu.url = jsonHelper.parseStringIfPresentInJson(JsonField.URL.getFieldName(), menu.url);
    menu.name = jsonHelper.parseStringIfPresentInJson(JsonField.NAME.getFieldName(), menu.name);
    menu.type = jsonHelper.parseStringIfPresentInJson(JsonField.TYPE.getFieldName(), menu.type);
    return menu;
  }

  public enum MenuType {

    TAG("tag"),
    CATEGORY("category"),
    AUTHOR("author"),
    URL("url"),
    LATEST("latest"),
    TRENDING("trending"),
    BLOGS("blogs"),
    TAGS("tags");

    private String name;

    MenuType(String name) {
      this.name = name;
    }

    public String getFieldName() {
      return this.name;
    }

    /**
     * Returns the lowercase type strings in declaration order, for use in query.in filters.
     */
    public static String[] getTypes() {
      MenuType[] typeArray = MenuType.values();
      String[] stringArray = new String[typeArray.length];
      for (int i = 0; i < typeArray.length; i++) {
        stringArray[i] = typeArray[i].name;
      }
      return stringArray;
    }

    /**
     * Uses an exact, case-sensitive match; null or unknown input returns null.
     */
    public static MenuType getMenuType(String type) {
      for (MenuType menuType : MenuType.values()) {
        if (menuType.getFieldName().equals(type)) {
          return menuType;
        }
      }
      return null;
    }
  }
}
