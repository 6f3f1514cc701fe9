/*
 * Keeps a list footer's tip TextView in step with one of four load states: each setter shows the
 * matching string and records the state, and getCurrentState returns the last one set. The state
 * is 0, which matches no constant, until a setter runs, and setFootViewTips changes the text
 * without changing the state.
 */
package com.peldatro.moran.base.ui;

import android.view.View;
import android.widget.TextView;

import com.peldatro.moran.R;

public class CommonListFooterControllor {

	public static final int STATE_HAS_MORE = 1;
	public static final int STATE_LOADING  = 2;
	public static final int STATE_NO_MORE  = 3;
	public static final int STATE_EMPTY = 4;
	
	private int  mCurrentState;
	private TextView mFootViewTips;
	public CommonListFooterControllor(View footView){
		// The footer view must contain a TextView with id load_state_tips.
		mFootViewTips = (TextView) footView.findViewById(R.id.load_state_tips);
	}
	
	public void setHasMore(){
		mFootViewTips.setText(R.string.list_foot_show_more);
		mCurrentState = STATE_HAS_MORE;
	}
	public void setLoading(){
		mFootViewTips.setText(R.string.list_foot_loading);
		mCurrentState = STATE_LOADING;
	}
	
	protected void setFootViewTips(int text) {
		mFootViewTips.setText(text);
	}
	
	public void setNoMore(){
		mFootViewTips.setText(R.string.list_foot_no_more);
		mCurrentState = STATE_NO_MORE;
	}
	public void setEmpty(){
		mFootViewTips.setText(R.string.list_foot_empty);
		mCurrentState = STATE_EMPTY;
	}
	
	public int getCurrentState() {
		return mCurrentState;
	}
}
