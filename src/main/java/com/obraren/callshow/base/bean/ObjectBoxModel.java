package com.obraren.callshow.base.bean;

import io.objectbox.b_2;
import io.objectbox.f;

/**
 * Builds the ObjectBox model from the byte description and registers the matching entity bindings.
 */
public class ObjectBoxModel {

    public static b_2 buildModel() {
        byte[] modelBytes = createModelBytes();
        b_2 modelBuilder = new b_2(modelBytes);
        // register bindings
        modelBuilder.a(ThemeData_.__INSTANCE);
        modelBuilder.a(ShowItem_.__INSTANCE);
        return modelBuilder;
    }

    private static byte[] createModelBytes() {
        f modelBuilder = new f();
        // The pair given here matches the one ShowItem declares at 789, the highest entity id, 3.
        modelBuilder.a(3, 4777384072454904579L);
        modelBuilder.b(0, 0);
        modelBuilder.c(0, 0);

        // entity ThemeData
        f.a_2 entityBuilder;
        entityBuilder = modelBuilder.a("ThemeData");
        // The second pair repeats isSave's pair at 785, which marks it as the highest property id,
        // 27. A new property needs an id above that, and this pair must be updated to match.
        entityBuilder.a(2, 7392766231999414093L).b(27, 130173288566653641L);
        entityBuilder.a(1);
        // Each property id here must match the second Property argument in ThemeData_, for example
        // shareUrl 23.
        entityBuilder.a("entityId", 6).a(1, 138923944575740176L).a(5);
        entityBuilder.a("id", 9).a(2, 7631594571300293593L);
        entityBuilder.a("imageUrl", 9).a(3, 6360986243717491433L);
        entityBuilder.a("shareUrl", 9).a(23, 4026487055496866954L);
        entityBuilder.a("title", 9).a(4, 7585978363419717030L);
        entityBuilder.a("showTitle", 9).a(18, 2091075904213377334L);
        entityBuilder.a("ringUrl", 9).a(20, 9023390111561833313L);
        entityBuilder.a("videoUrl", 9).a(5, 6968204074463690235L);
        entityBuilder.a("likeCount", 5).a(6, 5829168188777071454L).a(4);
        entityBuilder.a("type", 5).a(7, 1583446135142087954L).a(4);
        entityBuilder.a("author", 9).a(11, 2999172383156237583L);
        entityBuilder.a("templateType", 5).a(16, 2693610848696590357L).a(4);
        entityBuilder.a("path", 9).a(8, 6723099290602631203L);
        entityBuilder.a("isLike", 1).a(9, 6012355040074538576L).a(4);
        entityBuilder.a("isCurrentTheme", 1).a(10, 4778496364779513984L).a(4);
        entityBuilder.a("isTheme", 1).a(22, 6566390038373518886L).a(4);
        entityBuilder.a("isLocal", 1).a(24, 7420254310822664192L).a(4);
        entityBuilder.a("videoDownloadID", 6).a(15, 7102651544116742409L).a(4);
        entityBuilder.a("isVideoDownloadSuccess", 1).a(13, 2278988239254817682L).a(4);
        entityBuilder.a("isImageDownloadSuccess", 1).a(14, 3722122769158475806L).a(4);
        entityBuilder.a("phoneNumber", 9).a(19, 5637177253556705495L);
        entityBuilder.a("ringtone", 9).a(21, 3008396801247788797L);
        entityBuilder.a("isRecordAudio", 1).a(25, 7604133392531702734L).a(4);
        entityBuilder.a("isSave", 1).a(27, 130173288566653641L).a(4);
        // Closes the ThemeData entity before ShowItem is begun.
        entityBuilder.b();
        // entity ShowItem
        entityBuilder = modelBuilder.a("ShowItem");
        // ShowItem's second pair repeats hasNext's pair at 796, its highest property id, 6.
        entityBuilder.a(3, 4777384072454904579L).b(6, 3472900880536979706L);
        entityBuilder.a(1);
        entityBuilder.a("entityId", 6).a(1, 1768871600854602978L).a(5);
        entityBuilder.a("id", 9).a(2, 7078443752101543544L);
        entityBuilder.a("page", 5).a(3, 117826327570416078L).a(4);
        entityBuilder.a("position", 5).a(4, 5890832517593284071L).a(4);
        entityBuilder.a("time", 6).a(5, 5566612452561230531L).a(4);
        entityBuilder.a("hasNext", 1).a(6, 3472900880536979706L).a(4);
        entityBuilder.b();

        return modelBuilder.a();
    }
}
