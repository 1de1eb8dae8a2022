/*
 * Seven constants naming swap animation orientations, including NONE.
 */
package com.dalritec.srl.bean;

public enum SwapAnimOrientation {
	NONE, UP_DOWN, LEFT_RIGHT, TO_UP, TO_DOWN, TO_LEFT, TO_RIGHT
}
