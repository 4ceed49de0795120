package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converter.PreciseDateConverter;

import io.requery.Convert;
import io.requery.Generated;
import io.requery.Key;

import java.util.Date;

/**
 * A question asked in a session. The creation date keeps milliseconds, since a new question is
 * dated one millisecond after the session's latest one.
 */
@io.requery.Entity
public interface Question {

  @Key
  @Generated
  long getId();

  String getText();

  long getSessionId();

  long getEventId();

  /**
   * Profile id of the author, or null for a question asked without signing in.
   */
  Long getAuthorId();

  String getAuthorName();

  String getAuthorCompany();

  @Convert(PreciseDateConverter.class)
  Date getCreatedAt();

  boolean isOwn();

  boolean isHidden();

  boolean isApproved();

  boolean isAnswered();

  /**
   * Id the server gave the question, or null while it is not sent.
   */
  String getServerId();

  String getRemoteUrl();

  boolean isRead();

  /**
   * Set on a sent question that was deleted locally and whose deletion is not yet sent.
   */
  boolean isDeleted();

  /**
   * Set when the server refused the question, or has deleted it; it is not sent again.
   */
  boolean isFailed();

  /**
   * Whether a row shows the question's time; an answered question shows its status instead.
   * Not a column: requery leaves default methods out.
   */
  default boolean hasTime() {
    return !isAnswered();
  }

  /**
   * The time a row shows: when the question was asked.
   */
  default Date getTime() {
    return getCreatedAt();
  }
}
