package com.allenex.eventicious.db.entities;

public class DatabaseModel {

  /**
   * Built once when the class loads and shared as a static final. The chat, map and location types
   * listed here are also the ones the migrations drop for older databases.
   */
  public static final io.requery.meta.EntityModel model = new io.requery.meta.EntityModelBuilder("default")
    .addType(SessionEntity_TrackEntity.$TYPE)
    .addType(ExhibitorEntity.$TYPE)
    .addType(ContactEntity.$TYPE)
    .addType(NewsEntity.$TYPE)
    .addType(LocationEntity_TrackEntity.$TYPE)
    .addType(FloorEntity.$TYPE)
    .addType(LocationEntity.$TYPE)
    .addType(DocumentEntity.$TYPE)
    .addType(FavoriteEntity.$TYPE)
    .addType(ChatRoomUserRelation.$TYPE)
    .addType(ChatMessageEntity.$TYPE)
    .addType(SponsorEntity.$TYPE)
    .addType(NoteEntity.$TYPE)
    .addType(ChatUserEntity.$TYPE)
    .addType(SessionEntity_LocationEntity.$TYPE)
    .addType(EventEntity.$TYPE)
    .addType(SpeakerEntity.$TYPE)
    .addType(PartnerEntity.$TYPE)
    .addType(RatingEntity.$TYPE)
    .addType(TagEntity.$TYPE)
    .addType(PollEntity.$TYPE)
    .addType(VenueEntity.$TYPE)
    .addType(LocationEntity_AdvertisementEntity.$TYPE)
    .addType(SettingEntity.$TYPE)
    .addType(AttendeeEntity.$TYPE)
    .addType(QuestionEntity.$TYPE)
    .addType(BannerEntity.$TYPE)
    .addType(MapEntity.$TYPE)
    .addType(MaterialEntity.$TYPE)
    .addType(ChatRoomEntity.$TYPE)
    .addType(SessionEntity.$TYPE)
    .addType(TrackEntity.$TYPE)
    .addType(AdvertisementEntity.$TYPE)
    .addType(EventRecord.$TYPE)
    .addType(ContentLocaleRecord.$TYPE)
    .addType(CurrentLocaleRecord.$TYPE)
    .addType(PhotoRecord.$TYPE)
    .addType(RecordEntity.$TYPE)
    .addType(LikeEntity.$TYPE)
    .addType(EventInfoEntity.$TYPE)
    .addType(LinkEntity.$TYPE)
    .addType(LinkItemEntity.$TYPE)
    .addType(ContactItemEntity.$TYPE)
    .build();
}
