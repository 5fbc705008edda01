package com.quanevik.qqdistrict.json.model;

/**
 * 给我的回复：动态的字段（回复人、是否隐名、头像、内容、时间）。
 */
public class PublicMsgfeedView extends PublicNewsView {
}
