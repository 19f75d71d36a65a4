package com.garsalin.certificates.photo.ads;

/**
 * 广告结束事件
 */
public class AdCloseEvent {
}
