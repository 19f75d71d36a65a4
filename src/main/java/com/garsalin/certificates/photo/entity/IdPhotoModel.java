/*
 * Describes one photo size template that LitePal stores as a database row and that Android can
 * pass between components in a Parcel. The Parcel constructor and writeToParcel must handle the
 * same seven fields in the same order: id, title, the two electronic sizes, the two printing
 * sizes, then type. If the orders drift apart, every field after the mismatch is read from the
 * wrong slot. CREATOR lets the platform rebuild single instances and arrays from a Parcel.
 */
package com.garsalin.certificates.photo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

public final class IdPhotoModel extends LitePalSupport implements Parcelable {

    /**
     * Starts empty rather than null, and the Parcel constructor also turns a null title back into
     * an empty one.
     */
    private String title = "";
    private long id;
    private int electronicWidth;
    private int electronicHeight;
    private int printingWidth;
    private int printingHeight;
    /**
     * Group number; HomeFragment sets it from the index of the asset file a template was read
     * from.
     */
    private int type;


    public IdPhotoModel(Parcel parcel) {
        this();
        id = parcel.readLong();
        String readString = parcel.readString();
        title = readString == null ? "" : readString;
        electronicWidth = parcel.readInt();
        electronicHeight = parcel.readInt();
        printingWidth = parcel.readInt();
        printingHeight = parcel.readInt();
        type = parcel.readInt();
    }

    public IdPhotoModel() {
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    public final int getElectronicHeight() {
        return electronicHeight;
    }

    public final int getElectronicWidth() {
        return electronicWidth;
    }

    public final long getId() {
        return id;
    }

    public final int getPrintingHeight() {
        return printingHeight;
    }

    public final int getPrintingWidth() {
        return printingWidth;
    }

    public final String getTitle() {
        return title;
    }

    public final int getType() {
        return type;
    }

    public final void setElectronicHeight(int electronicHeight) {
        this.electronicHeight = electronicHeight;
    }

    public final void setElectronicWidth(int electronicWidth) {
        this.electronicWidth = electronicWidth;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setPrintingHeight(int printingHeight) {
        this.printingHeight = printingHeight;
    }

    public final void setPrintingWidth(int printingWidth) {
        this.printingWidth = printingWidth;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeInt(electronicWidth);
        parcel.writeInt(electronicHeight);
        parcel.writeInt(printingWidth);
        parcel.writeInt(printingHeight);
        parcel.writeInt(type);
    }

    /**
     * Android finds this public static field by the exact name CREATOR when it unparcels the
     * class.
     */
    public static final CREATOR CREATOR = new CREATOR();


    public static final class CREATOR implements Parcelable.Creator<IdPhotoModel> {
        private CREATOR() {
        }

        @Override
        public IdPhotoModel createFromParcel(Parcel parcel) {
            // Delegates to the Parcel constructor, which reads the fields back in the order
            // writeToParcel wrote them.
            return new IdPhotoModel(parcel);
        }

        @Override
        public IdPhotoModel[] newArray(int size) {
            return new IdPhotoModel[size];
        }
    }
}
