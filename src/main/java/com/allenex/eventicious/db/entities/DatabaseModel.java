package com.allenex.eventicious.db.entities;

public class DatabaseModel {

  /**
   * Built once when the class loads and shared as a static final. The chat, map and location types
   * listed here are also the ones the migrations drop for older databases.
   */
  public static final io.requery.meta.f model = new io.requery.meta.g("default")
    .a(SessionEntity_TrackEntity.$TYPE)
    .a(ExhibitorEntity.$TYPE)
    .a(ContactEntity.$TYPE)
    .a(NewsEntity.$TYPE)
    .a(LocationEntity_TrackEntity.$TYPE)
    .a(FloorEntity.$TYPE)
    .a(LocationEntity.$TYPE)
    .a(DocumentEntity.$TYPE)
    .a(FavoriteEntity.$TYPE)
    .a(ChatRoomUserRelation.$TYPE)
    .a(ChatMessageEntity.$TYPE)
    .a(SponsorEntity.$TYPE)
    .a(NoteEntity.$TYPE)
    .a(ChatUserEntity.$TYPE)
    .a(SessionEntity_LocationEntity.$TYPE)
    .a(EventEntity.$TYPE)
    .a(SpeakerEntity.$TYPE)
    .a(PartnerEntity.$TYPE)
    .a(RatingEntity.$TYPE)
    .a(TagEntity.$TYPE)
    .a(PollEntity.$TYPE)
    .a(VenueEntity.$TYPE)
    .a(LocationEntity_AdvertisementEntity.$TYPE)
    .a(SettingEntity.$TYPE)
    .a(AttendeeEntity.$TYPE)
    .a(QuestionEntity.$TYPE)
    .a(BannerEntity.$TYPE)
    .a(MapEntity.$TYPE)
    .a(MaterialEntity.$TYPE)
    .a(ChatRoomEntity.$TYPE)
    .a();
}
