/*
 * Realm records that map a remote image URL (the primary key) to the local file it was saved to.
 * Other code uses them to look up, create and remove downloaded copies. findOrCreate and deleteAll
 * each open their own transaction. getImagesWithoutUrls returns the records whose URL matches none
 * of the given images' keys.
 */
package com.zenririx.android.zenririx.data.realm;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.util.List;

public class ImageDownload extends RealmObject {

  @PrimaryKey
  public String url;
  String fileName;

  public void setFile(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  /**
   * A null or empty path counts as no file.
   */
  public boolean fileExists() {
    if (TextUtils.isEmpty(fileName)) {
      return false;
    }
    return new File(fileName).exists();
  }

  public static ImageDownload find(Realm realm, String url) {
    return realm.where(ImageDownload.class).equalTo(ColumnNames.URL, url).findFirst();
  }

  public static ImageDownload findForClick(Realm realm, String imageUrl) {
    // Cuts at the last '.', so ".../pic.jpg" becomes ".../pic". imageUrl must contain a '.'.
    String extensionRemovedUrl = imageUrl.substring(0, imageUrl.lastIndexOf('.'));
    // Swaps one host prefix for the other and then matches with contains, so any stored URL that
    // includes the stripped, rewritten string qualifies; the first match wins.
    String modifiedUrl = extensionRemovedUrl.replace("https://a-static.news.example", "https://img.news.example/wp-static");
    return realm.where(ImageDownload.class).contains(ColumnNames.URL, modifiedUrl).findFirst();
  }

  public static List<ImageDownload> getAll(Realm realm) {
    return realm.where(ImageDownload.class).findAll();
  }

  /**
   * Opens its own transaction only when a record has to be created, so it must not be called
   * inside one.
   */
  public static ImageDownload findOrCreate(Realm realm, String url) {
    ImageDownload download = realm.where(ImageDownload.class).equalTo(ColumnNames.URL, url).findFirst();
    if (download == null) {
      realm.beginTransaction();
      download = realm.createObject(ImageDownload.class, url);
      realm.commitTransaction();
      return download;
    } else {
      return download;
    }
  }

  public static List<ImageDownload> getImagesWithoutUrls(Realm realm, List<Post.HtmlImage> urls) {
    RealmQuery<ImageDownload> query = realm.where(ImageDownload.class);
    // Each notEqualTo is combined with AND, so only URLs matching none of the keys remain. An
    // empty list returns every record.
    for (Post.HtmlImage image : urls) {
      query.notEqualTo(ColumnNames.URL, image.getUrlKey());
    }
    return query.findAll();
  }

  public static void deleteAll(Realm realm) {
    List<ImageDownload> download = getAll(realm);
    if (!download.isEmpty()) {
      realm.beginTransaction();
      for (ImageDownload imageDownload : download) {
        // The file is removed from disk before its record is deleted, while the path can still be
        // read.
        if (imageDownload.fileExists()) {
          new File(imageDownload.getFileName()).delete();
        }
        imageDownload.deleteFromRealm();
      }
      realm.commitTransaction();
    }
  }

  public interface ColumnNames {
    String URL = "url";
  }
}
