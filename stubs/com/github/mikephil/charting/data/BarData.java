// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): a bar chart's data.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }
}
