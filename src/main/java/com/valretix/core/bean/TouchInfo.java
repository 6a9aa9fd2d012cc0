/*
 * A plain mutable holder; every field starts at 0 until a touch sets it.
 */
package com.valretix.core.bean;

/**
 * Where a touch on an ad view went down and up, in view coordinates.
 */
public class TouchInfo {

    public float downX;
    public float downY;
    public float upX;
    public float upY;
}
