/*
 * Holds a position as two floats and an integer action code.
 */
package com.telneza.SimpleGame;

public class IrrlichtEvent {
	public float mX;

	public float mY;

	public int mAction;
}
