/*
 * A no-argument callback fired when an operation button is clicked.
 */
package com.pelnezo.ivms8700.resource.newinterface.listener;

public interface IOperationBtnClickListener {
	public void onOperationBtnClick();
}
