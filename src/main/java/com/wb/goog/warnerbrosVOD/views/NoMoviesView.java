/*
 * Empty-state view with a title and a message in which one span of the text is a tappable link.
 * Tapping the link opens the API host over http through an ACTION_VIEW intent. Both texts get
 * custom fonts after binding.
 */
package com.wb.goog.warnerbrosVOD.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.wb.goog.warnerbrosVOD.R;
import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.util.DinFont;

public class NoMoviesView extends RelativeLayout {

    @BindView(R.id.no_movies_title)
    TextView mNoMoviesTitle;
    @BindView(R.id.no_movies_text)
    TextView mNoMoviesText;

    public NoMoviesView(Context context) {
        this(context, null);
    }

    public NoMoviesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoMoviesView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_no_movies, this);
        ButterKnife.bind(this);

        SpannableString link = new SpannableString(context.getString(R.string.no_movies_text));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://" + ApiConfig.HOST));
                context.startActivity(intent);
            }
        };
        // The link covers characters 78 through 94 (end exclusive), so the no_movies_text string
        // must be at least 95 characters or setSpan throws.
        link.setSpan(clickableSpan, 78, 95, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNoMoviesText.setText(link);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mNoMoviesText.setMovementMethod(LinkMovementMethod.getInstance());

        // set custom fonts
        mNoMoviesTitle.setTypeface(DinFont.DIN_MEDIUM.getTypeface());
        mNoMoviesText.setTypeface(DinFont.DIN_REGULAR.getTypeface());
    }
}
