/*
 * Holds one call-show template: it is filled from server JSON through Gson, stored as an ObjectBox
 * entity, passed between components as a Parcelable, and shown in a multi-type list where
 * getItemType returns type. Fields marked @Transient live only in memory and are not stored,
 * though some of them, such as showLikeCount, adLabel and coverColor, still travel through the
 * Parcel. Parceling relies on writeToParcel and the Parcel constructor handling the same fields in
 * the same order. Identity for equals and hashCode rests on the string id, plus title for equals,
 * rather than on the database key.
 */
package com.obraren.callshow.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.obraren.sceneadsdk.core.AdWorker;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Objects;

@Entity
public class ThemeData implements Parcelable, MultiItemEntity {
    @Transient
    private transient AdWorker adWorker;
    public void setAdWorker(AdWorker adWorker) {
        this.adWorker = adWorker;
    }

    /**
     * Destroys the attached ad worker and clears the field, so a second call, or a call before
     * setAdWorker, returns at once.
     */
    public void release() {
        if (adWorker == null) {
            return;
        }
        adWorker.destroy();
        adWorker = null;
    }

    /**
     * Selection state for the UI only; it is neither stored nor parceled.
     */
    @Transient
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * ObjectBox key. ThemeDataCursor.put writes the assigned key back here, and 0 marks an object
     * not yet stored.
     */
    @Id
    private long entityId;

    /**
     * Server-side identifier, separate from entityId; equals and hashCode are based on it.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("coverUrl")
    private String imageUrl;

    private String shareUrl;

    /**
     * Gson reads this from either the templateName or the title key of the JSON.
     */
    @SerializedName(value = "templateName",alternate = "title")
    private String title;

    private String showTitle;

    private String ringUrl;

    @SerializedName("templateSource")
    private String videoUrl;

    private int likeCount;

    /**
     * Read by isShowLike as a flag where only 1 counts, not as a count; it is not stored, but it
     * is parceled.
     */
    @Transient
    private int showLikeCount;

    private int type;

    private String author;


    private int templateType;//壁纸类型 1美女 2动漫 3动画 4影视

    @SerializedName("redirectDto")
    @Transient
    private Advertisement advertisement;
    /**
     * Like showLikeCount, this is treated as a flag by isAdLabel, where only 1 means true.
     */
    @Transient
    private int adLabel;
    @Transient
    private String[] picUrlList;
    /**
     * isAdvertisement() is true for types 3 and 6 only, isVideo() for type 1. The other
     * constants are not checked anywhere in this class.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_WALLPAPER = 2;
    public static final int TYPE_ADVERTISEMENT_DETAILS = 3;
    public static final int TYPE_ADVERTISEMENT_FLOW = 6;
    public static final int TYPE_STORE_HIDE_VIDEO = 8;
    /**
     * Indexed by templateType minus one in getTemplateTypeName, so it covers template types 1 to
     * 4.
     */
    private static final String[] TemplateTypeName = new String[]{"美女", "动漫", "动画", "影视"};


    private String path;

    private boolean isLike;

    public String getVideoUrl() {
        return videoUrl;
    }

    private boolean isCurrentTheme;     // 当前主题

