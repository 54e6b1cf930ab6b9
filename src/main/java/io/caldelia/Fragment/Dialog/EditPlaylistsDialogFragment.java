/*
 * Shows a dialog that lists the playlists held in the AppSettings singleton. Tapping a row makes
 * it the current playlist, dragging reorders rows through an ItemTouchHelper, and the text field
 * creates a new playlist. Save and Restore move the whole playlist collection to and from one
 * Firebase Storage file named after the encoded account email. Backup serializes on a worker
 * thread and uploads on the main thread; restore downloads the file, counts its contents and
 * replaces the local list only after the user confirms. The host context shows and hides progress
 * through EditPlaylistsListener, which is set in onAttach and replaced by a no-op in onDetach.
 */
package io.caldelia.Fragment.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.audiorave.R;
import io.caldelia.Adapter.PlaylistsAdapter;
import io.caldelia.AppController;
import io.caldelia.Fragment.SearchFragment;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.Playlist;
import io.caldelia.Model.Playlists;
import io.caldelia.Util.AccountHelper;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.FirebaseAnalyticsTracker;
import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.ItemTouchCallback;
import io.caldelia.Util.OnStartDragListener;

/**
 * Implements both adapter callbacks, so row taps and drag starts from the adapter come back into
 * this fragment.
 */
public class EditPlaylistsDialogFragment extends DialogFragment implements PlaylistsAdapter.OnPlaylistSelectedListener, OnStartDragListener {
    /**
     * One shared no-op listener that onDetach installs, so progress calls from callbacks finishing
     * after detach reach an object instead of null.
     */
    private static EditPlaylistsListener emptyListener = new EditPlaylistsListener() {
        @Override
        public void showProgress(String title, String message) {

        }

        @Override
        public void hideProgress() {

        }
    };

    /**
     * Set in onAttach and replaced by emptyListener in onDetach; the restore and backup callbacks
     * read it when they finish.
     */
    private EditPlaylistsListener listener;

    @BindView(R.id.playlistsRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.playlistsTitle)
    TextView mPlaylistsTitle;

    @BindView(R.id.newPlaylistEditText)
    EditText mNewPlaylistEditText;

    @BindView(R.id.closeButton)
    ImageView mCloseButton;

    @BindView(R.id.addButton)
    ImageView mAddButton;

    @BindView(R.id.save)
    TextView mSaveButton;

    @BindView(R.id.restore)
    TextView mRestoreButton;

