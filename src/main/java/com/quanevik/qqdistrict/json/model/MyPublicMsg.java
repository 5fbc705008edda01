package com.quanevik.qqdistrict.json.model;

/**
 * 我发布的动态：动态的字段（时间、内容、商品、图片）。
 */
public class MyPublicMsg extends PublicNewsView {
}