    public boolean isCurrentTheme() {
        return isCurrentTheme;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public void setRingUrl(String ringUrl) {
        this.ringUrl = ringUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    // 获取点赞
    public int getLikeCount() {
        return likeCount;
    }

    public int getShowLikeCount() {
        return showLikeCount;
    }

    public void setShowLikeCount(int showLikeCount) {
        this.showLikeCount = showLikeCount;
    }

    public boolean isShowLike() {
        return showLikeCount == 1;
    }

    public boolean isAdLabel() {
        return adLabel == 1;
    }

    /**
     * Values of 10000 or more are shown in units of ten thousand with one decimal, rounded
     * half-up, plus a w suffix. For example, 12345 becomes 1.2345 and prints as 1.2w, and 99999
     * prints as 10.0w. Smaller values, including negatives, are printed as plain integers.
     */
    public String formatLikeCount(){
        if (likeCount >= 10000){
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            return decimalFormat.format(likeCount * 1.0 / 10000) + "w";
        }

        return String.valueOf(likeCount);
    }

    public boolean isLike() {
        return isLike;
    }

    /**
     * Returns the raw type field, so whatever type the server or a setter supplies becomes the
     * view type.
     */
    @Override
    public int getItemType() {
        return type;
    }


    /**
     * Leaves every field at its default, so a new instance has entityId 0 and type 0, which
     * matches none of the TYPE_ constants.
     */
    public ThemeData(){}

    public long getEntityId() {
        return entityId;
    }

    public String getId(){
        return id;
    }


    public int getType() {
        return type;
    }



    public String getPath() {
        return path;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }



    public void setCurrentTheme(boolean currentTheme) {
        isCurrentTheme = currentTheme;
    }

    public boolean isTheme() {
        return isTheme;
    }



    public void setTheme(boolean theme) {
        isTheme = theme;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    private boolean isTheme;
    private boolean isLocal;
    public boolean isAdvertisement(){
        return isAdvertisementDetails() || isAdvertisementFlow();
    }

    /**
     * Uses only id, so any two objects that equals accepts, which must share an id, also share a
     * hash; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        if (id == null){
            return 0;
        }
        return id.hashCode();
    }

    /**
     * Equal only when obj is a ThemeData with the same id and the same title, with null matching
     * null. So two items with null id and null title compare equal, while null or any other class
     * gives false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
       if (obj instanceof ThemeData){
           ThemeData themeData = (ThemeData) obj;
           if (Objects.equals(this.id, themeData.id) && Objects.equals(this.title, themeData.title)){
               return true;
           }
       }else {
           return false;
       }

        return false;
    }


    public int getCoverColor() {
        return coverColor;
    }

    public void setCoverColor(int coverColor) {
        this.coverColor = coverColor;
    }

    /**
     * Not stored, yet written to and read from the Parcel like the stored fields.
     */
    @Transient
    private int coverColor;

    public String getAuthor() {
        return author;
    }


    /**
     * Stored and parceled; it is reached through getVideoDownloadId and setVideoDownloadId despite
     * the different capitalization.
     */
    private long videoDownloadID;

    public long getVideoDownloadId() {
        return videoDownloadID;
    }

    public void setVideoDownloadId(long videoDownloadId) {
        this.videoDownloadID = videoDownloadId;
    }


    private boolean isVideoDownloadSuccess;

    public boolean isVideoDownloadSuccess() {
        return isVideoDownloadSuccess;
    }

    public void setVideoDownloadSuccess(boolean videoDownloadSuccess) {
        this.isVideoDownloadSuccess = videoDownloadSuccess;
    }


    private boolean isImageDownloadSuccess;

    public boolean isImageDownloadSuccess() {
        return isImageDownloadSuccess;
    }

    public void setImageDownloadSuccess(boolean imageDownloadSuccess) {
        isImageDownloadSuccess = imageDownloadSuccess;
    }

    /**
     * A flag for the UI only: not stored, but parceled.
     */
    @Transient
    private boolean isShowSetShowBtn;

    public boolean isShowSetShowBtn() {
        return isShowSetShowBtn;
    }

    public void setShowSetShowBtn(boolean showSetShowBtn) {
        isShowSetShowBtn = showSetShowBtn;
    }

    /**
     * Memory-only flags (neither stored nor parceled): the row whose video is playing, the
     * synthetic contact-entry cell of the grid, and the "original sound" choice of the audio list.
     */
    @Transient
    private boolean playing;
    @Transient
    private boolean contactEntry;
    @Transient
    private boolean originAudio;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isContactEntry() {
        return contactEntry;
    }

    public void setContactEntry(boolean contactEntry) {
        this.contactEntry = contactEntry;
    }

    public boolean isOriginAudio() {
        return originAudio;
    }

    public void setOriginAudio(boolean originAudio) {
        this.originAudio = originAudio;
    }


    public int getTemplateType() {
        return templateType;
    }


    /**
     * Maps templateType 1 to 4 onto the table. A value of 0, a negative value or a larger one
     * falls outside and gives an empty string; for example, templateType 5 gives index 4, one past
     * the end.
     */
    public String getTemplateTypeName(){
        int index = templateType - 1;
        if (index >=0 && index < TemplateTypeName.length){
            return TemplateTypeName[index];
        }
        return "";
    }

    public String[] getPicUrlList() {
        return picUrlList;
    }


    public boolean isAdvertisementDetails() {
        return type == TYPE_ADVERTISEMENT_DETAILS;
    }

    public boolean isAdvertisementFlow() {
        return type == TYPE_ADVERTISEMENT_FLOW;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    private String ringtone;

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public boolean isRecordAudio() {
        return isRecordAudio;
    }

    public void setRecordAudio(boolean recordAudio) {
        isRecordAudio = recordAudio;
    }

    private boolean isRecordAudio;


    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    private boolean isSave;

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order of the Parcel constructor. A field added, removed or
     * moved on one side must change identically on the other, or every later field is read from
     * the wrong bytes. Booleans go out as single bytes, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.entityId);
        dest.writeString(this.id);
        dest.writeString(this.imageUrl);
        dest.writeString(this.title);
        dest.writeString(this.showTitle);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.showLikeCount);
        dest.writeInt(this.type);
        dest.writeString(this.author);
        dest.writeInt(this.templateType);
        dest.writeStringArray(this.picUrlList);
        dest.writeParcelable(this.advertisement, flags);
        dest.writeInt(this.adLabel);
        dest.writeString(this.path);
        dest.writeByte(this.isLike ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCurrentTheme ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTheme ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLocal ? (byte) 1 : (byte) 0);
        dest.writeInt(this.coverColor);
        dest.writeLong(this.videoDownloadID);
        dest.writeByte(this.isVideoDownloadSuccess ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isImageDownloadSuccess ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowSetShowBtn ? (byte) 1 : (byte) 0);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.ringtone);
        dest.writeString(this.shareUrl);
        dest.writeByte(this.isSave ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. The class loader of
     * Advertisement is handed to readParcelable so the nested object can be recreated, and any
     * byte other than 0 becomes true.
     */
    protected ThemeData(Parcel in) {
        this.entityId = in.readLong();
        this.id = in.readString();
        this.imageUrl = in.readString();
        this.title = in.readString();
        this.showTitle = in.readString();
        this.videoUrl = in.readString();
        this.likeCount = in.readInt();
        this.showLikeCount = in.readInt();
        this.type = in.readInt();
        this.author = in.readString();
        this.templateType = in.readInt();
        this.picUrlList = in.createStringArray();
        this.advertisement = in.readParcelable(Advertisement.class.getClassLoader());
        this.adLabel = in.readInt();
        this.path = in.readString();
        this.isLike = in.readByte() != 0;
        this.isCurrentTheme = in.readByte() != 0;
        this.isTheme = in.readByte() != 0;
        this.isLocal = in.readByte() != 0;
        this.coverColor = in.readInt();
        this.videoDownloadID = in.readLong();
        this.isVideoDownloadSuccess = in.readByte() != 0;
        this.isImageDownloadSuccess = in.readByte() != 0;
        this.isShowSetShowBtn = in.readByte() != 0;
        this.phoneNumber = in.readString();
        this.ringtone = in.readString();
        this.shareUrl = in.readString();
        this.isSave = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the protected
     * constructor, and newArray sizes arrays for typed reads.
     */
    public static final Parcelable.Creator<ThemeData> CREATOR = new Parcelable.Creator<ThemeData>() {
        @Override
        public ThemeData createFromParcel(Parcel source) {
            return new ThemeData(source);
        }

        @Override
        public ThemeData[] newArray(int size) {
            return new ThemeData[size];
        }
    };
}
