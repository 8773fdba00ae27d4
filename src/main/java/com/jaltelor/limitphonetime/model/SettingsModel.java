/*
 * Reads and writes the shade settings as integers in the SharedPreferences it is given, looking up
 * each key name in the string resources on every call.
 */
package com.jaltelor.limitphonetime.model;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.jaltelor.limitphonetime.R;

/**
 * 护眼遮罩的设置，保存在给定的SharedPreferences中，key来自资源
 */
public class SettingsModel {
    private Resources mResources;
    private SharedPreferences mSharedPreferences;

    public SettingsModel(Resources resources, SharedPreferences sharedPreferences) {
        mResources = resources;
        mSharedPreferences = sharedPreferences;
    }

    public int getProfile() {
        // Returns profile 0 when nothing has been stored.
        return mSharedPreferences.getInt(mResources.getString(R.string.pref_key_profile), 0);
    }

    public void setProfile(int profile) {
        putInt(R.string.pref_key_profile, profile);
    }

    /**
     * @return 标准模式数加上保存的自定义模式数
     */
    public int getAmmountProfiles() {
        String customProfiles = mSharedPreferences.getString(mResources.getString(R.string.pref_key_custom_profiles), "[]");
        // Parses the stored JSON again on each call; for example, 3 standard entries and 2 saved
        // custom profiles give 5.
        return mResources.getStringArray(R.array.standard_profiles_array).length
                + new Gson().fromJson(customProfiles, ProfilesModel.Profile[].class).length;
    }

    public void setShadesDimLevel(int dimLevel) {
        putInt(R.string.pref_key_dim, dimLevel);
    }

    public void setShadesIntensityLevel(int intensityLevel) {
        putInt(R.string.pref_key_intensity, intensityLevel);
    }

    public void setShadesColor(int color) {
        putInt(R.string.pref_key_color, color);
    }

    private void putInt(int keyRes, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        mSharedPreferences.edit().putInt(mResources.getString(keyRes), value).apply();
    }
}
