/*
 * Immutable message carrying one icon resource id, posted by EditChangeFragment when an icon is
 * tapped.
 */
package com.garsalin.certificates.photo.entity;

public final class ChangeEvent {
    private final int changeIcon;

    public ChangeEvent(int changeIcon) {
        this.changeIcon = changeIcon;
    }

    public final int getChangeIcon() {
        return changeIcon;
    }
}
