/*
 * Loads the custom profiles once, at construction, by parsing the JSON array stored in the default
 * preferences under a key named by a resource. An existing instance does not see later changes to
 * that preference.
 */
package com.jaltelor.limitphonetime.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jaltelor.limitphonetime.R;

/**
 * 保存的自定义护眼模式（默认SharedPreferences中的JSON数组）
 */
public class ProfilesModel {
    private Profile[] mProfiles;

    public ProfilesModel(Context context) {
        String customProfiles = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_custom_profiles), "[]");
        // A missing preference gives "[]", which parses to an empty array.
        mProfiles = new Gson().fromJson(customProfiles, Profile[].class);
    }

    public Profile getProfile(int index) {
        // There is no bounds check: an index outside the stored array throws
        // ArrayIndexOutOfBoundsException.
        return mProfiles[index];
    }

    public static class Profile {
        /**
         * Gson maps the JSON keys to these field names, so renaming a field stops saved profiles
         * from loading into it.
         */
        public String mProfileName;
        public int mColorProgress;
        public int mIntensityProgress;
        public int mDimProgress;

        public Profile(String name, int color, int intensity, int dim) {
            mProfileName = name;
            mColorProgress = color;
            mIntensityProgress = intensity;
            mDimProgress = dim;
        }
    }
}
