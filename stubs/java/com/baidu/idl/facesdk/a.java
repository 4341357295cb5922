/*
 * Stand-in for the face SDK's face box: d = left x, c = top y, a = width, b = height (pixels).
 */
package com.baidu.idl.facesdk;

public class a {
    public int a, b, c, d;
}
