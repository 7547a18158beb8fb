/*
 * Contract for a progress indicator: show it with an optional message and cancel flag, then
 * dismiss it.
 */
package com.garvetia.waterever.activity.base;

public interface IProgress {

	public void showProgress();

	public void showProgress(final int tipsId);

	public void showProgress(final String tips);

	public void showProgress(final String tips, final boolean isCancel);

	public void dismissProgress();

}
