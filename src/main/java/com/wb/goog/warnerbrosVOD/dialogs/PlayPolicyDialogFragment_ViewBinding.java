/*
 * Connects a PlayPolicyDialogFragment's view fields and click handlers to its layout. The
 * constructor looks up each required view by id, casts it to the field's type, and attaches click
 * listeners that call onPlay and onCancel. unbind clears all of this, and calling it a second time
 * throws IllegalStateException.
 */
package com.wb.goog.warnerbrosVOD.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wb.goog.warnerbrosVOD.R;

public class PlayPolicyDialogFragment_ViewBinding<T extends PlayPolicyDialogFragment> implements Unbinder {
	protected T target;

	/**
	 * Both buttons are kept so that unbind can remove their click listeners.
	 */
	private View view2131624073;

	private View view2131624074;

	@UiThread
	public PlayPolicyDialogFragment_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// Required lookups throw, with a message naming the field, when the id is absent or the
		// view has the wrong type.
		target.mMoviePoster = Utils.findRequiredViewAsType(source, R.id.dialog_play_poster, "field 'mMoviePoster'", ImageView.class);
		target.mPlayPolicyTitle = Utils.findRequiredViewAsType(source, R.id.play_policy_title, "field 'mPlayPolicyTitle'", TextView.class);
		target.mPlayPolicyText = Utils.findRequiredViewAsType(source, R.id.play_policy_text, "field 'mPlayPolicyText'", TextView.class);
		view = Utils.findRequiredView(source, R.id.button_play, "field 'mPlayButton' and method 'onPlay'");
		target.mPlayButton = Utils.castView(view, R.id.button_play, "field 'mPlayButton'", Button.class);
		view2131624073 = view;
		// The listener is debounced, so rapid repeated taps on play lead to a single onPlay call.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPlay();
			}
		});
		view = Utils.findRequiredView(source, R.id.button_later, "field 'mLaterButton' and method 'onCancel'");
		target.mLaterButton = Utils.castView(view, R.id.button_later, "field 'mLaterButton'", Button.class);
		view2131624074 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCancel();
			}
		});
	}

	@Override
	@CallSuper public void unbind() {
		T target = this.target;
		// A null target marks bindings that were already cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mMoviePoster = null;
		target.mPlayPolicyTitle = null;
		target.mPlayPolicyText = null;
		target.mPlayButton = null;
		target.mLaterButton = null;

		// Removing the listeners drops their references to the target fragment.
		view2131624073.setOnClickListener(null);
		view2131624073 = null;
		view2131624074.setOnClickListener(null);
		view2131624074 = null;

		this.target = null;
	}
}
