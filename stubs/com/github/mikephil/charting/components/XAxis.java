// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): the x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
