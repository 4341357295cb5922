/*
 * Defines a closed set of effect kinds as shared constants, each with one string key, and lets
 * them pass through an Android Parcel. writeToParcel stores only the key, and CREATOR reads it
 * back and maps it to the matching constant through fromKey. The value read back is therefore the
 * same instance as the constant, so reference checks such as those in isFrame still hold. A key
 * that matches no constant unparcels as null.
 */
package com.torvevan.modfuts.effectlib;

import android.os.Parcel;
import android.os.Parcelable;

public class EffectType implements Parcelable {

	public static final EffectType FRAME = new EffectType("frame");

	public static final EffectType FRAME_LAND = new EffectType("frame_land");

	public static final EffectType DYNAMIC_FRAME = new EffectType("dynamic_frame");

	public static final EffectType BUBBLE = new EffectType("bubble");

	public static final EffectType BLUSH = new EffectType("blush");

	public static final EffectType COOLEYE = new EffectType("cooleye");

	public static final EffectType LIPSTICK = new EffectType("lipstick");

	public static final EffectType ACCE = new EffectType("acce");

	public static final EffectType CUSTOM = new EffectType("custom");

	public static final EffectType JOKE = new EffectType("joke");

	public static final EffectType WORD = new EffectType("word");

	public static final EffectType COLLAGE_FREE_BG = new EffectType("collagefreebg");

	public static final EffectType COLLAGE_TEMPLATE_BG = new EffectType("collagetemplatebg");

	public static final EffectType EYELINE = new EffectType("eyeline");

	public static final EffectType THEME = new EffectType("theme");

	public static final EffectType CLEAVAGE = new EffectType("cleavage");

	private String key;

	/**
	 * Private, so the constants above are the only instances made here, which lets isFrame and
	 * callers compare with == rather than equals.
	 */
	private EffectType(String key) {
		this.key = key;
	}

	/**
	 * Returns null for any unmatched key. A null key throws.
	 */
	private static EffectType fromKey(String effectKey) {
		// Starts as null, so an unknown key such as "sticker" falls through every branch and comes
		// back as null.
		EffectType et = null;
		if (effectKey.equals(FRAME.key)) {
			et = FRAME;
		} else if (effectKey.equals(FRAME_LAND.key)) {
			et = FRAME_LAND;
		} else if (effectKey.equals(DYNAMIC_FRAME.key)) {
			et = DYNAMIC_FRAME;
		} else if (effectKey.equals(BUBBLE.key)) {
			et = BUBBLE;
		} else if (effectKey.equals(BLUSH.key)) {
			et = BLUSH;
		} else if (effectKey.equals(ACCE.key)) {
			et = ACCE;
		} else if (effectKey.equals(CUSTOM.key)) {
			et = CUSTOM;
		} else if (effectKey.equals(JOKE.key)) {
			et = JOKE;
		} else if (effectKey.equals(WORD.key)) {
			et = WORD;
		} else if (effectKey.equals(COLLAGE_FREE_BG.key)) {
			et = COLLAGE_FREE_BG;
		} else if (effectKey.equals(COLLAGE_TEMPLATE_BG.key)) {
			et = COLLAGE_TEMPLATE_BG;
		} else if (effectKey.equals(EYELINE.key)) {
			et = EYELINE;
		} else if (effectKey.equals(COOLEYE.key)) {
			et = COOLEYE;
		} else if (effectKey.equals(LIPSTICK.key)) {
			et = LIPSTICK;
		} else if (effectKey.equals(THEME.key)) {
			et = THEME;
		} else if (effectKey.equals(CLEAVAGE.key)) {
			et = CLEAVAGE;
		}
		return et;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Reference comparison works because CREATOR hands back the existing constants rather than new
	 * objects.
	 */
	public boolean isFrame() {
		return this == FRAME || this == FRAME_LAND || this == DYNAMIC_FRAME;
	}

	@Override
	public int describeContents() {
		// Zero because the parceled form is only the key string, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
	}

	public static final Parcelable.Creator<EffectType> CREATOR = new Parcelable.Creator<EffectType>() {

		@Override
		public EffectType createFromParcel(Parcel source) {

			// Can yield null for an unrecognised key, so anything reading an EffectType from a
			// Parcel has to handle null.
			return EffectType.fromKey(source.readString());
		}

		@Override
		public EffectType[] newArray(int size) {
			return new EffectType[size];
		}
	};
}
