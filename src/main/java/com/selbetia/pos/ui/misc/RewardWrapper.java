/*
 * Pairs a reward transfer object with a selection flag for list rows. Only the flag can change
 * after construction, and the class defines no ordering.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.webservices.transferobjects.RewardDto;

public class RewardWrapper {

	private RewardDto reward;
	private boolean selected;

	public RewardWrapper(RewardDto reward, boolean selected) {
		this.reward = reward;
		this.selected = selected;
	}

	public RewardDto getReward() {
		return reward;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
