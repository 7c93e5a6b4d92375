/*
 * Realm model of an image whose available renditions are stored as a JSON array string and decoded
 * with Gson on each request. Callers pass a target width: getImageSize picks the rendition with
 * the nearest width, and getImageForWebView prefers an already downloaded file over that
 * rendition's remote URL. parseJsonResponseAndSaveToRealm builds the id as "<type>.<json id>",
 * finds or creates the record, and fills in the excerpt and sizes. It must run inside the caller's
 * write transaction. shouldBeDownloaded marks images for download and can be cleared for all
 * records at once.
 */
package com.zenririx.android.zenririx.data.realm;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.utils.RealmJsonImporter;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Image extends RealmObject {

  @PrimaryKey
  String id;
  String excerpt;
  /**
   * Raw JSON array whose objects carry width, height and url, matching the ImageSize fields Gson
   * fills by name.
   */
  String sizesJson;
  boolean shouldBeDownloaded;

  public static final String TYPE_ICON = "icon";
  public static final String TYPE_IMAGE = "image";


  public String getId() {
    return id;
  }

  /**
   * Returns null when the image has no sizes.
   */
  public String getImageUrl(int imageWidth) {
    ImageSize size = getImageSize(imageWidth);
    if (size != null) {
      return size.url;
    }
    return null;
  }

  /**
   * Returns an absolute file path when a local copy exists for the closest rendition, otherwise
   * its remote URL, or null when there are no sizes.
   */
  public String getImageForWebView(int imageWidth) {
    File file = getImageFile(imageWidth);
    if (file != null) {
      return file.getAbsolutePath();
    }
    return getImageUrl(imageWidth);
  }

  private File getImageFile(int width) {
    ImageSize size = getImageSize(width);
    if (size != null) {
      File imageFile = size.getFile(this.getId());
      if (imageFile.exists()) {
        return imageFile;
      }
    }
    return null;
  }

  public ImageSize getImageSize(final int imageWidth) {
    List<ImageSize> sizes = getImageSizes();
    if (sizes != null && !sizes.isEmpty()) {
      // Sorts by distance from the requested width. For target 600 with widths 300, 640 and 1024,
      // the distances are 300, 40 and 424, so 640 wins. Ties keep JSON order because
      // Collections.sort is stable. Only the freshly decoded list is reordered, never the stored
      // JSON.
      Collections.sort(sizes, new Comparator<ImageSize>() {
        @Override
        public int compare(ImageSize s1, ImageSize s2) {
          return s1.getWidthDiff(imageWidth) - s2.getWidthDiff(imageWidth);
        }
      });
      return sizes.get(0);
    }
    return null;
  }

  public String getExcerpt() {
    return StringUtils.unescape(excerpt);
  }

  public List<ImageSize> getImageSizes() {
    Gson gson = new Gson();
    Type type = new TypeToken<List<ImageSize>>(){}.getType();
    // Returns null when sizesJson is null, so callers must check for null before calling isEmpty()
    // for an image that never got sizes.
    return gson.fromJson(sizesJson, type);
  }

  public static RealmResults<Image> getImagesToDownload(Realm realm) {
    RealmQuery<Image> query = realm.where(Image.class);
    query.equalTo(ColumnNames.SHOULD_BE_DOWNLOADED, true);
    return query.findAll();
  }

  public static Image find(Realm realm, String imageId) {
    if (imageId == null) {
      return null;
    }
    return realm.where(Image.class).equalTo(ColumnNames.ID, imageId).findFirst();
  }

  public static void clearAllImagesToDownload(Realm realm) {
    // Clears the flag on every image, not only flagged ones. It begins its own transaction, so it
    // must not be called inside one.
    RealmResults<Image> imagesToClear = realm.where(Image.class).findAll();
    realm.beginTransaction();
    imagesToClear.setValue(ColumnNames.SHOULD_BE_DOWNLOADED, false);
    realm.commitTransaction();
  }

  public static Image parseJsonResponseAndSaveToRealm(JSONObject imageResponse, Realm realm, String type) throws JSONException {
    RealmJsonImporter jsonHelper = new RealmJsonImporter(imageResponse);

    // For example, type "icon" and JSON id 12 give the key "icon.12", so icons and images with the
    // same numeric id stay separate.
    String imageId = type + "." + jsonHelper.getId(JsonField.ID.getFieldName());
    Image image = Image.find(realm, imageId);
    if (image == null) {
      // If another insert with the same key got in first, the primary-key clash is caught and the
      // existing record is used instead.
      try {
        image = realm.createObject(Image.class, imageId);
      } catch (RealmPrimaryKeyConstraintException e) {
        e.printStackTrace();
        image = Image.find(realm, imageId);
      }
    }
    // When the field is absent, the previous excerpt is kept.
    image.excerpt = jsonHelper.parseStringIfPresentInJson(JsonField.EXCERPT.getFieldName(), image.excerpt);
    // If "sizes" is missing or not an array, the exception is printed and the previous sizesJson
    // stays.
    try {
      image.sizesJson = imageResponse.getJSONArray(JsonField.SIZES.getFieldName()).toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return image;
  }

  public class ImageSize {
    public int width;
    public int height;
    public String url;

    int getWidthDiff(int width) {
      return Math.abs(this.width - width);
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    public File getFile(String imageId) {
      StringBuilder path = new StringBuilder();
      path.append(BaseApplication.getInstance().getImagesFolder().toString());
      path.append("/").append(imageId).append("_").append(width);
      return new File(path.toString());
    }
  }

  public interface ColumnNames {
    String ID = "id";
    String SHOULD_BE_DOWNLOADED = "shouldBeDownloaded";
  }

  public enum JsonField {
    ID("id", int.class),
    SIZES("sizes", int.class),
    EXCERPT("excerpt", int.class);

    private String fieldName;
    private Class clazz;

    JsonField(String fieldName, Class clazz) {
      this.fieldName = fieldName;
      this.clazz = clazz;
    }

    public String getFieldName() {
      return this.fieldName;
    }

    public Class getClazz() {
      return this.clazz;
    }
  }
}
