/*
 * Sets up the partial effect as a fixed-mode remover whose brush radius comes from dimension
 * resources. Its guide is shown centred only once, and its slider position is kept in FeatureFlags
 * between sessions. Paths are ignored, and the effect counts as applied from the start, so onOk
 * closes it without a stroke.
 */
package com.torvevan.modfuts.effectlib;

import android.graphics.Path;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.AlphaPaint;
import com.torvevan.modfuts.crop.BottomItemLayout;
import com.torvevan.modfuts.crop.BounceGalleryAdapter;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.FeatureFlags;

public class PartialRemoverEffect extends PartialEffect {
	
	protected String okKey = "PartialRemoverEffect_OK";

    public PartialRemoverEffect(EditorPanel editor) {
        super(editor);
        tipRes = R.string.remover_guide_txt;

        radiusScale = 1.0f;
        radiusMax = editor.getActivity().getResources().getDimensionPixelOffset(R.dimen.effect_partial_remover_radius_max);
        radiusMin = editor.getActivity().getResources().getDimensionPixelOffset(R.dimen.effect_partial_remover_radius_min);
        // The midpoint is the average of the bounds, e.g. 10 and 30 give 20, so both halves of
        // progressToRadius share one slope.
        radiusMid = (radiusMax + radiusMin) / 2;
        
        labelRes = R.string.effect_remover_label;

        titleRes = R.string.effect_remover;

        showTipOnce = true;
        
        prefKey = "guide_remover";
        
        iconRes = R.drawable.guide_remover;
    }

    @Override
	public boolean onOk() {
    	FeatureFlags.setEffectRemover(progress);
		return super.onOk();
	}

	private void ignorePath(Path path, AlphaPaint ap) {
	}
	
    @Override
    protected void onPath(Path path, AlphaPaint ap) {
    	ignorePath(path, ap);
    }

    @Override
    public void perform() {
        // Both values are set before super.perform, which starts the slider at progress and
        // creates the mask view in fixed mode.
        progress = FeatureFlags.getEffectRemover();
		fixedMode = true;

        super.perform();
        // Overrides the false that super.perform has just set.
        applied = true;

		setNewStateBack();

        setDrawingEnabled(true);
    }

	@Override
	protected void setNewStateBack() {
		if (!FeatureFlags.isFunctionNew(getActivity().getString(R.string.func_name_effect_remover))) {
			FeatureFlags.setFunctionNew(getActivity().getString(R.string.func_name_effect_remover), true);
			// Failures while refreshing the menu are printed and ignored; the flag has already
			// been set by then.
			try {
				((BottomItemLayout) (getLayoutController().getBottomMenu().findViewById(R.id.edit_button_layout))).setNew(false);
				BounceGalleryAdapter categoryAdapter = new BounceGalleryAdapter(getLayoutController().getActivity(), R.array.edit_catelog_conf, getScreenControl());
				getLayoutController().getActionGallery().setAdapter(categoryAdapter);
				categoryAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