    private PlaylistsAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_playlists, container, false);

        // Must run before any bound field is used below; the generated binding throws if a
        // required view is missing from the layout.
        ButterKnife.bind(this, rootView);

        // The title feature is only requested when the dialog has a window.
        if (getDialog().getWindow() != null) {
            // requestFeature only works before the dialog's content is set, which is why it is
            // called here during view creation.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        mCloseButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.playlistAddColor));
        mAddButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.playlistAddColor));
        mPlaylistsTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.BebasNeueBold)));
        mNewPlaylistEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedMedium)));
        mNewPlaylistEditText.setOnKeyListener(keyListener);
        mNewPlaylistEditText.setOnEditorActionListener(editorActionListener);
        mSaveButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.BebasNeueRegular)));
        mRestoreButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.BebasNeueRegular)));

        // The fragment is passed to the constructor and again through setListener, filling both
        // listener roles it implements.
        adapter = new PlaylistsAdapter(getActivity(), this);
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The touch helper is kept in a field because onStartDrag must reach the same instance
        // that was attached to this RecyclerView.
        ItemTouchHelper.Callback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        GoogleAnalyticsHelper.sendScreenView("Edit Playlists Menu");
        FirebaseAnalyticsTracker.getInstance().logScreenView(getActivity(), "Edit Playlists Menu");

        return rootView;
    }

    /**
     * Fires on key down for ENTER in the new-playlist field. Returning false leaves the key for the
     * field to handle as well.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER && v.getId() == R.id.newPlaylistEditText) {
                createNewPlaylist();
            }
            return false;
        }
    };

    /**
     * Handles the keyboard's Done action. On a device that also sends ENTER, the first of the two
     * closes the dialog and the second creates nothing.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                createNewPlaylist();
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void onPlaylistSelected(View view, int position) {
        AppSettings.getInstance().setPlaylistsIndex(position);
        AppSettings.getInstance().setPlaylistTrackIndex(0);
        dismiss();

        GoogleAnalyticsHelper.sendEvent("Playlist Edit", "Change Playlist");
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag with the helper attached in onCreateView; before onCreateView has run,
        // itemTouchHelper is still null.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Creates the playlist from the text as typed, with no check for empty or duplicate names. It
     * then selects it as the last entry, on the assumption that createPlaylist appends. Once the
     * dialog is closed, a second call for the same press does nothing.
     */
    private void createNewPlaylist() {
        if (!getDialog().isShowing()) return;
        Log.i("PLAYLISTS", "ENTER PRESSED");
        String playlistName = mNewPlaylistEditText.getText().toString();
        AppSettings.getInstance().createPlaylist(playlistName);
        // For example, with 3 playlists before the call, size() becomes 4 and index 3 is selected.
        AppSettings.getInstance().setPlaylistsIndex(AppSettings.getInstance().playlists.size() - 1);
        AppSettings.getInstance().setPlaylistTrackIndex(0);
        // The adapter is refreshed before dismiss, so the list shows the new entry while the
        // dialog is still open.
        adapter.refresh();
        dismiss();

        GoogleAnalyticsHelper.sendEvent("Playlist Edit", "Create New Playlist");
        FirebaseAnalyticsTracker.getInstance().logCreatePlaylist();
    }

    private void restorePlaylists() {
        // A null email leaves no file name to read, so the else branch only shows a toast and
        // never shows progress.
        String encodedEmail = AccountHelper.getEncodedAccountEmail(getActivity());
        if (encodedEmail != null) {
            // The progress shown here is hidden by whichever of the success or failure callbacks
            // runs.
            listener.showProgress("", "Retrieving playlists...");
            // Backup files are read with a limit of 1 MB
            FirebaseStorage.getInstance().getReference().child(String.format("playlists/%s.txt", encodedEmail)).getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // Progress is hidden before the activity check, so it clears even when the
                    // dialog has already gone; after detach this is the no-op listener.
                    EditPlaylistsDialogFragment.this.listener.hideProgress();
                    // A dialog closed before the download finished has no activity to ask in.
                    if (getActivity() == null) return;
                    // Decodes with the platform default charset, the same one
                    // serializedData.getBytes() uses when backing up, so text round-trips on the
                    // same device.
                    String serializedData = new String(bytes);
                    final Playlists playlists = Playlists.create(serializedData, Playlists.class);
                    // These totals form the confirmation title; for example, two playlists with 5
                    // and 7 tracks give "2 playlists and 12 songs found".
                    int numPlaylists = playlists.playlists.size();
                    int numTracks = 0;
                    for (Playlist playlist : playlists.playlists) {
                        numTracks += playlist.tracks.size();
                    }

                    AlertDialog dialog = new AlertDialog.Builder(EditPlaylistsDialogFragment.this.getActivity())
                            .setTitle(String.format("%d playlists and %d songs found", numPlaylists, numTracks))
                            .setMessage(AppSettings.getInstance().remoteConfig.getString("playlistsRestoreConfirmation"))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing and then adding replaces the local playlists rather
                                    // than merging them, and keeps the same list object in
                                    // AppSettings; nothing changes unless Yes is tapped.
                                    AppSettings.getInstance().playlists.clear();
                                    AppSettings.getInstance().playlists.addAll(playlists.playlists);
                                    adapter.refresh();
                                    AppController.getInstance().showToast("Playlists restored!", Toast.LENGTH_SHORT);
                                    // Only the analytics step is guarded, and the counts are
                                    // recomputed from AppSettings after the replacement; an
                                    // exception here is logged and does not undo the restore.
                                    try {
                                        int playlistsCount = AppSettings.getInstance().playlists.size();
                                        int trackCount = 0;
                                        for (Playlist playlist : AppSettings.getInstance().playlists) {
                                            trackCount += playlist.tracks.size();
                                        }
                                        String label = String.format("Playlists: %s, Tracks: %s", playlistsCount, trackCount);
                                        Log.i("PLAYLIST_RESTORE", label);
                                        GoogleAnalyticsHelper.sendLabeledEvent("Playlists Backup", "Restore: Success", label);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Crashlytics.logException(ex);
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GoogleAnalyticsHelper.sendEvent("Playlists Backup", "Restore: Canceled");
                                }
                            })
                            .create();
                    dialog.show();

                    // Logged as soon as the confirmation is shown, whether the user then answers
                    // Yes or No.
                    FirebaseAnalyticsTracker.getInstance().logBackupRestore("playlists_restore", numPlaylists, numTracks);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // Every download failure, including a missing file or one over the 1 MB limit,
                    // reaches the user as the same "No playlists found" toast.
                    listener.hideProgress();
                    AppController.getInstance().showToast("No playlists found", Toast.LENGTH_SHORT);
                    GoogleAnalyticsHelper.sendEvent("Playlists Backup", "Restore: API Error");
                    Crashlytics.logException(exception);
                }
            });
        } else {
            AppController.getInstance().showToast("Error restoring playlist", Toast.LENGTH_SHORT);
            GoogleAnalyticsHelper.sendEvent("Playlists Backup", "Restore: Error getting encoded email");
            Log.i("RESTORE", "NO EMAIL FOUND");
        }
    }

    private void backupPlaylists() {
        // A new task is created on every tap because an AsyncTask instance can be executed only
        // once.
        BackupPlaylistsTask backupPlaylistsTask = new BackupPlaylistsTask();
        backupPlaylistsTask.execute();
    }

    @OnClick({R.id.closeButton, R.id.save, R.id.restore})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeButton:
                dismiss();
                GoogleAnalyticsHelper.sendEvent("Playlist Edit", "Tap Close Button");
                break;
            case R.id.save:
                backupPlaylists();
                GoogleAnalyticsHelper.sendEvent("Playlists Backup", "Backup Tapped");
                break;
            case R.id.restore:
                restorePlaylists();
                GoogleAnalyticsHelper.sendEvent("Playlists Backup", "Restore Tapped");
                break;
        }
    }

    /**
     * Holds a single listener, so a later call replaces an earlier one.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismiss handling runs first, then the optional external listener is
        // told.
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SearchFragment.OnFragmentInteractionListener) {
            listener = (EditPlaylistsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, progress calls go to the no-op listener instead of the detached host.
        listener = emptyListener;
    }


    @Subscribe
    public void onEvent(MessageEvent event) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Implemented by the host; each backup or restore request shows progress and then hides it on
     * every finishing path.
     */
    public interface EditPlaylistsListener {
        void showProgress(String title, String message);
        void hideProgress();
    }

    // Serializes the playlists in the background and uploads them to Firebase Storage
    public class BackupPlaylistsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.showProgress("", "Backing up playlists...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Only serialization runs off the main thread; the upload is started from
            // onPostExecute.
            return serializePlaylists(voids);
        }

        @Override
        protected void onPostExecute(String serializedData) {
            uploadPlaylists(serializedData);
        }

        protected String serializePlaylists(Void... voids) {
            Playlists playlistsHolder = new Playlists();
            // addAll copies the references, so the wrapper holds the same Playlist objects as
            // AppSettings while they are serialized on the worker thread.
            playlistsHolder.playlists.addAll(AppSettings.getInstance().playlists);
            return playlistsHolder.serialize();
        }

        protected void uploadPlaylists(String serializedData) {
            super.onPostExecute(serializedData);
            String encodedEmail = AccountHelper.getEncodedAccountEmail(getActivity());
            if (encodedEmail != null) {
                // Uses the same path format as restore, so a backup writes the very file that
                // restore later reads.
                StorageReference playlistsRef = FirebaseStorage.getInstance().getReference().child(String.format("playlists/%s.txt", encodedEmail));
                UploadTask uploadTask = playlistsRef.putBytes(serializedData.getBytes());
                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        listener.hideProgress();
                        AppController.getInstance().showToast("Playlists successfully backed up!", Toast.LENGTH_SHORT);
                        try {
                            // The counts come from the current AppSettings list when the upload
                            // succeeds, not from the data that was serialized.
                            int playlistsCount = AppSettings.getInstance().playlists.size();
                            int trackCount = 0;
                            for (Playlist playlist : AppSettings.getInstance().playlists) {
                                trackCount += playlist.tracks.size();
                            }

                            String label = String.format("Playlists: %s, Tracks: %s", playlistsCount, trackCount);
                            GoogleAnalyticsHelper.sendLabeledEvent("Playlists Backup", "Backup: Success", label);
                            FirebaseAnalyticsTracker.getInstance().logBackupRestore("playlists_backup", playlistsCount, trackCount);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        listener.hideProgress();
                        AppController.getInstance().showToast("Error backing up playlist", Toast.LENGTH_SHORT);
                        GoogleAnalyticsHelper.sendEvent("Playlists Backup", "Backup: API Error");
                        Crashlytics.logException(exception);
                    }
                });
            } else {
                // With no email no upload starts, so progress has to be hidden here; no callback
                // will do it.
                listener.hideProgress();
                AppController.getInstance().showToast("Error backing up playlist", Toast.LENGTH_SHORT);
                GoogleAnalyticsHelper.sendEvent("Playlists Backup", "Backup: Error getting encoded email");
                Log.i("BACKUP", "NO EMAIL FOUND");
            }
        }
    }
}
