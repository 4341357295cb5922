/*
 * Holds one downloadable material package and fills it from a JSON description. The JSON
 * constructor goes through loadFrom. Remote JSON goes to parseDetails, which builds the icon,
 * preview and download URLs by prefixing each relative path with "baseurl", and branches on the
 * MaterialType read from "type". Local JSON instead picks a name and description for the current
 * language, falling back to English and then Chinese. Parse errors are printed and swallowed, so a
 * package can come out only partly filled. The rest of the class is mutable UI state, identity by
 * productId and ordering by lastModified.
 */
package com.torvevan.modfuts.util;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * compareTo casts its argument to DecorationPackage, so comparing with any other type throws
 * ClassCastException.
 */
public class DecorationPackage implements Serializable, Comparable {
    /**
     * Download and purchase states; in this class only DOWNLOAD_SUCCESS and QUERY_LOADING are ever
     * tested.
     */
    public enum DownloadState {
        NOT_CHOOSE(0), DOWNLOAD_SUCCESS(1), DOWNLOAD_FAILED(2), DOWNLOADING(
                3), HAS_PAY(4), NEED_PAY(5), QUERY_LOADING(6), QUERY_FAILED(7), PAYING(
                8);

        private int code;

        DownloadState(int code) {
            this.code = code;
        }
    }

    /**
     * Starts at -10, which is the value isDefault tests for; parsing uses optInt, which sets it to
     * 0 when "id" is missing.
     */
    public int productId = -10;
    public MaterialType category;
    public String googleId = "";
    public String productName;
    public boolean isFree;
    public long lastModified;
    public String iconUrl;
    public int size;
    public int priority;
    /**
     * For decoration types, slot 0 holds the page image and slots 1..n hold the thumbs; for every
     * other type it holds a single rendering URL.
     */
    public String[] imageUrls;
    /**
     * Fixed at four slots; parseDetails fills at most the first four "small" entries and leaves
     * the unused slots null.
     */
    public String[] smallImages = new String[4];
    public String downloadUrl;
    /**
     * Because the default is DOWNLOAD_FAILED, isDownloaded stays false until markDownloaded is
     * called.
     */
    public DownloadState downloadState = DownloadState.DOWNLOAD_FAILED;
    public Object tag;
    public String description;
    private boolean enabled = true;
    private boolean selected = false;
    private boolean pinned = false;
    private boolean visible = true;

    public boolean checked = false;
    /**
     * Boxed Boolean; isFavorite unboxes it, so it must never be set to null.
     */
    public Boolean favorite = false;
    public boolean hasUpdate = false;
    public boolean isHot;
    public boolean isOfficial;
    public String path;
    public Object items;
    public int itemCount;

    public DecorationPackage() {
    }

    /**
     * loadLocal selects which JSON layout jsonString is read as; context is used only for the
     * local layout's language lookup.
     */
    public DecorationPackage(String jsonString, boolean loadLocal,
                             Context context) {
        this();
        loadFrom(jsonString, loadLocal, context);
    }

