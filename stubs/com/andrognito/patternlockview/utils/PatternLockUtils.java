// Stand-in for PatternLockView's PatternLockUtils (com.andrognito.patternlockview, served by no
// public registry the build reaches): a pattern written as the ids of its dots, in order.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {
    private PatternLockUtils() {
    }

    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.getRow() * patternLockView.getDotCount() + dot.getColumn());
        }
        return sb.toString();
    }
}
