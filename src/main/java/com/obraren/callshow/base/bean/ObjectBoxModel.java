/*
 * Builds the ObjectBox schema for the two stored entities, ThemeData and ShowItem, and a store
 * builder that uses it. buildModel first serializes the model into bytes with createModelBytes. It
 * then registers each entity's info object so the store can map classes to the ids declared here.
 * The entity and property ids, and their paired long values, must match those in the entity info
 * classes such as ThemeData_, where shareUrl is property 23 of entity 2.
 */
package com.obraren.callshow.base.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class ObjectBoxModel {

    /**
     * Callers get a builder, not a store, so they can add options before building. Both entities
     * described in the model bytes are registered here.
     */
    public static BoxStoreBuilder buildModel() {
        byte[] modelBytes = createModelBytes();
        BoxStoreBuilder modelBuilder = new BoxStoreBuilder(modelBytes);
        // register bindings
        modelBuilder.entity(ThemeData_.__INSTANCE);
        modelBuilder.entity(ShowItem_.__INSTANCE);
        return modelBuilder;
    }

    /**
     * Each entity is opened with entity(), given its ids, flags and properties, and closed with
     * entityDone() before the next one starts; build() then returns the serialized model.
     */
    private static byte[] createModelBytes() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The pair given here matches the one ShowItem declares below, the highest entity id, 3.
        modelBuilder.lastEntityId(3, 4777384072454904579L);
        // No indexes or relations are declared, so both last-id pairs stay at zero.
        modelBuilder.lastIndexId(0, 0);
        modelBuilder.lastRelationId(0, 0);

        // entity ThemeData
        ModelBuilder.EntityBuilder entityBuilder;
        entityBuilder = modelBuilder.entity("ThemeData");
        // The second pair repeats isSave's pair below, which marks it as the highest property id,
        // 27. A new property needs an id above that, and this pair must be updated to match.
        entityBuilder.id(2, 7392766231999414093L).lastPropertyId(27, 130173288566653641L);
        entityBuilder.flags(1);
        // In each entity, entityId is the only property with flags 5, which pairs with ThemeData_
        // marking it as the key property.
        entityBuilder.property("entityId", 6).id(1, 138923944575740176L).flags(5);
        // Properties are listed in field order, not id order. Ids 12, 17 and 26 appear nowhere in
        // ThemeData, so an id here is not a count of properties.
        entityBuilder.property("id", 9).id(2, 7631594571300293593L);
        entityBuilder.property("imageUrl", 9).id(3, 6360986243717491433L);
        entityBuilder.property("shareUrl", 9).id(23, 4026487055496866954L);
        entityBuilder.property("title", 9).id(4, 7585978363419717030L);
        entityBuilder.property("showTitle", 9).id(18, 2091075904213377334L);
        entityBuilder.property("ringUrl", 9).id(20, 9023390111561833313L);
        entityBuilder.property("videoUrl", 9).id(5, 6968204074463690235L);
        entityBuilder.property("likeCount", 5).id(6, 5829168188777071454L).flags(4);
        entityBuilder.property("type", 5).id(7, 1583446135142087954L).flags(4);
        entityBuilder.property("author", 9).id(11, 2999172383156237583L);
        entityBuilder.property("templateType", 5).id(16, 2693610848696590357L).flags(4);
        entityBuilder.property("path", 9).id(8, 6723099290602631203L);
        entityBuilder.property("isLike", 1).id(9, 6012355040074538576L).flags(4);
        entityBuilder.property("isCurrentTheme", 1).id(10, 4778496364779513984L).flags(4);
        entityBuilder.property("isTheme", 1).id(22, 6566390038373518886L).flags(4);
        entityBuilder.property("isLocal", 1).id(24, 7420254310822664192L).flags(4);
        entityBuilder.property("videoDownloadID", 6).id(15, 7102651544116742409L).flags(4);
        entityBuilder.property("isVideoDownloadSuccess", 1).id(13, 2278988239254817682L).flags(4);
        entityBuilder.property("isImageDownloadSuccess", 1).id(14, 3722122769158475806L).flags(4);
        entityBuilder.property("phoneNumber", 9).id(19, 5637177253556705495L);
        entityBuilder.property("ringtone", 9).id(21, 3008396801247788797L);
        entityBuilder.property("isRecordAudio", 1).id(25, 7604133392531702734L).flags(4);
        entityBuilder.property("isSave", 1).id(27, 130173288566653641L).flags(4);
        entityBuilder.entityDone();
        // entity ShowItem
        entityBuilder = modelBuilder.entity("ShowItem");
        // ShowItem's second pair repeats hasNext's pair below, its highest property id, 6.
        entityBuilder.id(3, 4777384072454904579L).lastPropertyId(6, 3472900880536979706L);
        entityBuilder.flags(1);
        entityBuilder.property("entityId", 6).id(1, 1768871600854602978L).flags(5);
        entityBuilder.property("id", 9).id(2, 7078443752101543544L);
        entityBuilder.property("page", 5).id(3, 117826327570416078L).flags(4);
        entityBuilder.property("position", 5).id(4, 5890832517593284071L).flags(4);
        entityBuilder.property("time", 6).id(5, 5566612452561230531L).flags(4);
        entityBuilder.property("hasNext", 1).id(6, 3472900880536979706L).flags(4);
        entityBuilder.entityDone();

        return modelBuilder.build();
    }
}