    /**
     * A malformed string is printed and ignored, which leaves every field at its default.
     */
    private void loadJson(String jsonContent) {
        try {
            parseDetails(new JSONObject(jsonContent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseDetails(JSONObject json) {
        try {
            // optString returns "" when "baseurl" is absent, so every URL built below then stays
            // relative.
            String baseUrl = json.optString("baseurl");
            productId = json.optInt("id");
            iconUrl = baseUrl + json.optString("icon");
            category = MaterialRepository.typeOfId(json.optInt("type"));
            if (json.has("name")) {
                productName = json.optString("name");
            }
            // Decoration and frame types can be paid and read "is_free"; every other type is
            // always free and also carries a size.
            if (category.isDecoration() || category.isFrame()) {
                JSONArray smallArray = json.optJSONArray("small");
                if (category.isDecoration()) {
                    for (int j = 0; j < smallArray.length(); j++) {
                        // Example: six "small" entries fill smallImages[0..3], and the loop breaks
                        // at j = 4.
                        if (j >= 4) {
                            break;
                        }
                        if (j < smallImages.length) {
                            smallImages[j] = baseUrl + smallArray.getString(j);
                        }
                    }
                    JSONArray sourceArray = json.optJSONArray("thumb");
                    // slot 0 is reserved for the page image
                    imageUrls = new String[sourceArray.length() + 1];
                    // Example: thumb ["a","b"] gives imageUrls = [base+pageimg, base+a, base+b].
                    for (int i = 0; i < sourceArray.length(); i++) {
                        if (i < imageUrls.length) {
                            imageUrls[i + 1] = baseUrl
                                    + sourceArray.getString(i);
                        }
                    }
                    imageUrls[0] = baseUrl + json.optString("pageimg");
                } else {
                    googleId = json.optString("google_play_id");
                    imageUrls = new String[1];
                    imageUrls[0] = baseUrl + json.optString("renderings");
                    downloadUrl = json.optString("zipurl");
                    // Prefers "zipurl" and falls back to "imgurl". The base is prefixed after the
                    // choice, so if both are empty the result is baseUrl alone.
                    if (downloadUrl.equals("")) {
                        downloadUrl = json.optString("imgurl");
                    }
                    downloadUrl = baseUrl + downloadUrl;
                }
                // getString throws JSONException when "is_free" is missing, and the catch then
                // skips isHot too. Only "true", in any letter case, marks the package as free.
                if (json.getString("is_free").equalsIgnoreCase("true")) {
                    isFree = true;
                } else {
                    isFree = false;
                }
            } else {
                imageUrls = new String[1];
                imageUrls[0] = baseUrl + json.optString("renderings");
                downloadUrl = json.optString("zipurl");
                if (downloadUrl.equals("")) {
                    downloadUrl = json.optString("imgurl");
                }
                downloadUrl = baseUrl + downloadUrl;
                size = json.optInt("size");
                isFree = true;
            }
            isHot = json.optBoolean("is_hot");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void loadFrom(String jsonContent, boolean isLocal, Context context) {
        if (!isLocal) {
            loadJson(jsonContent);
        } else {
            try {
                JSONObject json = new JSONObject(jsonContent);
                // Tries "name_" plus the current language first, then "name_en", then "name_zh".
                // Each fallback is triggered by the "" that optString returns for a missing key.
                productName = json.optString("name_"
                        + LanguageUtils.getNewLanguage(context));
                if (productName.equals("")) {
                    productName = json.optString("name_en");
                }
                if (productName.equals("")) {
                    productName = json.optString("name_zh");
                }

                description = json.optString("desc_"
                        + LanguageUtils.getNewLanguage(context));
                if (description.equals("")) {
                    description = json.optString("desc_en");
                }
                if (description.equals("")) {
                    description = json.optString("desc_zh");
                }

                productId = json.optInt("id");
                // Local JSON names the type "type_id", where remote JSON uses "type".
                category = MaterialRepository.typeOfId(json.optInt("type_id"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isAvailable(Context context, boolean mustExists) {
        return false;
    }

    public int getBackgroundResId() {
        return 0;
    }

    public String getDisplayName() {
        return productName;
    }

    public String getDirectory() {
        return MaterialRepository.getItemDirPrefix(category, productId);
    }

    public void onPrepare(Context context, boolean mustExists) {
    }

    @Override
    public int compareTo(Object another) {
        return compareWith((DecorationPackage) another);
    }

    /**
     * Newer packages sort first when both have a nonzero time. Example: 200 against 100 returns
     * -1, and 100 against 200 returns 1. A dated package sorts after one whose lastModified is 0,
     * and two of those are equal.
     */
    public int compareWith(DecorationPackage pkg) {
        if (lastModified != 0) {
            if (pkg.lastModified == 0) {
                return 1;
            }
            if (lastModified > pkg.lastModified) {
                return -1;
            }
            if (lastModified < pkg.lastModified) {
                return 1;
            }
            return 0;
        }

        return pkg.lastModified == 0 ? 0 : -1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Identity is productId alone. An Integer argument is compared by value, so
     * equals(Integer.valueOf(5)) is true when productId is 5.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Integer) {
            return o.equals(productId);
        }
        if (!(o instanceof DecorationPackage)) {
            return false;
        }
        return ((DecorationPackage) o).productId == productId;
    }

    @Override
    public int hashCode() {
        return productId;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * category must be set first: after the no-argument constructor it is null, and this throws
     * NullPointerException.
     */
    public String getPath() {
        return category.getValue() + "/" + productName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getProductId() {
        return productId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDownloaded() {
        return downloadState == DownloadState.DOWNLOAD_SUCCESS;
    }

    @Override
    public String toString() {
        return "ProductInformation [mProductId=" + productId
                + ", mProductType=" + category + ", mGoogleId=" + googleId
                + ", mProductName=" + productName + ", mIsFree=" + isFree
                + ", mLastModified=" + lastModified + "]";
    }

    public void markDownloaded() {
        downloadState = DownloadState.DOWNLOAD_SUCCESS;
    }

    /**
     * A free package never reports query loading, whatever its downloadState.
     */
    public boolean isQueryLoading() {
        if (isFree) {
            return false;
        } else {
            return DownloadState.QUERY_LOADING.equals(downloadState);
        }
    }

    public boolean isRecent() {
        return productId == -1;
    }

    public boolean isPlaceholder() {
        return productId == -2 || productId == -1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True until a load or setProductId replaces the initial -10.
     */
    public boolean isDefault() {
        return productId == -10;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
