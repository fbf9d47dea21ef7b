/*
 * Serializable record for one music item, holding its title, artist, play URI, source type and
 * catalogue fields. String fields start as empty strings, or "0" for track, and numbers start at 0
 * except duration, which starts at 1, so no field begins as null. copyFrom overwrites this item's
 * fields from another item, and toString builds a one-line text of most of them.
 */
package com.data.model;

import com.galsaza.view.pagesmsccontent.mymusic.model.BaseMusicItem;

import java.io.Serializable;

public class AlbumInfo extends BaseMusicItem implements Serializable{
    public String mediaId = "";
    public String title = "";// 标题
    public String album = "";// 专辑
    public String creator = "";// 创建者
    public String artist = "";// 歌手
    public String albumArtUri = "";// 专辑图片url
    public String playUri = "";//  music play uri
    public long duration = 1; //music duration
    public String sourceType = "";// sourceType
    public int status = 0;
    public int priority = 0;
    public String publishTime = "";//歌曲发布时间
    public long songId = 0;//歌曲ID
    public long singerId = 0;//歌手ID
    public String format = "";//歌曲格式
    public String size = "";//歌曲大小
    public String typeDescription = "";//类型描述
    public int type = 0;//歌曲类型
    public long albumId = 0;//专辑ID
    public String track = "0";//歌曲曲目编号
    public int quality = 0;//歌曲音质
    public String folderName = "";//文件夹名称
    public String tag = "";

    /**
     * Copies every field except mediaId, which keeps this item's own value. All fields are
     * primitives or Strings, so the two items stay independent afterwards. A null argument throws
     * NullPointerException on the first read.
     */
    public void copyFrom(AlbumInfo other) {
        title = other.title;
        album = other.album;
        creator = other.creator;
        artist = other.artist;
        albumArtUri = other.albumArtUri;
        playUri = other.playUri;
        duration = other.duration;
        sourceType = other.sourceType;
        status = other.status;
        priority = other.priority;
        publishTime = other.publishTime;
        songId = other.songId;
        singerId = other.singerId;
        format = other.format;
        size = other.size;
        typeDescription = other.typeDescription;
        type = other.type;
        albumId = other.albumId;
        tag = other.tag;
        track = other.track;
        quality = other.quality;
        folderName = other.folderName;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is delegated to BaseMusicItem, so the fields declared in this class play no
        // part unless that class compares them.
        return super.equals(o);
    }

    @Override
    public String toString() {
        // Leaves out mediaId, status, priority, folderName and tag.
        return "AlbumInfo [title=" + title + ", album=" + album +
                ", creator=" + creator + ", artist=" + artist +
                ", albumArtURI=" + albumArtUri + ", playUri=" + playUri +
                ", duration=" + duration + ", sourceType=" + sourceType +
                ", song_id=" + songId + ", Singer_ID=" + singerId +
                ", Format=" + format + ", Size=" + size +
                ", publish_time=" + publishTime + ", Type_Description=" + typeDescription +
                ", type=" + type + ", album_id=" + albumId + ", track=" + track +
                ", quality=" + quality + "]";
    }

    public String getSourceType() {
        return sourceType;
    }
}
