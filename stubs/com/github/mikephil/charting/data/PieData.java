// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): a pie chart's data.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
