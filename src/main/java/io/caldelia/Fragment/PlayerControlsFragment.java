/*
 * Shows the playback bar: track title, elapsed and remaining time, two seek bars, and play/pause,
 * previous, next, repeat and shuffle controls. The host activity must implement
 * OnFragmentInteractionListener. onAttach stores it, and onDetach swaps in a listener whose
 * methods do nothing and whose service is null, so later refreshes see no service and skip. A
 * self-rescheduling runnable, posted when the view is created, sends a message each second to
 * UpdateHandler, which refreshes progress and the play/pause icon. Taps and seek-bar drags go to
 * the listener, repeat and shuffle flags live in the AppSettings singleton, and an EventBus event
 * refreshes the title.
 */
package io.caldelia.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.audiorave.R;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Service.PlayerService;
import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.AppSettings;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayerControlsFragment extends Fragment {

    /**
     * Built with the fragment using the no-argument Handler constructor, so it is tied to the
     * looper of the thread that constructs the fragment, and handleMessage runs there.
     */
    private final UpdateHandler handler = new UpdateHandler(this);
    @BindView(R.id.playerControlsContainer)
    RelativeLayout mControlsContainer;
    @BindView(R.id.playerSeekbar)
    SeekBar mSeekBar;
    @BindView(R.id.playerSeekbarWithThumb)
    SeekBar mSeekBarWithThumb;
    @BindView(R.id.trackTitle)
    TextView mTrackTitle;
    @BindView(R.id.elapsed)
    TextView mElapsed;
    @BindView(R.id.remaining)
    TextView mRemaining;
    @BindView(R.id.playPauseButton)
    ImageView mPlayPauseButton;
    @BindView(R.id.repeatButton)
    ImageView mRepeatButton;
    @BindView(R.id.shuffleButton)
    ImageView mShuffleButton;
    private OnFragmentInteractionListener listener;
    /**
     * Installed by onDetach in place of the activity, and static so it holds no fragment or
     * activity. Its getPlayerService returns null, which makes updateProgress,
     * updatePlayPauseButton and the play/pause tap do nothing.
     */
    private static OnFragmentInteractionListener NO_OP_LISTENER = new OnFragmentInteractionListener() {
        @Override
        public void play() {

        }

        @Override
        public void pause() {

        }

        @Override
        public void skipPrevious() {

        }

        @Override
        public void skipNext() {

        }

        @Override
        public PlayerService getPlayerService() {
            return null;
        }

        @Override
        public void prepareTrack() {

        }

        @Override
        public void seekTo(int progress) {

        }
    };

    /**
     * Shared by both seek bars. Only user drags seek: the setProgress calls in updateProgress
     * arrive with fromUser false and so do not feed back into seekTo. Progress is in milliseconds
     * because updateProgress sets max to the track duration.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                listener.seekTo(progress);
                updateProgress();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            updateProgress();
            GoogleAnalyticsHelper.sendEvent("Player Controls", "Seek Track");

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateProgress();
        }
    };

    // Reschedules itself every second and triggers a progress refresh
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // Posted before the message is sent, so the next tick is queued regardless of the
            // refresh. The empty message's what value is never read by handleMessage.
            handler.postDelayed(this, 1000);
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_controls, container, false);
        ButterKnife.bind(this, rootView);

        mTrackTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedLight)));
        mElapsed.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedLight)));
        mRemaining.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedLight)));
        // If the layout uses marquee ellipsizing, the title scrolls only while the view is
        // selected.
        mTrackTitle.setSelected(true);
        setupSeekBars();
        refreshUi();
        // Starts the one-second progress loop, with a delay of 0 so the first tick runs on the
        // handler's next pass; onDestroy is what stops it.
        handler.postDelayed(progressTicker, 0);
        return rootView;
    }

    /**
     * Runs all four updates on the UI thread and is skipped when the fragment has no activity.
     * Each helper still checks its own preconditions.
     */
    private void refreshUi() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateRepeatShuffleColors();
                    updatePlayPauseButton();
                    updateProgress();
                    updateTrackTitle();
                }
            });
        }
    }

    private void setupSeekBars() {
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Below Lollipop, the bar with the thumb keeps its default padding.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            mSeekBarWithThumb.setPadding(0, 0, 0, 0);
        mSeekBarWithThumb.setOnSeekBarChangeListener(seekBarListener);
    }

    private void updateTrackTitle() {

        // When no track is current, nothing changes and the previous title stays on screen.
        if (AppSettings.getInstance().currentTrack != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTrackTitle.setText(String.format("%s - %s", AppSettings.getInstance().currentTrack.title, AppSettings.getInstance().currentTrack.getArtist()));
                    // For premium users, the title just set is overwritten with two fixed string
                    // resources in the same "title - artist" form.
                    if (AppSettings.getInstance().isPremiumUser()) {
                        mTrackTitle.setText(String.format("%s - %s", getString(R.string.ss_track_title), getString(R.string.ss_track_artist)));
                    }

                }
            });
        }
    }

    private void updateProgress() {

        // Both bars get max set to the duration and progress set to the position, in milliseconds.
        // For example, dur 215000 and pos 65000 show elapsed 01:05 and remaining -02:30.
        if (getActivity() != null && listener.getPlayerService() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int dur = listener.getPlayerService().getDuration();
                    int pos = listener.getPlayerService().getCurrentPosition();
                    int remain = dur - pos;

                    mSeekBar.setMax(dur);
                    mSeekBar.setProgress(pos);
                    mSeekBarWithThumb.setMax(dur);
                    mSeekBarWithThumb.setProgress(pos);
                    mElapsed.setText(formatTime(pos));
                    String timeRemaining = formatTime(remain);
                    mRemaining.setText(String.format("-%s", timeRemaining));
                }
            });
        }
    }

    public void updatePlayPauseButton() {
        // The service's player must be non-null as well as the service. Otherwise the icon is left
        // as it was.
        if (listener.getPlayerService() != null && listener.getPlayerService().player != null) {
            mPlayPauseButton.setImageResource(listener.getPlayerService().player.getPlayerControl().isPlaying() ? R.drawable.ic_pause : R.drawable.play_button);
        }
    }

    public void updateRepeatShuffleColors() {
        if (getActivity() != null) {
            int repeatColor = AppSettings.getInstance().repeatEnabled ? R.color.optionEnabled : R.color.optionDisabled;
            mRepeatButton.setColorFilter(ContextCompat.getColor(getActivity(), repeatColor));

            int shuffleColor = AppSettings.getInstance().shuffleEnabled ? R.color.optionEnabled : R.color.optionDisabled;
            mShuffleButton.setColorFilter(ContextCompat.getColor(getActivity(), shuffleColor));
        }
    }

    /**
     * Minutes are taken mod 60 and seconds mod 60, so hours are dropped. For example, 3725000 ms
     * (62 min 5 s) prints 02:05.
     */
    private String formatTime(int milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * Only View.GONE and View.VISIBLE are acted on. A fade-out starts only from full alpha and a
     * fade-in only from zero, so a call made mid-fade, with alpha in between, does nothing.
     */
    public void setControlsVisibility(int visibility) {
        if (visibility == View.GONE) {
            if (mControlsContainer.getAlpha() == 1f) {
                mControlsContainer.setVisibility(View.VISIBLE);
                // The end callback sets GONE once alpha reaches 0, so the hidden container takes
                // no layout space or touches.
                mControlsContainer.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mControlsContainer.setVisibility(View.GONE);
                    }
                });
            }
        } else if (visibility == View.VISIBLE && mControlsContainer.getAlpha() == 0f) {
            mControlsContainer.setVisibility(View.VISIBLE);
            // Because the animator reuses its listener across animations, clearing it stops the
            // fade-out's GONE callback from firing at the end of this fade-in.
            mControlsContainer.animate().alpha(1f).setDuration(500).setListener(null);
        }
    }

    @OnClick({R.id.repeatTapZone, R.id.previousTapZone, R.id.playPauseTapZone, R.id.forwardTapZone, R.id.shuffleTapZone})
    public void onClick(final View v) {
        // Taps are ignored until onAttach sets a listener. After detach, the no-op listener
        // absorbs them. Repeat and shuffle toggle the AppSettings flag, then recolour the button
        // and log the new state.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.repeatTapZone:
                    AppSettings.getInstance().setRepeat(!AppSettings.getInstance().repeatEnabled);
                    updateRepeatShuffleColors();
                    GoogleAnalyticsHelper.sendLabeledEvent("Player Controls", "Repeat", AppSettings.getInstance().repeatEnabled ? "Turn On" : "Turn Off");
                    break;
                case R.id.shuffleTapZone:
                    AppSettings.getInstance().setShuffle(!AppSettings.getInstance().shuffleEnabled);
                    updateRepeatShuffleColors();
                    GoogleAnalyticsHelper.sendLabeledEvent("Player Controls", "Shuffle", AppSettings.getInstance().shuffleEnabled ? "Turn On" : "Turn Off");
                    break;
                case R.id.previousTapZone:
                    listener.skipPrevious();
                    GoogleAnalyticsHelper.sendEvent("Player Controls", "Previous");
                    break;
                case R.id.forwardTapZone:
                    listener.skipNext();
                    GoogleAnalyticsHelper.sendEvent("Player Controls", "Next");
                    break;
                case R.id.playPauseTapZone:
                    // Like updatePlayPauseButton, this needs the service's player as well.
                    if (listener.getPlayerService() != null && listener.getPlayerService().player != null) {
                        if (listener.getPlayerService().player.getPlayerControl().isPlaying()) {
                            listener.pause();
                            GoogleAnalyticsHelper.sendEvent("Player Controls", "Pause");
                        } else {
                            // Resuming from any non-playing state always calls prepareTrack before
                            // play.
                            listener.prepareTrack();
                            listener.play();
                            GoogleAnalyticsHelper.sendEvent("Player Controls", "Play");

                        }
                    }
                    // Refreshes the icon at once instead of waiting up to a second for the next
                    // tick. It reads isPlaying again, so it shows whatever the player reports at
                    // this moment.
                    updatePlayPauseButton();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTrackTitle();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that is not the listener throws, so the fragment can only live in
        // activities that implement the interface.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = NO_OP_LISTENER;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Stops the ticker. A message already queued can still reach UpdateHandler, which acts
            // only while its weak reference still resolves.
            handler.removeCallbacks(progressTicker);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so refresh events sent while stopped are
        // missed. The title update in onResume covers the return.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Only PlayerControlsRefresh is handled, and it updates just the title. All other event
        // types are ignored.
        switch (event.eventType) {
            case PlayerControlsRefresh:
                updateTrackTitle();
                break;
        }
    }

    /**
     * Implemented by the host activity. getPlayerService may return null, and the fragment's
     * refresh and play/pause code checks it before use. seekTo receives a seek-bar position, which
     * is milliseconds here.
     */
    public interface OnFragmentInteractionListener {

        void play();

        void pause();

        void skipPrevious();

        void skipNext();

        PlayerService getPlayerService();

        void prepareTrack();

        void seekTo(int progress);
    }

    // Holds the fragment weakly so pending ticks do not keep it alive
    private static class UpdateHandler extends Handler {
        private final WeakReference<PlayerControlsFragment> fragmentRef;

        public UpdateHandler(PlayerControlsFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been garbage collected, in which case the tick is
            // dropped.
            PlayerControlsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.updateProgress();
                fragment.updatePlayPauseButton();
            }
        }
    }
}
