package com.appyet.view.observablescrollview;

/** Direction of the last scroll: UP means the content moved up (the finger went up). */
public enum ScrollState {
	STOP, UP, DOWN
}
