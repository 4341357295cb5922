/*
 * Creates effects by simple class name through reflection and runs them. prepareEffect resolves a
 * name to an object, wraps a OneKeyFilter in OneKeyEffectImpl, records the caption with PathStore
 * and stores the result in the static currentEffect. performEffect then calls perform on that
 * effect and disables the watermark on the CropEditor. applyEffect runs a one-key filter or a
 * OneKeyEffect on a bitmap. Failures are printed and become null results rather than being thrown.
 */
package com.torvevan.modfuts.effectlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvevan.modfuts.crop.CropEditor;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.PathStore;

import java.lang.reflect.Constructor;

public class EffectManager {
	/**
	 * The context argument is ignored; the only instance comes from getInstance.
	 */
	private static EffectManager instance = null;
	/**
	 * Shared static that each prepareEffect call overwrites, with null when preparation fails.
	 */
	public static BaseEffect currentEffect = null;
	
	private EffectManager(Context context) {
	}

	public synchronized static EffectManager getInstance(Context context) {
		if (instance == null) {
			instance = new EffectManager(context);
		}

		return instance;
	}

	/**
	 * Uses the public no-arg constructor; any reflection failure gives null.
	 */
	private static Object createInstance(Class<?> clazz) {
		Object instance;

		try {
			instance = clazz.getConstructor().newInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
			instance = null;
		}

		return instance;
	}

	/**
	 * A missing (EditorPanel) constructor returns null without printing, so the caller can fall
	 * back. Other failures are printed and also return null.
	 */
	private static Object createInstanceWithPanel(Class<?> clazz,
			EditorPanel panel) {
		Object instance = null;

		Class<?>[] types = new Class<?>[] { EditorPanel.class };
		Constructor<?> constructor;

		try {
			constructor = clazz.getConstructor(types);

			instance = constructor.newInstance(panel);
		} catch (NoSuchMethodException ne) {
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return instance;
	}

	/**
	 * Looks the simple name up in effectlib first, then in onekey, then in crop; null if none has it. A panel
	 * constructor is tried first when a panel is given, and the no-arg one is the fallback.
	 */
	public static Object createEffectObject(String effectName,
			EditorPanel panel) {
		Object instance = null;
		Class<?> clazz;

		String filterPkg = "com.torvevan.modfuts.effectlib."; //$NON-NLS-1$

		try {
			// For example, "Foo" is tried as effectlib.Foo, then onekey.Foo, then crop.Foo, and
			// null is returned if all three are missing.
			clazz = Class.forName(filterPkg + effectName);
		} catch (ClassNotFoundException e) {
			try {
				filterPkg = "com.torvevan.modfuts.onekey."; //$NON-NLS-1$

				clazz = Class.forName(filterPkg + effectName);
			} catch (ClassNotFoundException ex) {
				try {
					clazz = Class.forName("com.torvevan.modfuts.crop." + effectName); //$NON-NLS-1$
				} catch (ClassNotFoundException ex2) {
					ex2.printStackTrace();
					return instance;
				}
			}
		}

		// When the panel constructor gives null, or no panel is passed, the no-arg constructor is
		// tried next.
		if (panel != null) {
			instance = createInstanceWithPanel(clazz, panel);
		}

		if (instance == null) {
			instance = createInstance(clazz);
		}

		return instance;
	}

	/**
	 * A OneKeyFilter produces the result through apply. Any other object is cast to OneKeyEffect,
	 * and the original bitmap itself is returned. A failed cast, any exception or out-of-memory
	 * yields null.
	 */
	public Bitmap applyEffect(Context context, Object effectObject,
			Bitmap original, CropEditor screen) {
		Bitmap effectedBitmap = null;
		try {

			if (effectObject instanceof OneKeyFilter) {
				effectedBitmap = ((OneKeyFilter) effectObject).apply(context,
						original);
			} else {
				((OneKeyEffect) effectObject).applyEffect(context, original);

				effectedBitmap = original;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return effectedBitmap;
	}

	/**
	 * PathStore.setPath runs before the type check. An object that is neither a OneKeyFilter nor a
	 * BaseEffect fails the cast, which is caught, so null is returned.
	 */
	public BaseEffect prepareEffect(String effectName, String effectCaption,
			EditorPanel panel) {
		BaseEffect effect = null;

		try {
			Object instance = createEffectObject(effectName, panel);
			PathStore.setPath(effectCaption);

			if (instance instanceof OneKeyFilter) {

				effect = new OneKeyEffectImpl(panel,
						(OneKeyFilter) instance);

			} else {
				effect = (BaseEffect) instance;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Assigned even when the effect is null.
		currentEffect = effect;
		return effect;
	}

	/**
	 * The watermark is disabled even when the effect is null, but not when perform throws.
	 * Out-of-memory returns silently; other exceptions are printed.
	 */
	public void performEffect(BaseEffect effect, CropEditor screen) {

		try {
			if (effect != null) {
				effect.perform();
			}			
			screen.setWatermarkDisabled(true);
		} catch (OutOfMemoryError e) {
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same flow as the one-argument version, passing the method name and value to perform.
	 */
	public void performEffect(BaseEffect effect, CropEditor screen, String method,
			int value) {
		try {
			if (effect != null) {
				effect.perform(method, value);
			}
			screen.setWatermarkDisabled(true);
		} catch (OutOfMemoryError e) {
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
