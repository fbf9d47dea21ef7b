/*
 * Builds the song-options menu model: one SettingOption per entry of R.array.song_options, held in
 * the public options list. Subclasses decide through shouldBuildOptions whether onCreate builds
 * it, and buildOptions checks the hook again, so direct calls obey it too. Rebuilding clears the
 * same list first, so entries never duplicate. Reading the array needs an attached activity.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;

import com.app.data.AlbumDao;
import com.data.model.SettingOption;
import com.h.ui.dialog.SongOptionsPopup;
import com.galsaza.Harman.R;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class SongOptionsFragment extends BaseFragment {
    /**
     * Public and filled in place; readers holding this list see each rebuild.
     */
    public List<SettingOption> options = new ArrayList<>();
    private String[] songOptionNames;
    private boolean optionFlag = false;
    public SongOptionsFragment() {
        new ArrayList<>();
        new Handler();
    }

    /**
     * Needs an attached activity for getActivity. An array of six names, for example, yields six
     * options, with indexes 0, 3, 4 and 5 enabled.
     */
    public void buildOptions() {
        if (!shouldBuildOptions())
            return;
        songOptionNames = getActivity().getResources().getStringArray(R.array.song_options);
        // Returns without touching the list when the array resolves to null, so previous options
        // survive.
        if (songOptionNames == null)
            return;
        if(options != null){
            options.clear();
        }
        // One entry per array item. Indexes 0 and 3 to 9 are enabled with fixed icons. Indexes 1,
        // 2 and any above 9 are disabled with iconRes 0. iconRes holds a drawable id.
        for (int i = 0; i < songOptionNames.length; i++) {
            SettingOption option = new SettingOption();
            option.label = songOptionNames[i];
            switch (i) {
                case 0:
                    option.enabled = true;
                    option.iconRes = R.drawable.icon_option0;
                    break;
                case 3:
                    option.enabled = true;
                    option.iconRes = R.drawable.icon_option1;
                    break;
                case 4:
                    option.enabled = true;
                    option.iconRes = R.drawable.icon_option2;
                    break;
                case 5:
                    option.enabled = true;
                    option.iconRes = R.drawable.icon_option3;
                    break;
                case 6:
                    option.enabled = true;
                    if (AppConfig.optionsRestricted) {
                        boolean flag = optionFlag;
                    }
                    option.iconRes = R.drawable.icon_option4;
                    break;
                case 7:
                    option.enabled = true;
                    if (AppConfig.optionsRestricted) {
                        boolean flag = optionFlag;
                    }
                    option.iconRes = R.drawable.icon_option5;
                    break;
                case 8:
                    option.enabled = true;
                    option.iconRes = R.drawable.icon_option7_an;
                    break;

                case 9:
                    option.enabled = true;
                    option.iconRes = R.drawable.icon_option6_an;
                    break;
                default:
                    option.enabled = false;
                    option.iconRes = 0;
                    break;
            }
            options.add(option);
        }
    }

    /**
     * Options are built only when the subclass hook allows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(shouldBuildOptions()){
            AlbumDao albumAccess = new AlbumDao();
            buildOptions();
            SongOptionsPopup optionPopup = new SongOptionsPopup(getActivity());
        }
    }

    /**
     * Return true to let onCreate and buildOptions fill the options list.
     */
    public abstract boolean shouldBuildOptions();
}
