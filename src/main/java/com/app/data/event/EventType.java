package com.app.data.event;

/**
 * Observers tell events apart by these constants, so renaming or removing one changes what every
 * listener matches.
 */
public enum EventType {
    /*更新封面图片*/
    TYPE_UPDATE_COVER,
    /*更新专辑信息*/
    TYPE_UPDATE_ALBUMINFO,
    /*更新频道*/
    TYPE_UPDATE_CHANNEL,
    /*更新播放/暂停按钮*/
    TYPE_UPDATE_PLAYSTATUS,
    /*更新播放模式，循环，随机*/
    TYPE_UPDATE_PLAYMODE,
    /*更新滑动条时间*/
    TYPE_UPDATE_SEEKTIME,
    /*更新音量*/
    TYPE_UPDATE_VOLUME,
    /*更新播放器公用的背景模糊图*/
    TYPE_UPDATE_COVER_COMMON_BLURBG,
    /*Dosstingba 查找图书*/
    TYPE_SEARCH_DOSSTINGBA_BOOKS,
    /*Dosstingba 查找歌曲*/
    TYPE_SEARCH_DOSSTINGBA_MUSICS,
    /*定时提醒内容发生改变*/
    TYPE_ALARM_CONTEXT_CHANGED,
    /*定时提醒播放的music change*/
    TYPE_ALARM_MAIN_CHANGED,
    /*切换到设备列表*/
    TYPE_SLIDE_TO_DEVICELIST,
    /*更新别名*/
    TYPE_UPDATE_ALIAS,
    /*更新所有*/
    TYPE_UPDATE_ALL;
}
