/*
 * Holds one entry of a user's library as an ORMLite row in the UserLibraryInfo table, keyed by
 * issue code and built from a library API response, a LibraryItemSource or a MagazineIssueInfo.
 * Each constructor copies source fields and then derives the numeric kind, the reader title and
 * the format flags from itemType and defaultFormat, so those two must be assigned before the type
 * predicates run. The type predicates all read getItemType, which treats null as Book, and they
 * feed content-type mapping, grouping, JSON export and audio conversion. The format predicates
 * decide which download folders are measured for storage usage and whether the item counts as
 * multi-format. An instance saves or deletes itself through the database manager for a given user
 * id, while fields without @DatabaseField live only in memory.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import loan.model.LibraryItemSource;
import melnevex.lib.DateParser;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.R;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.storage.FormatFilePaths;
import melnevex.lib.ookbeeme.service.audiobook.AudioRetrieveLibraryInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryExpiredInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.ui.library.item.ReadableIssue;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemUserLibraryInfo;
import melnevex.lib.preferences.StorageManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data class for retrieved magazine information.
 */
@DatabaseTable(tableName = "UserLibraryInfo")
public class UserLibraryInfo extends MagazineIssueInfoReaderCore implements Serializable, Comparable<UserLibraryInfo>
        , DownloadState, ReadableIssue {
    /**
     * Default for several date fields; isReaded compares recentReadDate against this value, so a
     * read date equal to it counts as unread.
     */
    public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";
    /**
     * Compared against defaultFormat with TextUtils.equals, which is case-sensitive;
     * DEFAULT_FORMAT_MP4 is what lets isAudioType recognise audio by format alone.
     */
    public static final String DEFAULT_FORMAT_PDF = "pdf";
    public static final String DEFAULT_FORMAT_GREELANE = "greelane";
    public static final String DEFAULT_FORMAT_EPUB = "epub";
    public static final String DEFAULT_FORMAT_MP4 = "Mp4";
    /**
     * Matched case-insensitively against getItemType by the type predicates, while canHaveGroup
     * compares Magazine and Newspaper with exact case.
     */
    public static final String TYPE_MAGAZINE = "Magazine";
    public static final String TYPE_NEWSPAPER = "Newspaper";
    public static final String TYPE_BOOK = "Book";
    public static final String TYPE_AUDIO = "Audio";
    public static final String TYPE_NOVEL = "Novel";
    public static final String TYPE_DISNEY = "Disney";
    public static final String TYPE_WRITER_BOOK = "WriterBook";
    public static final String TYPE_SKILLLANE = "Skilllane";
    public static final String TYPE_TK_HEADER_MAGAZINE = "TYPE_TK_HEADER_MAGAZINE";
    public static final String TYPE_TK_HEADER_NEWSPAPER = "TYPE_TK_HEADER_NEWSPAPER";
    public static final String TYPE_TK_HEADER_BOOK = "TYPE_TK_HEADER_BOOK";
    public static final String TYPE_TK_HEADER_AUDIOBOOKS = "TYPE_TK_HEADER_AUDIOBOOKS";

    // PK
    @DatabaseField(id = true)
    private String issueCode;

    @DatabaseField
    private String name;
    @DatabaseField
    private String magazineName;

    @DatabaseField
    private String purchaseDate;
    /**
     * Publish date string that getIssuePublishDate parses; it keeps the default when a source
     * supplies nothing else.
     */
    @DatabaseField
    private String issueDate = dummyTimeStamp;//publish date
    @DatabaseField
    private String coverUrl;
    @DatabaseField
    private String coverPath;
    /**
     * Not a database column, so the header section is lost when the row is reloaded; it is only
     * set through setTkHeaderLibrarySection.
     */
    private String mHeaderLibrarySection = null;
    @DatabaseField
    private String instructor;
    @DatabaseField
    private String hash;
    /**
     * Numeric kind derived by the constructors: 0 magazine, 1 book and fallback, 2 newspaper, 3
     * audio, 5 Disney from the API constructor only, 8 Skilllane. Kinds 0 and 2 get the two-part
     * reader title.
     */
    @DatabaseField
    private int magazineIssueType;
    @DatabaseField
    private boolean isSample = false;

    /**
     * One of three inputs to isEpubFormat(), next to isSupportEpub and defaultFormat; any one of
     * them being set makes the item count as EPUB.
     */
    @DatabaseField
    private boolean isEpubFormat = false;
    /**
     * Per-format support flags, each OR-ed with defaultFormat in the matching predicate, so a
     * format can still be reported while its flag is false.
     */
    @DatabaseField
    private boolean isSupportEpub;
    @DatabaseField
    private boolean isSupportGreelane;
    @DatabaseField
    private boolean isSupportPdf;

    /**
     * -404 is the "not set" default; oldContentRevision shares it.
     */
    @DatabaseField
    private int contentRevision = -404;

    @DatabaseField
    private String itemCode;
    @DatabaseField
    private String itemType;
    @DatabaseField
    private String
            bookSeriesName;
    @DatabaseField
    private String bookSeriesCode;
    @DatabaseField
    private String magazineCode; //HeadCode
    @DatabaseField
    private String displayTitleReader;

    @DatabaseField
    private String author;
    @DatabaseField
    private String narrator;
    @DatabaseField
    private int duration;

    /**
     * A value of 1 means inverted reading order, as isInvert checks; any other value reads as
     * normal.
     */
    @DatabaseField
    private int readDirection = 0;

    /**
     * Starts false in the LibraryItemSource and API constructors; the MagazineIssueInfo
     * constructor copies isCompleteInfo instead.
     */
    @DatabaseField
    private boolean isComplete;//file validation
    @DatabaseField
    private boolean mustUpdateToServer = false;
    @DatabaseField
    private String timeStamp = dummyTimeStamp;
    @DatabaseField
    private boolean isRemove = false;
    @DatabaseField
    private String downloadQueueTimeStamp = dummyTimeStamp;
    @DatabaseField
    private int oldContentRevision = -404;
    /**
     * Replaced with the sentinel by getRecentReadDate when it is null after loading.
     */
    @DatabaseField
    private String recentReadDate = dummyTimeStamp;
    /**
     * Constructors overwrite this default with the source's format, which can be null; then only
     * the support flags decide the format predicates.
     */
    @DatabaseField
    private String defaultFormat = DEFAULT_FORMAT_PDF;
    @DatabaseField
    private boolean isMatureContent;
    @DatabaseField
    private int bookSeriesOrder;
    @DatabaseField
    private boolean isReadNow;
    @DatabaseField
    private int downloadQueueProgress = 0;
    /**
     * Stored as the enum's int value; getDownloadQueueStatus maps it back.
     */
    @DatabaseField
    private int downloadQueueStatus = DownloadQueueStatus.None.getValue();
    /**
     * Stored as an int and read back through ActiveFormat.fromValue.
     */
    @DatabaseField
    private int activeFormat = ActiveFormat.NONE.getValue();
    @DatabaseField
    private int fileSize;
    @DatabaseField
    private int interactiveSize;
    @DatabaseField
    private String dueDate = UserLibraryInfo.dummyTimeStamp;
    @DatabaseField
    private String loanDate = UserLibraryInfo.dummyTimeStamp;

    /**
     * -404 means no server id; getAudioBookID then parses the issue code instead.
     */
    @DatabaseField
    private int idFromServer = -404;
    private boolean isViewFromDetailPage;

    private int permissionLevel;

    // ExpireInfo
    @DatabaseField
    private boolean expired;
    /**
     * Stays empty unless the API response carried expire info; shouldWarningExpired requires it to
     * be non-empty.
     */
    @DatabaseField
    private String expireDate = "";
    /**
     * Countdown parts copied from the expire info; getDisplayStringToExpired shows only the
     * largest non-zero one among days, hours and minutes.
     */
    @DatabaseField
    private int daysToExpired;
    @DatabaseField
    private int hoursToExpired;
    @DatabaseField
    private int minutesToExpired;
    @DatabaseField
    private int secondsToExpired;
    @DatabaseField
    private int millisecondsToExpired;
    @DatabaseField
    private String path;

    private boolean isFromActionPoint;

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /**
     * Any stored value other than Queue or Pause, including an unknown int, reads back as None.
     */
    public DownloadQueueStatus getDownloadQueueStatus() {

        if (this.downloadQueueStatus == DownloadQueueStatus.Queue.getValue())
            return DownloadQueueStatus.Queue;
        else if (this.downloadQueueStatus == DownloadQueueStatus.Pause.getValue())
            return DownloadQueueStatus.Pause;
        else
            return DownloadQueueStatus.None;
    }

    public void setDownloadQueueStatus(DownloadQueueStatus downloadQueueStatus) {
        this.downloadQueueStatus = downloadQueueStatus.getValue();

    }

    public int getDownloadQueueProgress() {
        return downloadQueueProgress;
    }

    public void setDownloadQueueProgress(int downloadQueueProgress) {
        this.downloadQueueProgress = downloadQueueProgress;
    }

    public String getDownloadQueueTimeStamp() {
        return downloadQueueTimeStamp;
    }

    public void setDownloadQueueTimeStamp(String downloadQueueTimeStamp) {
        this.downloadQueueTimeStamp = downloadQueueTimeStamp;
    }

    /**
     * No-arg constructor that ORMLite uses to build rows when reading; field initialisers supply
     * the defaults.
     */
    public UserLibraryInfo() {
    }

    /**
     * Construct a UserLibraryInfo from the LibraryItemSource object.
     *
     * @param libraryItemSource the library item source.
     */

    public UserLibraryInfo(LibraryItemSource libraryItemSource) {
        // Order matters: itemType and defaultFormat are assigned below, before the type predicates
        // that compute magazineIssueType read them.
        this.name = libraryItemSource.getName();

        setMagazineName(libraryItemSource.getMagazineName());

        setIssueCode(libraryItemSource.getIssueCode());
        this.isRemove = libraryItemSource.isRemove();

        setPurchaseDate(libraryItemSource.getPurchaseDate());
        setIssueDate(libraryItemSource.getIssueDate());

        setContentRevision(libraryItemSource.getContentRevision());

        setCoverUrl(libraryItemSource.getCoverUrl());
        coverPath = "";
        setComplete(false);

        this.itemType = libraryItemSource.getItemType();
        this.hash = libraryItemSource.getHash();
        this.bookSeriesName = libraryItemSource.getBookSeriesName();
        this.bookSeriesCode = libraryItemSource.getBookSeriesCode();
        this.author = libraryItemSource.getAuthor();

        this.readDirection = libraryItemSource.getReadDirection();
        this.narrator = libraryItemSource.getNarrator();
        this.duration = libraryItemSource.getDuration();

        this.bookSeriesCode = libraryItemSource.getBookSeriesCode();
        this.bookSeriesName = libraryItemSource.getBookSeriesName();
        this.bookSeriesOrder = libraryItemSource.getBookSeriesOrder();
        this.isMatureContent = libraryItemSource.isMatureContent();

        itemCode = libraryItemSource.getItemCode();
        dueDate = libraryItemSource.getDueDate();
        loanDate = libraryItemSource.getLoanDate();
        isReadNow = libraryItemSource.isReadNow();
        // defaultFormat feeds isAudioType, so an Mp4 default format can make the item audio even
        // when itemType is not Audio.
        defaultFormat = libraryItemSource.getDefaultFormat();

        // Without a magazine code, the magazine name serves as the group code.
        if (libraryItemSource.getMagazineCode() != null) {
            magazineCode = libraryItemSource.getMagazineCode();
        } else {
            magazineCode = libraryItemSource.getMagazineName();
        }

        // Chain order decides overlaps: Book is checked first, so a Book with Mp4 format stays 1,
        // and an item matching nothing, such as Disney, keeps the default 1. Example: itemType
        // "Newspaper" gives 2.
        int type = 1;
        if (isBookType()) {
            type = 1;
        } else if (isMagazineType()) {
            type = 0;
        } else if (isNewsPaperType()) {
            type = 2;
        } else if (isAudioType()) {
            type = 3;
        }else if(isSkilllane()){
            type = 8;
        }
        this.magazineIssueType = type;

        // Magazines (0) and newspapers (2) get "MagazineName | IssueName"; for example "Daily
        // Times" and "Issue 5" give "Daily Times | Issue 5". Every other kind uses the magazine
        // name alone.
        if (getMagazineIssueType() != 0
                && getMagazineIssueType() != 2) {
            this.displayTitleReader = libraryItemSource.getMagazineName();
        } else {
            this.displayTitleReader = libraryItemSource.getMagazineName()
                    + StringUtils.SPACE + "|"
                    + StringUtils.SPACE + libraryItemSource.getName();
        }

        this.idFromServer = libraryItemSource.getId();

        this.isSample = false;
        // True only when the default format is exactly "epub".
        this.isEpubFormat = TextUtils.equals(libraryItemSource.getDefaultFormat(), DEFAULT_FORMAT_EPUB);
    }

    /**
     * Construct a UserLibraryInfo from the MagazineIssueInfo object.
     *
     * @param magazineIssueInfo the MagazineIssueInfo object used to construct this UserLibraryInfo instance.
     */
    public UserLibraryInfo(MagazineIssueInfo magazineIssueInfo, boolean isSample) {
        // Unlike the other constructors, hash, series, narrator and date fields are not copied
        // from the source; the dates are set to now below, and mature content is forced false.
        this.name = magazineIssueInfo.getName();
        setMagazineName(magazineIssueInfo.getMagazineName());
        setIssueCode(magazineIssueInfo.getIssueCode());
        setAuthor(magazineIssueInfo.getAuthor());
        this.magazineCode = magazineIssueInfo.getHeadCode();
        setDisplayTitleReader(magazineIssueInfo.getDisplayTitleReader());

        this.isSample = isSample;

        // Precedence is epub, then greelane, then pdf. Only the chosen format's support flag is
        // set, so the item reports one format unless another flag was already true.
        if (magazineIssueInfo.isEpubFormat()) {
            defaultFormat = UserLibraryInfo.DEFAULT_FORMAT_EPUB;
            setActiveFormat(ActiveFormat.Epub);
            isSupportEpub = true;
        } else if (magazineIssueInfo.isGreelaneFormat()) {
            defaultFormat = UserLibraryInfo.DEFAULT_FORMAT_GREELANE;
            setActiveFormat(ActiveFormat.GREELANE);
            isSupportGreelane = true;
        } else {
            defaultFormat = UserLibraryInfo.DEFAULT_FORMAT_PDF;
            setActiveFormat(ActiveFormat.PDF);
            isSupportPdf = true;
        }

        isEpubFormat = magazineIssueInfo.isEpubFormat();

        this.isRemove = magazineIssueInfo.isRemove();
        // Purchase and issue dates both become the current date rather than values from the
        // source.
        purchaseDate = PreferenceHelper.getCurrentDateString();
        issueDate = PreferenceHelper.getCurrentDateString();
        contentRevision = magazineIssueInfo.getContentRevision();
        coverUrl = magazineIssueInfo.getCoverUrl();
        coverPath = "";
        this.isComplete = magazineIssueInfo.isCompleteInfo();


        // Samples are forced to Book and kind 1; otherwise kind 1 maps to Book, 0 to Magazine and
        // any other value to Newspaper, while the numeric kind is kept as given.
        if (isSample) {
            itemType = UserLibraryInfo.TYPE_BOOK;
            magazineIssueType = 1;

        } else {

            itemType = magazineIssueInfo.getMagazineIssueType() == 1 ?
                    UserLibraryInfo.TYPE_BOOK :
                    (magazineIssueInfo.getMagazineIssueType() == 0 ?
                            UserLibraryInfo.TYPE_MAGAZINE : UserLibraryInfo.TYPE_NEWSPAPER);
            magazineIssueType = magazineIssueInfo.getMagazineIssueType();


        }
        readDirection = magazineIssueInfo.getReadDirection();
        isMatureContent = false;
    }

    /**
     * Construct a UserLibraryInfo from the library API model.
     *
     * @param magazineLibrary the library API model
     */
    public UserLibraryInfo(GetMagazineLibraryInfo magazineLibrary) {
        name = magazineLibrary.getName();
        magazineName = magazineLibrary.getDisplayName();
        issueCode = magazineLibrary.getCode();
        isRemove = magazineLibrary.isRemove();
        purchaseDate = magazineLibrary.getPurchaseDate();
        issueDate = magazineLibrary.getIssueDate();
        contentRevision = magazineLibrary.getContentRevision();
        coverUrl = magazineLibrary.getCoverUrl();
        itemType = magazineLibrary.getItemType();
        hash = magazineLibrary.getHash();
        bookSeriesName = magazineLibrary.getBookSeriesName();
        bookSeriesCode = magazineLibrary.getBookSeriesCode();
        author = magazineLibrary.getAuthor();
        readDirection = magazineLibrary.getReadDirection();
        narrator = magazineLibrary.getNarrator();
        duration = magazineLibrary.getDuration();
        bookSeriesCode = magazineLibrary.getBookSeriesCode();
        bookSeriesName = magazineLibrary.getBookSeriesName();
        bookSeriesOrder = magazineLibrary.getBookSeriesOrder();
        isMatureContent = magazineLibrary.isMatureContent();
        instructor = magazineLibrary.getInstructor();
        path = magazineLibrary.getPath();
        expired = magazineLibrary.isExpired();

        // Without expire info, expireDate stays "" and the countdown fields stay 0.
        if (magazineLibrary.getExpireInfo() != null) {
            GetMagazineLibraryExpiredInfo expiredInfo = magazineLibrary.getExpireInfo();
            expireDate = expiredInfo.getExpireDate();
            daysToExpired = expiredInfo.getDays();
            hoursToExpired = expiredInfo.getHours();
            minutesToExpired = expiredInfo.getMinutes();
            secondsToExpired = expiredInfo.getSeconds();
            millisecondsToExpired = expiredInfo.getMilliseconds();
        }

        // With no content formats, every support flag is false and the format predicates depend
        // only on defaultFormat.
        if (magazineLibrary.getContentFormats() == null) {
            isSupportEpub = false;
            isSupportGreelane = false;
            isSupportPdf = false;
        } else {
            isSupportEpub = magazineLibrary.getContentFormats().isSupportsEpub();
            isSupportGreelane = magazineLibrary.getContentFormats().isSupportsGreelane();
            isSupportPdf = magazineLibrary.getContentFormats().isSupportsPdf();
        }
        idFromServer = magazineLibrary.getId();

        if (magazineLibrary.getHeadCode() != null) {
            magazineCode = magazineLibrary.getHeadCode();
        } else {
            magazineCode = magazineLibrary.getDisplayName();
        }
        // Must come before the predicate chain below, because isAudioType reads defaultFormat.
        defaultFormat = magazineLibrary.getDefaultFormat();
        isEpubFormat = TextUtils.equals(magazineLibrary.getDefaultFormat(), DEFAULT_FORMAT_EPUB);

        // Same title rule as the LibraryItemSource constructor, but decided from itemType here
        // instead of the numeric kind.
        if(isMagazineType() || isNewsPaperType()){
            displayTitleReader = magazineLibrary.getDisplayName() + StringUtils.SPACE + "|"
                    + StringUtils.SPACE + magazineLibrary.getName();
        }else{
            displayTitleReader = magazineLibrary.getDisplayName();
        }

        // Book 1, Magazine 0, Newspaper 2, audio 3, Disney 5, Skilllane 8, else 1. Example:
        // itemType "Audio" gives 3; itemType "Book" with defaultFormat "Mp4" gives 1, because Book
        // is tested first.
        magazineIssueType = isBookType() ? 1 : isMagazineType() ? 0 : isNewsPaperType() ? 2 : isAudioType() ? 3 : isDisney() ? 5 : isSkilllane()? 8 :1;
        isSample = false;
        coverPath = "";
        isComplete = false;

    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public void setDisplayTitleReader(String displayTitleReader) {
        this.displayTitleReader = displayTitleReader;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    @Override
    public String getIssueCode() {
        return issueCode;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    /**
     * Falls back to the raw displayTitleReader field, not its getter, so the result is null when
     * both fields are null.
     */
    @Override
    public String getMagazineCode() {
        return magazineCode == null ? displayTitleReader : magazineCode;
    }

    /**
     * For magazines and newspapers usually "MAGAZINE_NAME | ISSUE_NAME", otherwise "MAGAZINE_NAME";
     * falls back to the title when not set.
     *
     * @return the display title in reader
     */
    @Override
    public String getDisplayTitleReader() {
        return displayTitleReader != null ? displayTitleReader : getTitle();
    }

    @Override
    public int getMagazineIssueType() {
        return magazineIssueType;
    }

    @Override
    public boolean isSample() {
        return isSample;
    }

    public void setSample(boolean sample) {
        isSample = sample;
    }

    /**
     * Several format predicates can be true at once, which is what isMultiSupportFormat and
     * toUsageStorageItem count on.
     */
    @Override
    public boolean isEpubFormat() {
        return isSupportEpub
                || isEpubFormat
                || TextUtils.equals(defaultFormat, DEFAULT_FORMAT_EPUB);
    }

    /**
     * The field default for defaultFormat is "pdf", so a row with no other format data reports
     * PDF.
     */
    @Override
    public boolean isPDFFormat() {
        return isSupportPdf
                || TextUtils.equals(defaultFormat, DEFAULT_FORMAT_PDF);
    }

    @Override
    public boolean isGreelaneFormat() {
        return isSupportGreelane
                || TextUtils.equals(defaultFormat, DEFAULT_FORMAT_GREELANE);
    }

    @Override
    public boolean isInvert() {
        return this.readDirection == 1;
    }

    /**
     * Builds a fixed-key payload; CoverPath and HasSingleCoverPage are always empty strings and
     * PageCount is always 0. SupportedMediaFormats is added only for EPUB items. Exceptions from
     * put are printed, and the partly filled object is still returned.
     */
    @Override
    public JSONObject parseToJson() {
        JSONObject JsonData = new JSONObject();
        try {
            JsonData.put("DueDate", dueDate);
            JsonData.put("isReadNow", isReadNow);
            JsonData.put("Code", issueCode);
            JsonData.put("MagazineName", magazineName);
            JsonData.put("MagazineType", magazineIssueType);
            JsonData.put("IssueName", name);
            JsonData.put("HeadCode", magazineCode);
            JsonData.put("CoverUrl", coverUrl);
            JsonData.put("CoverPath", "");
            JsonData.put("Author", author);
            JsonData.put("PageCount", 0);
            JsonData.put("Revision", contentRevision);
            if (isEpubFormat()) {
                JSONArray supportedMediaFormat = new JSONArray();
                supportedMediaFormat.put("3");
                JsonData.put("SupportedMediaFormats", supportedMediaFormat);
            }
            JsonData.put("Hash", hash);
            JsonData.put("IsSample", isSample);
            JsonData.put("HasSingleCoverPage", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JsonData;
    }

    @Override
    public Date getIssuePublishDate() {
        return DateParser.parse(issueDate);
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        return DateParser.parse(purchaseDate);
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * @return always an empty string
     */
    public String getCoverPath() {
        return "";
    }

    public void setCoverPath() {
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public int getContentRevision() {
        return contentRevision;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    /**
     * A null itemType reads as Book, so every type predicate treats an untyped item as a book.
     */
    public String getItemType() {
        return itemType == null ? TYPE_BOOK : itemType;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimestamp(String timestamp) {
        timeStamp = timestamp;
    }

    public void setMustUpdateToServer(boolean mustUpdateToServer) {
        this.mustUpdateToServer = mustUpdateToServer;
    }

    public int getOldContentRevision() {
        return oldContentRevision;
    }

    public void setOldContentRevision(int oldContentRevision) {
        this.oldContentRevision = oldContentRevision;
    }

    public void setContentRevision(int contentRevision) {
        this.contentRevision = contentRevision;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getRecentReadDate() {
        // Lazily replaces null with the sentinel and stores it, so isReaded never calls
        // equalsIgnoreCase on null.
        return (recentReadDate == null ? (recentReadDate = UserLibraryInfo.dummyTimeStamp) : recentReadDate);
    }

    public void setRecentReadDate(String recentReadDate) {
        this.recentReadDate = recentReadDate;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public void setReadDirection(int readDirection) {
        this.readDirection = readDirection;
    }

    public String getBookSeriesCode() {
        return bookSeriesCode;
    }

    public void setBookSeriesCode(String bookSeriesCode) {
        this.bookSeriesCode = bookSeriesCode;
    }

    @Override
    public String getAuthor() {
        return author == null ? "" : author;
    }

    @Override
    public int getKind() {
        return magazineIssueType;
    }

    @Override
    public String getTitle() {
        return magazineName;
    }

    @Override
    public boolean isDisney() {
        return getItemType().equalsIgnoreCase(TYPE_DISNEY);
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookSeriesName() {
        return bookSeriesName == null ? "" : bookSeriesName;
    }

    public void setBookSeriesName(String bookSeriesName) {
        this.bookSeriesName = bookSeriesName;
    }

    /**
     * Save the current instance to the user library database.
     *
     * @param context     the context
     * @param loginUserId current user id
     * @return if saving successful
     */
    public boolean saveToDatabase(Context context, String loginUserId) {
        // createOrUpdate matches rows by issueCode, the id column, and either inserts a new row or
        // overwrites the existing one. Any exception is printed and reported as false.
        OrmUserLibraryDatabaseManager dbManager = OrmUserLibraryDatabaseManager.getInstance(context, loginUserId);
        boolean success = false;
        try {
            Dao.CreateOrUpdateStatus status = dbManager.getHelper().getUserLibraryInfoDao().createOrUpdate(this);

            if (status.isCreated() || status.isUpdated()) {
                success = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * get the magazine (internal) default format.
     *
     * @return return the default format of internal magazine fileType
     */
    public String getDefaultFormat() {
        return defaultFormat;
    }

    public void setDefaultFormat(String format) {
        defaultFormat = format;
    }

    /**
     * Delete the current instance from the user library database.
     *
     * @param context     the context
     * @param loginUserId current user id
     * @return if deletion successful
     */
    public boolean deleteFromDatabase(Context context, String loginUserId) {
        // Starts as success and is cleared when the delete removes anything other than exactly one
        // row or throws; deleting an item that is not in the table returns false.
        OrmUserLibraryDatabaseManager dbManager = OrmUserLibraryDatabaseManager.getInstance(context, loginUserId);
        boolean success = true;
        try {
            int row = dbManager.getHelper().getUserLibraryInfoDao().delete(this);
            if (row != 1) success = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    public int getBookSeriesOrder() {
        return bookSeriesOrder;
    }

    public String getNarrator() {
        return narrator == null ? "" : narrator;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Case-insensitive match on getItemType; a header row, whose itemType is "header", matches
     * none of these predicates.
     */
    public boolean isBookType() {
        return this.getItemType().equalsIgnoreCase(TYPE_BOOK);
    }

    public boolean isMagazineType() {
        return this.getItemType().equalsIgnoreCase(TYPE_MAGAZINE);
    }

    public boolean isNewsPaperType() {
        return this.getItemType().equalsIgnoreCase(TYPE_NEWSPAPER);
    }

    /**
     * Audio is recognised either by itemType or by an exact "Mp4" default format.
     */
    public boolean isAudioType() {
        return TextUtils.equals(getDefaultFormat(), DEFAULT_FORMAT_MP4) || getItemType().equalsIgnoreCase(TYPE_AUDIO);
    }

    public boolean isWriterBookType() {
        return this.getItemType().equalsIgnoreCase(TYPE_WRITER_BOOK);
    }

    public boolean isNovel() {
        return this.getItemType().equalsIgnoreCase(TYPE_NOVEL);
    }

    public boolean isSkilllane(){
        return this.getItemType().equalsIgnoreCase(TYPE_SKILLLANE);
    }

    /**
     * Read state comes only from the date: any stored value other than the sentinel, compared
     * ignoring case, counts as read.
     */
    public boolean isReaded() {
        return !this.getRecentReadDate().equalsIgnoreCase(dummyTimeStamp);
    }

    /**
     * Only books, audio and writer books can carry a series name; a null or empty name counts as
     * absent.
     */
    public boolean haveBookSeriesName() {
        return (isBookType() || isAudioType() || isWriterBookType()) && !TextUtils.isEmpty(getBookSeriesName());
    }

    /**
     * Groups by series name when haveBookSeriesName holds, otherwise by the raw magazineCode
     * field. Example: a Book with bookSeriesCode "S1" but an empty series name returns
     * magazineCode. Items that cannot group get "".
     */
    public String getGroupName() {
        if (canHaveGroup()) {
            return haveBookSeriesName() ? bookSeriesName : magazineCode;
        }
        return StringUtils.EMPTY;
    }

    /**
     * Books need a series code, and magazines and newspapers need a non-null getMagazineCode,
     * matched here with exact case; every other type, audio included, returns false.
     */
    public boolean canHaveGroup() {
        if (isBookType()) {
            return (getBookSeriesCode() != null);
        } else if (getItemType().equals(TYPE_MAGAZINE) || getItemType().equals(TYPE_NEWSPAPER))
            return (getMagazineCode() != null);
        else return false;
    }


    /**
     * Compare two UserLibraryInfo object, using their issue code
     *
     * @param other the other object
     * @return difference between current instance and other object.
     * @see Comparable
     */
    @Override
    public int compareTo(@NonNull UserLibraryInfo other) {
        // Orders by String.compareTo on the issue codes, so the order is lexicographic: "A10"
        // sorts before "A9". A null issueCode on this object throws NullPointerException.
        String thisIssueCode = this.issueCode;
        String otherIssueCode = other.getIssueCode();
        return thisIssueCode.compareTo(otherIssueCode);
    }

    /**
     * @return whether user library item is a mature content.
     */
    public boolean isMatureContent() {
        return isMatureContent;
    }

    /**
     * @return the audio book id, taken from the server id or parsed from the issue code, or -404 if not an audiobook
     */
    public int getAudioBookID() {
        // Only itemType Audio counts here, not the Mp4 format. With the default server id -404 the
        // issue code is parsed, so "123" gives 123, and Integer.parseInt throws
        // NumberFormatException for a non-numeric code. Non-audio items return -404.
        return getItemType().equalsIgnoreCase(TYPE_AUDIO) ? getIdFromServer() == -404 ? Integer.parseInt(issueCode)
                : getIdFromServer() : -404;
    }

    /**
     * @return the AudioRetrieveLibrary info or null if not an audiobook
     */
    public AudioRetrieveLibraryInfo toAudioRetrieveLibraryInfo() {
        // Uses the broader isAudioType, so an Mp4-format item gets an object here even when
        // getAudioBookID returns -404.
        if (isAudioType()) return new AudioRetrieveLibraryInfo(this);
        return null;
    }

    /**
     * Set whether the book is viewed from Action point
     *
     * @param isFromActionPoint is viewd from action point
     */
    @Override
    public void setIsFromActionPoint(boolean isFromActionPoint) {
        Log.d("Dev.bug", "setIsFromActionpoint "+isFromActionPoint);
        this.isFromActionPoint = isFromActionPoint;
    }

    /**
     * @return if item is viewed from Action point
     */
    @Override
    public boolean isFromActionPoint() {
        Log.d("Dev.bug", "usFromActionPo8int "+isFromActionPoint);
        return this.isFromActionPoint;
    }

    /**
     * @return if the magazine is viewed from book detail page.
     */
    @Override
    public boolean isViewFromDetailPage() {
        return this.isViewFromDetailPage;
    }

    /**
     * Set if item is viewed from Book detail page
     *
     * @param viewFromDetailPage Book item is view from BD page.
     */
    public void setIsViewFromDetailPage(boolean viewFromDetailPage) {
        this.isViewFromDetailPage = viewFromDetailPage;
    }

    /**
     * @return the library item type as type of ContentType interface
     */
    @Override
    public ContentType getContentType() {

        // First match wins: Magazine, then Book or Novel, Newspaper, audio, Skilllane and Disney.
        // A Book with Mp4 format maps to BOOK because book comes before audio, and items matching
        // nothing, header rows included, fall back to MAGAZINE.
        if (isMagazineType()) return ContentType.MAGAZINE;
        else if (isBookType() || isNovel()) return ContentType.BOOK;
        else if (isNewsPaperType()) return ContentType.NEWSPAPER;
        else if (isAudioType()) return ContentType.AUDIO;
        else if (isSkilllane()) return ContentType.SKILLLANE;
        else if (isDisney()) return ContentType.DISNEYBOOK;
        return ContentType.MAGAZINE;
    }

    public int getIdFromServer() {
        return idFromServer;
    }

    /**
     * Mark this item as a header and set its library section.
     *
     * @param tkHeaderLibrarySection the library section
     */
    public void setTkHeaderLibrarySection(String tkHeaderLibrarySection) {
        // Overwrites the persisted itemType, so the item stops matching every type predicate.
        this.itemType = "header";
        mHeaderLibrarySection = tkHeaderLibrarySection;
    }

    /**
     * @return the library section if available or null
     */
    public String getTkHeaderLibrarySection() {
        return mHeaderLibrarySection;
    }

    /**
     * Get the library item code
     *
     * @return the item code
     */
    public String getTkItemCode() {
        return itemCode;
    }

    /**
     * Set the library item code
     *
     * @param tkItemCode the item code
     */
    public void setTkItemCode(String tkItemCode) {
        this.itemCode = tkItemCode;
    }

    /**
     * @return the loan date
     */
    public String getTkLoanDate() {
        return loanDate;
    }

    /**
     * @return the due date
     */
    public String getTkDueDate() {
        return dueDate;
    }

    /**
     * @return the read-now flag
     */
    public boolean getTkIsReadNow() {
        return isReadNow;
    }


    // Usage storage
    public List<UsageItemUserLibraryInfo> toUsageStorageItem(Context context) {
        // Overload whose running total is thrown away.
        return toUsageStorageItem(context, new long[]{0});
    }

    /**
     * totalUsedStorage is a one-element array used as an in-out total; each measured folder's byte
     * size is added to index 0 so a caller can sum over many items. An item yields up to four
     * entries, one per matching format: EPUB, Greelane, PDF and audio.
     */
    public List<UsageItemUserLibraryInfo> toUsageStorageItem(Context context,long[] totalUsedStorage) {
        List<UsageItemUserLibraryInfo> usageItemUserLibraryInfoList = new ArrayList<>();
        if (isEpubFormat()) {
            UsageItemUserLibraryInfo ItemInfo = new UsageItemUserLibraryInfo(this, ActiveFormat.Epub);
            File file = FormatFilePaths.getEpubPath(this.getIssueCode(), false);
            // Only a folder that exists, has entries and has a positive size produces a list
            // entry; otherwise the entry gets "-" and is not added.
            if (file.exists() && file.listFiles().length > 0
                    && StorageManager.getInstance().getFolderSize(file) > 0L) {
                long fileSize = StorageManager.getInstance().getFolderSize(file);
                totalUsedStorage[0] += fileSize;

                Date lastModDate = new Date(file.lastModified());
                // Whole megabytes by integer division, so 5,500,000 bytes over 1,048,576 gives 5.
                ItemInfo.setDatasizeMB(fileSize / (1024L * 1024L));
                ItemInfo.setSizeText(Formatter.formatFileSize(context, fileSize));
                ItemInfo.setModifiedDate(lastModDate);
                usageItemUserLibraryInfoList.add(ItemInfo);
            } else {
                ItemInfo.setSizeText("-");
            }
        }
            // The format checks are independent, so an item that reports several formats has each
            // of those folders measured and added to the total.
            if (isGreelaneFormat()) {
                UsageItemUserLibraryInfo ItemInfo = new UsageItemUserLibraryInfo(this, ActiveFormat.GREELANE);
                File file = FormatFilePaths.getGreelanePath(this.getIssueCode(), false);
                if (file.exists() && file.listFiles().length > 0
                        && StorageManager.getInstance().getFolderSize(file) > 0L) {
                    long fileSize = StorageManager.getInstance().getFolderSize(file);
                    totalUsedStorage[0] += fileSize;
                    Date lastModDate = new Date(file.lastModified());
                    ItemInfo.setDatasizeMB(fileSize / (1024L * 1024L));
                    ItemInfo.setSizeText(Formatter.formatFileSize(context, fileSize));
                    ItemInfo.setModifiedDate(lastModDate);
                    usageItemUserLibraryInfoList.add(ItemInfo);
                } else {
                    ItemInfo.setSizeText("-");
                }
            }
            if (isPDFFormat()) {
                UsageItemUserLibraryInfo ItemInfo = new UsageItemUserLibraryInfo(this, ActiveFormat.PDF);
                File file = FormatFilePaths.getPdfPath(this.getIssueCode(), false);
                if (file.exists() && file.listFiles().length > 0
                        && StorageManager.getInstance().getFolderSize(file) > 0L) {
                    long fileSize = StorageManager.getInstance().getFolderSize(file);
                    totalUsedStorage[0] += fileSize;
                    Date lastModDate = new Date(file.lastModified());
                    ItemInfo.setDatasizeMB(fileSize / (1024L * 1024L));
                    ItemInfo.setSizeText(Formatter.formatFileSize(context, fileSize));
                    ItemInfo.setModifiedDate(lastModDate);
                    usageItemUserLibraryInfoList.add(ItemInfo);
                } else {
                    ItemInfo.setSizeText("-");
                }
            }
            // Uses isAudioType, so an audio item is measured here even when it also reports a
            // document format.
            if (isAudioType()) {
                UsageItemUserLibraryInfo ItemInfo = new UsageItemUserLibraryInfo(this, ActiveFormat.Audio);
                File file = FormatFilePaths.getAudioPath(this.getIssueCode(), false);
                if (file.exists() && file.listFiles().length > 0
                        && StorageManager.getInstance().getFolderSize(file) > 0L) {
                    long fileSize = StorageManager.getInstance().getFolderSize(file);
                    totalUsedStorage[0] += fileSize;
                    Date lastModDate = new Date(file.lastModified());
                    ItemInfo.setDatasizeMB(fileSize / (1024L * 1024L));
                    ItemInfo.setSizeText(Formatter.formatFileSize(context, fileSize));
                    ItemInfo.setModifiedDate(lastModDate);
                    usageItemUserLibraryInfoList.add(ItemInfo);
                } else {
                    ItemInfo.setSizeText("-");
                }
            }
            return usageItemUserLibraryInfoList;

    }

    @Override
    public ActiveFormat getActiveFormat() {
        return ActiveFormat.fromValue(activeFormat);
    }

    public void setActiveFormat(ActiveFormat activeFormat) {
        this.activeFormat = activeFormat.getValue();
    }

    public String getInstructor() {
        return instructor == null ? StringUtils.EMPTY : instructor;
    }

    /**
     * Resets the active format when the item supports more than one format.
     */
    public void clearFormatOnDeleteFromLibrary() {
        // Only multi-format items are reset to NONE; single-format items keep their active format.
        if (isMultiSupportFormat()) {
            setActiveFormat(ActiveFormat.NONE);
        }
    }

    /**
     * Collects PDF, EPUB and Greelane, in that order, from the format predicates; null input
     * yields an empty list, and audio is not considered.
     */
    private Collection<? extends ActiveFormat> getSupportFormats(UserLibraryInfo userLibraryInfo) {
        List<ActiveFormat> list = new ArrayList<>();
        if (userLibraryInfo != null) {
            if (userLibraryInfo.isPDFFormat()) {
                list.add(ActiveFormat.PDF);
            }

            if (userLibraryInfo.isEpubFormat()) {
                list.add(ActiveFormat.Epub);
            }

            if (userLibraryInfo.isGreelaneFormat()) {
                list.add(ActiveFormat.GREELANE);
            }
        }
        return list;
    }

    /**
     * Audio items are never multi-format. Example: defaultFormat "pdf" with isSupportEpub true
     * gives PDF and EPUB, so the size is 2 and the result is true.
     */
    public boolean isMultiSupportFormat() {
        if (!isAudioType()) {
            return getSupportFormats(this).size() > 1;
        }

        return false;
    }

    public String getPath() {
        return path;
    }

    public boolean isExpired() {
        return expired;
    }

    public String getDisplayStringToExpired(Context context) {
        String stringExpiredDate = "";
        // Only non-expired Skilllane items get text. The largest non-zero unit among days, hours
        // and minutes is shown, seconds are ignored, and all zeros give "". Example: 0 days and 5
        // hours give "5 " followed by the hours unit string.
        if (!expired && isSkilllane()) {
            if (daysToExpired > 0) {
                stringExpiredDate = buildExpiredDisplay(daysToExpired, context.getString(R.string.unit_days));
            } else if (hoursToExpired > 0) {
                stringExpiredDate = buildExpiredDisplay(hoursToExpired, context.getString(R.string.unit_hours));
            } else if (minutesToExpired > 0) {
                stringExpiredDate = buildExpiredDisplay(minutesToExpired, context.getString(R.string.unit_minutes));
            }
        }
        return stringExpiredDate;
    }

    private String buildExpiredDisplay(int number, String dateName) {
        String display = number + " " + dateName;
        // Makes the unit singular by dropping a trailing "s" when the number is 1, so "1 days"
        // becomes "1 day". Units that don't end in s stay unchanged, and dateName must be
        // non-empty for substring to work.
        if (number == 1 && "s".equalsIgnoreCase(dateName.substring(dateName.length() - 1))) {
            display = StringUtils.chop(display);
        }

        return display;
    }

    public boolean shouldWarningExpired() {
        // Warns when three days or fewer remain, including 0 or negative, an expire date exists
        // and the item is not yet expired. Example: daysToExpired 2 with an expireDate and expired
        // false gives true; daysToExpired 4 gives false.
        boolean isLittleDay = daysToExpired <= 3;
        boolean haveExpiredDate = !TextUtils.isEmpty(expireDate);
        return isLittleDay && haveExpiredDate && !expired;
    }
}
