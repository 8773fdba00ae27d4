/*
 * On each broadcast, advances the saved profile index to the next one, wrapping around, and copies
 * that profile's dim, intensity and color levels into the settings.
 */
package com.jaltelor.limitphonetime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltelor.limitphonetime.helper.ProfilesHelper;
import com.jaltelor.limitphonetime.model.ProfilesModel;
import com.jaltelor.limitphonetime.model.SettingsModel;

public class NextProfileCommandReceiver extends BroadcastReceiver {
    public static final String TAG = "NextProfileCommandRcv";
    public static final boolean DEBUG = false;

    private SettingsModel mSettingsModel;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences standardSp = PreferenceManager.getDefaultSharedPreferences(context);
        // A new SettingsModel over the default preferences is built for each broadcast, so all
        // state comes from preferences.
        mSettingsModel = new SettingsModel(context.getResources(), standardSp);

        int profile = mSettingsModel.getProfile();
        int ammountProfiles = mSettingsModel.getAmmountProfiles();

        //轮流切换护眼模式
        int newProfile = profile + 1 >= ammountProfiles ? 1 : profile + 1;

        // The wrap goes to 1, not 0, so cycling skips profile 0; for example, with ammountProfiles
        // 5, index 4 becomes 1 and index 2 becomes 3.
        mSettingsModel.setProfile(newProfile);

        //加载当前选择的护眼模式
        if (newProfile != 0) {
            ProfilesModel profilesModel = new ProfilesModel(context);
            ProfilesModel.Profile p = ProfilesHelper.getProfile(profilesModel, newProfile, context);

            // The chosen profile's progress values are copied directly into the settings as the
            // dim, intensity and color levels.
            mSettingsModel.setShadesDimLevel(p.mDimProgress);
            mSettingsModel.setShadesIntensityLevel(p.mIntensityProgress);
            mSettingsModel.setShadesColor(p.mColorProgress);
        }
    }


}
