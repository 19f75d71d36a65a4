package com.garsalin.certificates.photo.ads;

/**
 * 插屏广告跳过事件
 */
public class AdDialogCloseEvent {
}
