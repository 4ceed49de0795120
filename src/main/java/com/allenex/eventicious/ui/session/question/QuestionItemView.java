/*
 * Renders one question row. The constructor reads a layout and theme from styled attributes,
 * inflates that layout into itself under the theme, and caches the child views and the time and
 * date formatters. setQuestion binds a whole QuestionItem, while the package-private setters let
 * callers refresh one part at a time. Every click handler forwards to the Listener only when one
 * has been set. A like click updates selection and count locally before the listener is told.
 */
package com.allenex.eventicious.ui.session.question;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.StyleableIds;
import com.allenex.eventicious.db.entities.Like;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.eventicious.ui.common.utils.TouchDelegateUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.utils.TimeFormat;
import com.allenex.openplant1.mercurydevelios.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class QuestionItemView extends ConstraintLayout {

    /**
     * Receives the row's click actions; it is given through setListener and may stay null.
     */
    interface Listener {

        void onLikeClick(Question question, Like like);

        void onDeleteClick(Question question);

        void onAvatarClick(long questionId, long userId, String name);
    }

    private final ImageView avatarView;
    private final TextView usernameView;
    private final TextView questionView;
    private final TextView likeView;
    private final TextView timeView;
    private final TextView statusView;
    private final ImageView deleteView;
    private final FrameLayout avatarContainerView;

    private final TimeFormat timeFormat;
    private final DateFormat dateFormat;

    private Listener listener;

    public QuestionItemView(Context context) {
        this(context, null);
    }

    public QuestionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 1 of the styleable supplies the layout and index 0 the theme. The defaults apply
        // when an attribute is absent.
        final TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.ContactItemStyleable.QuestionItemView, defStyleAttr, 0);
        final int layout = array.getResourceId(1, R.layout.i_session_question_incoming);
        final int style = array.getResourceId(0, R.style.Eventicious_Theme_Session_Details_Question_Incoming);
        array.recycle();

        setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        ));

        // Inflating through a ContextThemeWrapper applies the chosen style to the inflated
        // children without changing this view's own context.
        inflate(new ContextThemeWrapper(context, style), layout, this);

        this.timeFormat = new TimeFormat(context, R.string.dateformat_time_12h_am, R.string.dateformat_time_24h);
        this.dateFormat = new SimpleDateFormat(getContext().getString(R.string.dateformat_day_month), Locale.getDefault());

        usernameView = findViewById(R.id.question_username);
        avatarView = findViewById(R.id.question_user_image);
        questionView = findViewById(R.id.question_text);
        likeView = findViewById(R.id.question_like);
        timeView = findViewById(R.id.question_time);
        statusView = findViewById(R.id.question_status);
        deleteView = findViewById(R.id.question_delete);
        avatarContainerView = findViewById(R.id.question_image_container);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setQuestion(QuestionItem item) {
        setAttendeeName(item.authorTitle);
        setText(item.question.getText());
        setLike(item);
        setLikesCount(item.votes);
        setRemovable(item);

        // A question with a time shows it and makes the status invisible; otherwise the time is
        // made invisible and the status fades in.
        if (item.question.hasTime()) {
            showTime(item.question.getTime());
        } else {
            showStatus();
        }

        setAvatarImage(item.authorName);

        // Rebound on every setQuestion so the lambda captures the current item. A null author id
        // is reported as -1.
        avatarContainerView.setOnClickListener(v -> {
            if (listener != null) {
                final long authorId = item.question.getAuthorId() != null ? item.question.getAuthorId() : -1L;
                listener.onAvatarClick(item.question.getId(), authorId, item.authorTitle);
            }
        });

        setAnonymous(item);
    }

    void setAttendeeName(String name) {
        usernameView.setText(name);
        usernameView.setVisibility(TextUtils.isEmpty(name) ? GONE : VISIBLE);
    }

    void setAvatarImage(String imageUrl) {
        // Cancels any pending load for this reused view first, so a late result for an earlier
        // item cannot land in it.
        Picasso.get().cancelRequest(avatarView);
        if (!TextUtils.isEmpty(imageUrl)) {
            // The same custom avatar view is passed both as the Picasso transformation and as the
            // target. The placeholder and error image match the empty-URL fallback.
            Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.avatar_circle)
                    .error(R.drawable.avatar_circle)
                    .fit().centerCrop()
                    .transform((Transformation) avatarView)
                    .into((android.widget.ImageView) avatarView);
        } else {
            avatarView.setImageResource(R.drawable.avatar_circle);
        }
    }

    void setText(String text) {
        questionView.setText(text);
    }

    void setLikesCount(int count) {
        // Zero or negative counts show blank text. Locale.US keeps the digits in plain ASCII form.
        likeView.setText(count > 0 ? String.format(Locale.US, "%d", count) : "");
    }

    void setLike(QuestionItem item) {
        likeView.setSelected(item.vote != null);
        setLikeListener(item);
    }

    void setLikeListener(QuestionItem item) {
        likeView.setOnClickListener(view -> {
            // The direction is decided from the item at click time: with no vote the click likes.
            // For example, 5 votes and no vote show 6 and selected; with a vote the row shows 4
            // and unselected.
            final boolean selected = item.vote == null;

            // The handler removes itself, so further taps do nothing until setLike or
            // setLikeListener binds a new one.
            likeView.setOnClickListener(null);
            likeView.setSelected(selected);
            setLikesCount(item.votes + (selected ? 1 : -1));

            if (listener != null) {
                // Passes item.vote as it was before the click, which is null for a new like.
                listener.onLikeClick(item.question, item.vote);
            }
        });
    }

    /**
     * First clears any touch delegate on the delete view's parent, since a reused row may carry
     * one. Only own questions get a visible delete button, a click handler and an enlarged touch
     * area covering the like and delete views.
     */
    void setRemovable(QuestionItem item) {
        ((View) deleteView.getParent()).setTouchDelegate(null);

        if (item.own) {
            deleteView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteClick(item.question);
                }
            });
            deleteView.setVisibility(View.VISIBLE);
            TouchDelegateUtils.expandTouchArea((View) deleteView.getParent(), R.dimen.space_16, likeView, deleteView);
        } else {
            deleteView.setOnClickListener(null);
            deleteView.setVisibility(View.GONE);
        }
    }

    void setAnonymous(QuestionItem item) {
        // Anonymous authors get an avatar that is not clickable and has no circular foreground.
        avatarContainerView.setClickable(!item.anonymous);

        Drawable foreground = null;
        if (!item.anonymous) {
            foreground = ContextCompat.getDrawable(getContext(), R.drawable.circle_background);
        }

        avatarContainerView.setForeground(foreground);
    }

    void showTime(Date time) {
        final String text;

        // Times from today show only the formatted time; other days combine day-month and time
        // through the duration format string.
        if (DateUtils.isToday(time.getTime())) {
            text = TextUtils2.formatAmPm(timeFormat.format(time));
        } else {
            text = getResources().getString(
                    R.string.session_question_duration_format,
                    dateFormat.format(time),
                    TextUtils2.formatAmPm(timeFormat.format(time))
            );
        }

        timeView.setText(text);
        // The status is made invisible instantly while the time fades in.
        statusView.setVisibility(INVISIBLE);
        ViewAnimations.fadeIn(timeView);
    }

    void showStatus() {
        timeView.setVisibility(INVISIBLE);
        ViewAnimations.fadeIn(statusView);
    }
}
