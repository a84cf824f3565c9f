/*
 * Describes one input field of a form: its key, length bounds, description, hint, required flag
 * and a regular expression. It can be passed between Android components as a Parcelable. Equality
 * rests on the key alone, because equals and hashCode read only mKey. Two fields with the same key
 * but different rules are therefore equal, so in a HashSet only the first one added is kept.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class FormField implements Parcelable {
    private String mKey;
    private int mMinLength;
    private int mMaxLength;
    private String mDescription;
    private String mHint;
    private boolean mRequired;
    private String mRegex;

    /**
     * Delegates with an empty key, so construction never leaves mKey null.
     */
    @SuppressWarnings("unused")
    public FormField() {
        this("");
    }

    public FormField(String key) {
        // requireNonNull throws NullPointerException on a null key.
        mKey = Objects.requireNonNull(key);
    }

    /**
     * Copies every field, reading the required flag and regex straight from the fields. All values
     * are strings, ints or a boolean, so the copy shares nothing that can be changed in place. A
     * null argument throws NullPointerException.
     */
    public FormField(FormField formField) {
        this.mKey = formField.getKey();
        this.mMinLength = formField.getMinLength();
        this.mMaxLength = formField.getMaxLength();
        this.mDescription = formField.getDescription();
        this.mHint = formField.getHint();
        this.mRequired = formField.mRequired;
        this.mRegex = formField.mRegex;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later field.
     */
    protected FormField(Parcel in) {
        mKey = in.readString();
        mMinLength = in.readInt();
        mMaxLength = in.readInt();
        mDescription = in.readString();
        mHint = in.readString();
        // The boolean travels as an int. writeToParcel writes 1 or 0, and any non-zero value reads
        // back as true.
        mRequired = in.readInt() != 0;
        mRegex = in.readString();
    }

    public static final Creator<FormField> CREATOR = new Creator<FormField>() {
        @Override
        public FormField createFromParcel(Parcel in) {
            return new FormField(in);
        }

        @Override
        public FormField[] newArray(int size) {
            return new FormField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeInt(mMinLength);
        dest.writeInt(mMaxLength);
        dest.writeString(mDescription);
        dest.writeString(mHint);
        dest.writeInt(mRequired ? 1 : 0);
        dest.writeString(mRegex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FormField formField = (FormField) o;
        return Objects.equals(mKey, formField.mKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mKey);
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        // Applies the same null rule as the constructor. Changing the key also changes equals and
        // hashCode, so set it before the field is put into a hash-based collection.
        this.mKey = Objects.requireNonNull(key);
    }

    public int getMinLength() {
        return mMinLength;
    }

    public void setMinLength(int minLength) {
        this.mMinLength = minLength;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public void setMaxLength(int maxLength) {
        this.mMaxLength = maxLength;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String hint) {
        this.mHint = hint;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required) {
        this.mRequired = required;
    }

    public String getRegex() {
        return mRegex;
    }

    public void setRegex(String regex) {
        this.mRegex = regex;
    }
}
