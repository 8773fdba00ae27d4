/*
 * Resolves a profile index to a name or a Profile. Indices 0 to 2 are built-in profiles named from
 * the standard_profiles_array resource. Higher indices map to custom profiles stored in
 * ProfilesModel at position profile - 3.
 */
package com.jaltelor.limitphonetime.helper;

import android.content.Context;

import com.jaltelor.limitphonetime.R;
import com.jaltelor.limitphonetime.model.ProfilesModel;

public class ProfilesHelper {
    public static String getProfileName(ProfilesModel model, int profile, Context context) {
        String profileName;
        if (profile < 3) {
            String[] stdName = (context.getResources().getStringArray(R.array.standard_profiles_array));
            // Relies on the resource array having an entry for each built-in index; a negative
            // profile would throw here.
            profileName = stdName[profile];
        } else {
            // Custom profiles are offset by the three built-ins; for example, profile 5 reads
            // custom entry 2.
            profileName = model.getProfile(profile - 3).mProfileName;
        }
        return profileName;
    }

    public static ProfilesModel.Profile getProfile(ProfilesModel model, int profile,
                                                   Context context) {
        ProfilesModel.Profile mProfile;
        if (profile < 3) {
            String profileName = context.getResources().getStringArray(R.array.standard_profiles_array)[profile];
            int intensity;
            int color;
            int dim;

            // Built-in levels: 1 gives intensity 30, color 10 and dim 40; 2 gives 60, 20 and 78; 0
            // falls to the default of all zeros.
            switch (profile) {
                case 1:
                    intensity = 30;
                    color = 10;
                    dim = 40;
                    break;
                case 2:
                    intensity = 60;
                    color = 20;
                    dim = 78;
                    break;
                default:
                    intensity = 0;
                    color = 0;
                    dim = 0;
            }
            // The constructor takes name, color, intensity and dim in that order, which differs
            // from the order in which the locals are set.
            mProfile = new ProfilesModel.Profile(profileName, color, intensity, dim);
        } else {
            mProfile = model.getProfile(profile - 3);
        }

        return mProfile;
    }
}
