/*
 * Inflates beautify_seek_layout into itself and hands its label, degree bar, move-only button,
 * guide view and bottom layout to callers through getters. The inherited seekBar field is kept
 * pointing at the degree layout's seek bar.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvevan.modfuts.R;

public class BeautifyMenu extends BaseDegreeLayout {

	private Context context;
	private TextView label;

	private DegreeBarLayout degreeLayout;
	private Button moveOnlyButton;
	private View guideView;
	private RelativeLayout bottomLayout;

	public BeautifyMenu(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		this.context = c;
		LayoutInflater inflater = LayoutInflater.from(c);
		View view = inflater.inflate(R.layout.beautify_seek_layout, this);
		label = (TextView)view.findViewById(R.id.beautify_label);
		degreeLayout = (DegreeBarLayout) view.findViewById(R.id.degree_layout);
		// Must run after degreeLayout is looked up, because setSeekbarType dereferences it. The
		// view starts in the non-small type.
		setSeekbarType(false);
		moveOnlyButton = (Button)view.findViewById(R.id.move_only_btn);
		guideView = view.findViewById(R.id.effect_guide);
		bottomLayout = (RelativeLayout) view.findViewById(R.id.beautify_bottom_layout);
	}
	
	public RelativeLayout getBottomLayout() {
		return bottomLayout;
	}
	
	public Button getButton() {
		return moveOnlyButton;
	}
	
	public View getGuideBtn() {
		return guideView;
	}
	
	public DegreeBarLayout getDegreeLayout() {
		return degreeLayout;
	}
	
	/**
	 * A resource id of 0 hides the label and sets no text. Any other id becomes the label's text.
	 */
	public void setBeautifyLabel(int id) {
		if (id != 0) {
			label.setText(id);
			label.setVisibility(VISIBLE);
		} else {
			label.setVisibility(GONE);
		}
	}
	
	public void setSeekbarType(boolean smallMode) {
		if (smallMode) {
			degreeLayout.setType(true);
			// seekBar is re-read after every setType call, so the inherited field follows whatever
			// getSeekBar returns for the chosen type.
			seekBar = degreeLayout.getSeekBar(); 
		} else {
			degreeLayout.setType(false);
			seekBar = degreeLayout.getSeekBar(); 
		}
	}
}
