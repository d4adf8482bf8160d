/*
 * Shows a dialog about a movie's play policy, either as a play prompt with a poster and two
 * buttons or, in info mode, as a single OK notice. newInstance packs the movie and mode into the
 * arguments, and onCreate reads them back. onAttach takes the host activity as the PlayCallback,
 * and onActivityCreated adjusts the views that ButterKnife bound in onCreateView. Cancelling,
 * whether by back, an outside touch or the later button, re-enables play on the fragment tagged
 * "MOVIE_FRAGMENT".
 */
package com.wb.goog.warnerbrosVOD.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.wb.goog.warnerbrosVOD.R;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;
import com.wb.goog.warnerbrosVOD.api.models.Movie;
import com.wb.goog.warnerbrosVOD.fragments.MovieFragment;
import com.wb.goog.warnerbrosVOD.util.DinFont;

/**
 * Play policy dialog.
 */
public class PlayPolicyDialogFragment extends DialogFragment {

	/**
	 * Filled by ButterKnife.bind in onCreateView, so these are null until the view exists.
	 */
	@BindView(R.id.dialog_play_poster) ImageView mMoviePoster;
	@BindView(R.id.play_policy_title) TextView mPlayPolicyTitle;
	@BindView(R.id.play_policy_text) TextView mPlayPolicyText;
	@BindView(R.id.button_play) Button mPlayButton;
	@BindView(R.id.button_later) Button mLaterButton;

	private Movie mMovie;
	/**
	 * When true, the poster and later button are hidden and the play button reads OK and starts
	 * nothing.
	 */
	private boolean mIsInfo;

	/**
	 * Set from the host activity in onAttach; onPlay skips the call while it is null.
	 */
	private PlayCallback mCallback;

	public interface PlayCallback {
		void onStartPlaying(Movie movie);
	}

	/**
	 * The keys "movie" and "info" must match the ones read in onCreate; arguments survive the
	 * framework re-creating the fragment, constructor parameters would not.
	 */
	public static PlayPolicyDialogFragment newInstance(Movie movie, boolean isInfo) {
		PlayPolicyDialogFragment fragment = new PlayPolicyDialogFragment();

		Bundle args = new Bundle();
		args.putParcelable("movie", movie);
		args.putBoolean("info", isInfo);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * The framework re-creates fragments through this public no-argument constructor, so state
	 * must travel in the arguments.
	 */
	public PlayPolicyDialogFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance, with mMovie and mIsInfo, across configuration changes; onAttach
		// still runs again and points mCallback at the new activity.
		setRetainInstance(true);
		mMovie = getArguments().getParcelable("movie");
		// A missing key falls back to false, which gives the play prompt.
		mIsInfo = getArguments().getBoolean("info", false);

		// Must run before the dialog is built, which happens after onCreate.
		setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement PlayCallback.
		mCallback = (PlayCallback) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setWindowAnimations(R.style.Animation_PlayPolicy);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_dialog_play_policy, container, false);
		ButterKnife.bind(this, view);

		mPlayPolicyTitle.setTypeface(DinFont.DIN_MEDIUM.getTypeface());
		mPlayPolicyText.setTypeface(DinFont.DIN_REGULAR.getTypeface());

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Info mode turns the dialog into a one-button notice; the play button's text becomes the
		// platform OK string.
		if (mIsInfo) {
			mMoviePoster.setVisibility(View.GONE);
			mPlayButton.setText(getString(android.R.string.ok));
			mLaterButton.setVisibility(View.GONE);
		}

		// The poster loads only when a movie was passed and the dialog is not in info mode; the
		// placeholder and the error image are both default_poster, and the requested size is
		// dialogPosterSize in pixels.
		if (mMovie != null) {
			if (!mIsInfo) {
				Picasso.with(getActivity())
					.load(SessionManager.getPosterUrl(mMovie.movieId, getResources().getDimensionPixelSize(R.dimen.dialogPosterSize)))
					.placeholder(R.drawable.default_poster)
					.error(R.drawable.default_poster)
					.into(mMoviePoster);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The framework calls this for back or an outside touch but not for dismiss(), so the
		// later button repeats the same re-enable step itself.
		super.onCancel(dialog);
		// getActivity is null once the fragment is detached, so the lookup is skipped then.
		if (getActivity() != null) {
			MovieFragment fragment = ((MovieFragment) getActivity().getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT"));
			if (fragment != null) {
				fragment.enablePlay();
			}
		}
	}

	@OnClick(R.id.button_later)
	public void onCancel() {
		if (getActivity() != null) {
			MovieFragment fragment = ((MovieFragment) getActivity().getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT"));
			if (fragment != null) {
				fragment.enablePlay();
			}
		}
		// The re-enable step above must run first, because dismiss() does not trigger
		// onCancel(DialogInterface).
		dismiss();
	}

	@OnClick(R.id.button_play)
	public void onPlay() {
		// In info mode the play button only dismisses, acting as OK.
		if (mCallback != null) {
			if (!mIsInfo) {
				mCallback.onStartPlaying(mMovie);
			}
		}
		dismiss();
	}
}
