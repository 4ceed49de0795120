package com.allenex.eventicious.ui.contact.format;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.Event;

/**
 * Display texts of a contact: the name and the job title. Null and empty parts are left out, so
 * a contact without any name gives an empty string.
 */
public final class ContactFormatter {

	private ContactFormatter() {
	}

	/**
	 * "First Last" of the user's profile in an event.
	 */
	public static String format(Event event) {
		return format(event.getFirstName(), event.getLastName());
	}

	/**
	 * "First Last" of an attendee or speaker.
	 */
	public static String format(Attendee attendee) {
		return format(attendee.getFirstName(), attendee.getLastName());
	}

	/**
	 * "First Last".
	 */
	public static String format(String firstName, String lastName) {
		return join(" ", firstName, lastName);
	}

	/**
	 * "First Last", the order in which contact lists are sorted and indexed (by first name).
	 */
	public static String formatName(String firstName, String lastName) {
		return format(firstName, lastName);
	}

	/**
	 * "First Last" with the span set on the first name.
	 */
	public static CharSequence formatName(TextAppearanceSpan firstNameSpan, String firstName, String lastName) {
		final String name = formatName(firstName, lastName);
		final SpannableString text = new SpannableString(name);

		if (firstName != null && !firstName.isEmpty()) {
			text.setSpan(firstNameSpan, 0, firstName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return text;
	}

	/**
	 * "Position, Company" of an attendee; empty for a null attendee.
	 */
	public static String formatTitle(Attendee attendee) {
		if (attendee == null) {
			return "";
		}

		return join(", ", attendee.getPosition(), attendee.getCompany());
	}

	private static String join(String separator, String first, String second) {
		final boolean hasFirst = first != null && !first.isEmpty();
		final boolean hasSecond = second != null && !second.isEmpty();

		if (hasFirst && hasSecond) {
			return first + separator + second;
		}

		return hasFirst ? first : (hasSecond ? second : "");
	}
}
