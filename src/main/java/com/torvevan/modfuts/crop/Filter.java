/*
 * Describes one photo filter, built either from a JSON config for a custom filter or field by
 * field for a built-in one. parseConfig turns the config's "step" array into ordered FilterStep
 * objects, each building its own effect. The enabled flag records whether the whole config parsed.
 * The selected flag marks a custom filter, and it picks whether getPath and getImageDir give asset
 * paths or storage paths.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.LanguageUtils;
import com.torvevan.modfuts.util.MaterialRepository;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter extends DecorationPackage {

    private Context context;
    /**
     * Stays null until parseConfig reaches the step array, so filters made with the no-arg
     * constructor have no steps.
     */
    private ArrayList<FilterStep> steps;
    /**
     * Effect identifier that FilterAdapter passes to EffectManager.createEffectObject; custom
     * filters get the fixed key "CustomOneKeyFilter".
     */
    private String key = null;

    private Bitmap thumbnail;
    private boolean smooth = false;
    /**
     * Engine level the config requires; a value above the manifest's engine version disables the
     * filter.
     */
    private int engineVersion;
    private int configVersion;

    /**
     * Used for built-in filters, whose id, name, key and tag are then set one by one.
     */
    public Filter() {

    }

    public void setContext(Context c) {
        context = c;
    }

    public void setThumbnail(Bitmap b) {
        thumbnail = b;
    }

    /** A valid filter needs no download: it is marked ready to apply. */
    public void load() {
        if (isEnabled()) markDownloaded();
    }

    /** Files of a built-in filter are assets ("filters/..."), a custom filter's are on storage. */
    public boolean isNewFormat() {
        return !isSelected();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getImageDir() {
        String ret;
        if (isNewFormat()) {
            // For product id 12 this gives "filters/<category value>_img/12/", a relative asset
            // folder with a trailing slash.
            ret = "filters/" + category.getValue() + "_img/" + productId + "/";
        } else {
            String root = MaterialRepository.getImageRoot(category, true);
            ret = root + productId + "/";
        }
        return ret;
    }

    @Override
    public String getPath() {
        String ret;
        if (isNewFormat()) {
            ret = "filters/" + category.getValue() + "/" + productId;
        } else {
            ret = MaterialRepository.getItemDirPrefix(category, productId);
        }
        return ret;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public ArrayList<FilterStep> getSteps() {
        return steps;
    }

    public String getKey() {
        return key;
    }

    public boolean isSmooth() {
        return smooth;
    }

    /**
     * The context must be assigned before parsing, because the name lookup asks it for the cloud
     * language.
     */
    public Filter(String jsonConf, boolean isCustom, Context c) {
        context = c;
        parseConfig(jsonConf, isCustom);
    }

    /**
     * Every failure path marks the filter invalid and returns early, so only fully parsed configs
     * reach setEnabled(true).
     */
    private void parseConfig(String jsonConf, boolean isCustom) {
        // Set before any parsing, so the path methods still pick storage paths for a custom config
        // that fails.
        setSelected(isCustom);
        try {
            JSONObject config = new JSONObject(jsonConf);
            // A missing engine_version counts as 2; a manifest version that is not numeric throws
            // NumberFormatException, which is caught below and disables the filter.
            engineVersion = config.optInt("engine_version", 2);
            if (engineVersion > Integer.valueOf(ManifestMeta.getEngineVersion())) {
                setEnabled(false);
                return;
            }
            configVersion = config.optInt("config_version", 1);
            // Only config version 1, or an absent version, is accepted.
            if (configVersion > 1) {
                setEnabled(false);
                return;
            }
            JSONObject names = config.getJSONObject("name");
            // Uses the name for the current cloud language and falls back to the "en" entry when
            // that one is missing or empty.
            productName = names.optString(LanguageUtils.getCloudLanguage(context), "");
            if (productName == null || productName.equals("")) {
                productName = names.optString("en");
            }
            tag = config.optString("tag", "filter");
            smooth = config.optBoolean("smooth", false);
            // getJSONArray throws when "step" is missing, so a config without steps ends disabled.
            JSONArray stepArray = config.getJSONArray("step");
            steps = new ArrayList<FilterStep>();

            for (int i = 0; i < stepArray.length(); i++) {
                JSONObject item = stepArray.getJSONObject(i);
                FilterStep step = new FilterStep();
                step.builtin = !isCustom;
                step.operation = item.getInt("operation");

                // Params are optional: an absent or empty array leaves step.params null.
                JSONArray paramsArray = item.optJSONArray("params");
                if (paramsArray != null && paramsArray.length() > 0) {
                    step.params = new String[paramsArray.length()];

                    for (int j = 0; j < paramsArray.length(); j++) {
                        String param = paramsArray.getString(j);
                        step.params[j] = param;
                    }
                }

                // build effect
                boolean valid = step.buildEffect();

                // One step that cannot build its effect disables the whole filter, and parsing
                // stops at that step.
                if (!valid) {
                    setEnabled(false);
                    return;
                } else {
                    steps.add(step);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setEnabled(false);
            return;
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            setEnabled(false);
            return;
        }
        setEnabled(true);
    }
}
