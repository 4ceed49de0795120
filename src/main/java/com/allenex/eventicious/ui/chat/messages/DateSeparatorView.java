/*
 * Displays a single date separator label. Its four formats are built once per view from string
 * resources and the default locale, then reused on every setDate.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.utils.DateUtils;
import com.allenex.openplant1.mercurydevelios.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class DateSeparatorView extends FrameLayout {
	private final TextView textView;
	private final DateUtils.DateFormatOptions relativeFormatOptions;

	public DateSeparatorView(@NonNull Context context) {
		this(context, null);
	}

	public DateSeparatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateSeparatorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The text view is looked up right after inflation, so the layout must contain
		// chat_date_separator_text.
		inflate(getContext(), R.layout.i_chat_date_separator, this);

		textView = findViewById(R.id.chat_date_separator_text);

		// Format string modification to print literals instead of symbols.
		final SimpleDateFormat today = new SimpleDateFormat(
				String.format("'%s'", getResources().getString(R.string.chat_today)),
				Locale.getDefault());
		// Same quoting as for today, so the localized yesterday word is printed verbatim.
		final SimpleDateFormat yesterday = new SimpleDateFormat(
				String.format("'%s'", getResources().getString(R.string.chat_yesterday)),
				Locale.getDefault());

		// These two patterns come from resources unquoted, so their letters act as date symbols
		// and the output follows each locale's resource strings.
		final SimpleDateFormat monthDay = new SimpleDateFormat(
				getResources().getString(R.string.dateformat_day_month),
				Locale.getDefault());
		final SimpleDateFormat dateMonthYear = new SimpleDateFormat(
				getResources().getString(R.string.dateformat_date),
				Locale.getDefault());

		// Passed in the order today, yesterday, month-day, full date; DateUtils chooses among
		// them.
		relativeFormatOptions = new DateUtils.DateFormatOptions(today, yesterday, monthDay, dateMonthYear);
	}

	/**
	 * Reuses the same formatters on every call; date must not be null.
	 */
	public void setDate(@NonNull Date date) {
		textView.setText(DateUtils.format(relativeFormatOptions, date));
	}
}
