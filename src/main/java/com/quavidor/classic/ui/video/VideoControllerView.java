package com.quavidor.classic.ui.video;

import android.content.Context;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.utils.ClassicUtil;

/**
 * On-screen controls laid over a video surface: play/pause, a seek bar with the current and total
 * time, full screen and minimise buttons. {@link #show()} adds the controls to the anchor view for
 * three seconds; {@link #hide()} takes them off it again. The player is driven through
 * {@link MediaPlayerControl}.
 */
public class VideoControllerView extends FrameLayout {

    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Seek bar steps; progress is the played part of the duration in thousandths.
     */
    private static final int PROGRESS_MAX = 1000;

    private MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private View mRoot;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private View mProgressContainer;
    private ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    private ImageButton mMinimizeButton;
    private boolean mShowing;
    private boolean mDragging;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Refreshes the seek bar and times about once a second while the video plays.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int position = setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, 1000 - (position % 1000));
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
        updateFullScreen();
    }

    /**
     * Sets the view the controls are shown over (the video surface container) and builds them.
     */
    public void setAnchorView(ViewGroup view) {
        if (mShowing && mAnchor != null) {
            mAnchor.removeView(this);
            mShowing = false;
        }
        mAnchor = view;
        removeAllViews();
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.video_player_controller, this, false);
        initControllerView(mRoot);
        addView(mRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initControllerView(View view) {
        mPauseButton = view.findViewById(R.id.play_pause);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show();
            }
        });
        mFullscreenButton = view.findViewById(R.id.fullscreen);
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.toggleFullScreen();
                }
                show();
            }
        });
        mMinimizeButton = view.findViewById(R.id.minimize_btn);
        mMinimizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.minimizePlayer();
                }
            }
        });
        mProgressContainer = view.findViewById(R.id.bottom_controls_container);
        mProgress = view.findViewById(R.id.mediacontroller_progress);
        mProgress.setMax(PROGRESS_MAX);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mEndTime = view.findViewById(R.id.time);
        mCurrentTime = view.findViewById(R.id.time_current);
    }

    /**
     * Shows the controls for three seconds; each call restarts the timeout.
     */
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * @param timeout time in ms until the controls hide, or 0 to keep them until hide()
     */
    private void show(int timeout) {
        if (mAnchor == null || mPlayer == null) {
            return;
        }
        if (!mShowing) {
            setProgress();
            if (getParent() == null) {
                mAnchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mShowing = true;
        }
        updatePausePlay();
        updateFullScreen();
        updateControlsVisibility();
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        if (mAnchor == null) {
            return;
        }
        if (mShowing) {
            mAnchor.removeView(this);
            mShowing = false;
        }
    }

    /**
     * Shows the play or the pause icon for the player's current state.
     */
    public void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.video_pause_icon : R.drawable.video_play_icon);
    }

    /**
     * Drops any padding the controls were given for the full screen layout.
     */
    public void resetPadding() {
        setPadding(0, 0, 0, 0);
    }

    private void updateFullScreen() {
        if (mFullscreenButton == null || mPlayer == null) {
            return;
        }
        mFullscreenButton.setImageResource(mPlayer.isFullScreen() ? R.drawable.video_fullscreen_close
                : R.drawable.video_fullscreen);
    }

    /**
     * Live streams have no seek bar and no full screen toggle; the play button is hidden while the
     * video buffers.
     */
    private void updateControlsVisibility() {
        if (mRoot == null || mPlayer == null) {
            return;
        }
        mProgressContainer.setVisibility(mPlayer.shouldShowProgressControls() ? VISIBLE : INVISIBLE);
        mProgress.setEnabled(mPlayer.canSeekBackward() || mPlayer.canSeekForward());
        mFullscreenButton.setVisibility(mPlayer.shouldShowToggleButton() ? VISIBLE : GONE);
        mPauseButton.setEnabled(mPlayer.canPause());
        mPauseButton.setVisibility(mPlayer.getState() == PlaybackState.STATE_BUFFERING ? INVISIBLE : VISIBLE);
    }

    /**
     * @return the current position in ms
     */
    private int setProgress() {
        if (mPlayer == null || mDragging || mRoot == null) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            mProgress.setProgress((int) (PROGRESS_MAX * (long) position / duration));
        }
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
        mEndTime.setText(ClassicUtil.formatMillis(duration));
        mCurrentTime.setText(ClassicUtil.formatMillis(position));
        return position;
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * A tap on the controls outside their buttons hides them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    /**
     * The player seeks once, when the thumb is let go; while dragging only the time label follows.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            show(0);
            mDragging = true;
            mHandler.removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser || mPlayer == null) {
                return;
            }
            mCurrentTime.setText(ClassicUtil.formatMillis(getPositionForProgress(progress)));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mPlayer != null) {
                mPlayer.seekTo(getPositionForProgress(bar.getProgress()));
            }
            setProgress();
            show();
        }
    };

    private int getPositionForProgress(int progress) {
        return (int) ((long) mPlayer.getDuration() * progress / PROGRESS_MAX);
    }

    /**
     * What the controls need from the player.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        /**
         * @return the duration in ms, 0 while unknown
         */
        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();

        void minimizePlayer();

        /**
         * False hides the seek bar and the times, e.g. for live TV.
         */
        boolean shouldShowProgressControls();

        /**
         * False hides the full screen button.
         */
        boolean shouldShowToggleButton();

        /**
         * @return a PlaybackState state constant
         */
        int getState();
    }
}
