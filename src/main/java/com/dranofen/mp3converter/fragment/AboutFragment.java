/*
 * A settings screen with four SettingView rows: the output folder, rating, sharing and the
 * developer's other apps. onClick routes each tap by view id. The folder row launches
 * DirectoryChooserActivity for a result, and onActivityResult stores the chosen path under
 * "saved_folder" and shows it as that row's description. The rate row tries the store app's market
 * URI and falls back to the web store page when no app handles it. The share row sends the web
 * store link as plain text through a chooser. onAttach requires the host activity to implement
 * IFragmentInteraction and holds it until onDetach.
 */
package com.dranofen.mp3converter.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranofen.app.App;
import com.dranofen.app.Log;
import com.dranofen.mp3converter.R;
import com.dranofen.mp3converter.view.SettingView;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class AboutFragment extends Fragment implements View.OnClickListener, DirectoryChooserFragment.OnFragmentInteractionListener{
    private SettingView chooseFolderView;
    private SettingView rateUsView;
    private SettingView shareUsView;
    private SettingView moreAppView;
    /**
     * The request code for the folder chooser; onActivityResult matches it to tell this result
     * apart from any other.
     */
    private static final int REQUEST_DIRECTORY = 1020;
    private DirectoryChooserFragment mDialog;
    private IFragmentInteraction mListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, null);
        chooseFolderView = (SettingView) view.findViewById(R.id.folder_setting);
        rateUsView = (SettingView) view.findViewById(R.id.rate_setting);
        shareUsView = (SettingView) view.findViewById(R.id.share_setting);
        moreAppView = (SettingView) view.findViewById(R.id.more_app_setting);
        chooseFolderView.setOnClickListener(this);
        rateUsView.setOnClickListener(this);
        shareUsView.setOnClickListener(this);
        moreAppView.setOnClickListener(this);
        // The fallback path is shown until a folder has been chosen, and onActivityResult writes
        // the same key.
        chooseFolderView.setSettingDescription(App.APP.getString("saved_folder", "/mnt/sdcard/MP3Converter"));
        return view;
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by id, so each SettingView needs a distinct id in the layout; a
        // click on any other view does nothing.
        if (v.getId() == chooseFolderView.getId()) {
            showFolderChooser();
        } else if (v.getId() == rateUsView.getId()) {
            openStoreLink();
        } else if (v.getId() == shareUsView.getId()) {
            shareUs();
        } else if (v.getId() == moreAppView.getId()) {
            openWebLink("https://play.google.com/store/apps/developer?id=Example.Developer");
        }
    }

    private void openWebLink(String link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private void shareUs() {
        String link = getPlayStoreLink();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, link);
        // createChooser lets the user pick the receiving app on every share, under the shared_by
        // title.
        startActivity(Intent.createChooser(i, getString(R.string.shared_by)));
    }

    private void openStoreLink() {
        String url;
        String appPackageName = getActivity().getPackageName();

        try {
            url = "market://details?id=" + appPackageName;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException anfe) {
            url = getPlayStoreLink();
            openWebLink(url);
        }
    }

    private void showFolderChooser() {
        Intent intent = new Intent(getActivity(), DirectoryChooserActivity.class);

        // The chooser offers "MP3Converter" as the name for a new folder, and the user may edit
        // it.
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("MP3Converter")
                .allowNewDirectoryNameModification(true)
                .build();

        intent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
        // Started from the fragment, so the result arrives in this fragment's onActivityResult
        // with REQUEST_DIRECTORY.
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }

    private String getPlayStoreLink() {
        String appPackageName = getActivity().getPackageName();
        return "http://play.google.com/store/apps/details?id=" + appPackageName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DIRECTORY) {
            // Any other result code, such as a cancel, leaves the saved folder unchanged, and data
            // is read only in the selected case.
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                Log.i("Chooser folder: " + data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                String savedFolder = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                // The folder is persisted so the next onCreateView shows it, and the description
                // is updated at once as well.
                App.APP.set("saved_folder", savedFolder);
                chooseFolderView.setSettingDescription(savedFolder);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement IFragmentInteraction, the cast fails and is rethrown
            // with a message naming the activity.
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IFragmentInteraction");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to an activity it has left.
        mListener = null;
    }


    /**
     * Sets only the text of the row's setting_description child; unlike onActivityResult, it does
     * not persist the path.
     */
    @Override
    public void onSelectDirectory(String path) {
        TextView desc = (TextView) chooseFolderView.findViewById(R.id.setting_description);
        desc.setText(path);
    }

    @Override
    public void onCancelChooser() {

    }
}
