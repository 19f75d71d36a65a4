/*
 * Holds a fixed array of three attribute resource ids as a shared constant.
 */
package com.garsalin.certificates.photo;

// 自定义属性的资源 id
public final class StyleableAttrs {
    public final static int[] attrIds = {2130968698, 2130969658, 2130969660};
}
